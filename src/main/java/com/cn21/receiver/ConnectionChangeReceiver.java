/*
 * Abstract receiver that listens for connectivity changes and splits them into connected and
 * disconnected callbacks for subclasses. It is registered through the parent's registerReceiver(),
 * which builds its filter from getActions(), so a context must be given to the constructor.
 */
package com.cn21.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cn21.android.news.utils.NetworkUtil;

import java.util.ArrayList;

public abstract class ConnectionChangeReceiver extends CustomBroadcastReceiver {

	public ConnectionChangeReceiver(Context context) {
		super(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Reads the current active network from the stored context rather than from the intent; a
		// null result (no active network) goes to onNetDisconnected, so subclasses must accept
		// null there.
		NetworkInfo info = NetworkUtil.getActiveNetInfo(m_Context);
		if (info != null && info.isConnected()) {
			// net connected;
			this.onNetConnected(info);
		} else {
			// net disconnected
			this.onNetDisconnected(info);
		}

	}

	@Override
	protected ArrayList<String> getActions() {
		ArrayList<String> alActions = new ArrayList<String>();
		alActions.add(ConnectivityManager.CONNECTIVITY_ACTION);
		return alActions;
	}

	protected abstract void onNetConnected(NetworkInfo info);

	protected abstract void onNetDisconnected(NetworkInfo info);
}
