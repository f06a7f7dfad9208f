/*
 * Base receiver for connectivity changes. getActions() subscribes to CONNECTIVITY_ACTION, and each
 * broadcast becomes a call to one of two abstract hooks that subclasses implement.
 */
package com.cn21.android.news.base.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cn21.android.news.utils.CustomBroadcastReceiver;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;

import java.util.ArrayList;

/**
 * <p>
 * <b>ConnectionChangeReceiver</b> 网络状态监听
 * </p>
 */
public abstract class ConnectionChangeReceiver extends CustomBroadcastReceiver {
	public ConnectionChangeReceiver(Context context) {
		super(context);
		Log.d("ConnectionChangeReceiver", "ConnectionChangeReceiver create!!!");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("ConnectionChangeReceiver", "onReceive!!!");
		// The intent extras are ignored; the active network is looked up again through the
		// inherited context.
		NetworkInfo netInfo = NetworkUtil.getActiveNetInfo(m_Context);

		if (netInfo != null && netInfo.isConnected()) {
			onNetConnected(netInfo);
		} else {
			// Also reached when there is no active network, so onNetDisconnected can receive null.
			onNetDisconnected(netInfo);
		}
	}

	@Override
	protected ArrayList<String> getActions() {
		Log.d("ConnectionChangeReceiver", "getActions RUN!!!");
		ArrayList<String> actions = new ArrayList<String>();
		actions.add(ConnectivityManager.CONNECTIVITY_ACTION);
		return actions;
	}

	protected abstract void onNetConnected(NetworkInfo info);

	protected abstract void onNetDisconnected(NetworkInfo info);
}
