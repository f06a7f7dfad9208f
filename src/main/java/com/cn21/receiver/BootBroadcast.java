/*
 * Whenever any broadcast reaches it, re-binds the push service through the PushServiceManager
 * singleton, unless the ALLOW_PUSH_MSG preference is stored as false; a missing preference counts
 * as allowed.
 */
package com.cn21.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cn21.PushServiceManager;
import com.cn21.android.news.utils.Preferences;
import com.cn21.utils.PushConstants;

public class BootBroadcast extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("BootBroadcast", "onReceive" + intent.getAction());
		Preferences prefs = new Preferences(context);
		boolean allowpush = prefs.getBoolean(PushConstants.ALLOW_PUSH_MSG, true);
		if(allowpush) {
			PushServiceManager.getInstance().reBindReceive();	
		}
	}

}
