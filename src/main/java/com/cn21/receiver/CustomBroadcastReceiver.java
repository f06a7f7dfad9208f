/*
 * Base receiver that registers itself at runtime on a stored context, with an intent filter built
 * from the actions a subclass returns from getActions(). Registering and unregistering both use
 * the context given to the one-argument constructor; the no-argument constructor leaves it null,
 * so those calls then throw NullPointerException.
 */
package com.cn21.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

public class CustomBroadcastReceiver extends BroadcastReceiver {

	public CustomBroadcastReceiver() {
		super();
	}

	public CustomBroadcastReceiver(Context context) {
		super();
		m_Context = context;
	}

	protected void registerReceiver(ArrayList<String> alActions) {
		IntentFilter intentFilter = new IntentFilter();
		for (String action : alActions) {
			intentFilter.addAction(action);
		}
		m_Context.registerReceiver(this, intentFilter);
	}

	public void unregisterReceiver() {
		m_Context.unregisterReceiver(this);
	}

	/**
	 * Does nothing here; subclasses override it to handle the broadcasts their filter matches.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

	}

	/**
	 * Returns false and registers nothing when getActions() gives null, which is the default here;
	 * an empty list still registers, with a filter that matches no action.
	 */
	public final boolean registerReceiver() {
		boolean isOK = false;
		ArrayList<String> alActions = getActions();
		if (alActions != null) {
			registerReceiver(alActions);
			isOK = true;
		}
		return isOK;
	}

	protected ArrayList<String> getActions() {
		return null;
	}

	protected Context m_Context;
}
