/*
 * Does the same as the boot receiver for any broadcast it gets: it logs the intent and package,
 * then re-binds the push service unless ALLOW_PUSH_MSG is stored as false, with an absent value
 * treated as true.
 */
package com.cn21.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cn21.PushServiceManager;
import com.cn21.android.news.utils.Preferences;
import com.cn21.utils.PushConstants;

public class RegistrationReceiver extends BroadcastReceiver {

	public RegistrationReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("RegistrationReceiver", "onReceive--" + intent + ";" + context.getPackageName());
		Preferences prefs = new Preferences(context);
		boolean allowpush = prefs.getBoolean(PushConstants.ALLOW_PUSH_MSG, true);
		if(allowpush) {
			PushServiceManager.getInstance().reBindReceive();	
		}
	}

}
