/*
 * Base for receivers registered in code. Subclasses supply the action list, and the mRegistered
 * flag makes registerReceiver and unregisterReceiver idempotent. Without that guard, a second
 * unregister would make the platform throw IllegalArgumentException.
 */
package com.cn21.android.news.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.ArrayList;

/**
 * 在代码里注册的广播接收者：子类给出要接收的动作，registerReceiver / unregisterReceiver 在构造时给的 Context 上注册与注销。
 */
public abstract class CustomBroadcastReceiver extends BroadcastReceiver {

	private final Context mContext;
	/**
	 * True between a successful registerReceiver and the next unregisterReceiver.
	 */
	private boolean mRegistered = false;
	// 子类读取的同一个 Context
	protected final Context m_Context;

	public CustomBroadcastReceiver(Context context) {
		mContext = context;
		m_Context = context;
	}

	/**
	 * Read on each registration; an empty list registers a filter that matches no action.
	 */
	protected abstract ArrayList<String> getActions();

	public void registerReceiver() {
		if (mRegistered) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		for (String action : getActions()) {
			filter.addAction(action);
		}
		mContext.registerReceiver(this, filter);
		// Set only after the platform call returns, so an exception during registration leaves the
		// flag false.
		mRegistered = true;
	}

	public void unregisterReceiver() {
		if (!mRegistered) {
			return;
		}
		mContext.unregisterReceiver(this);
		mRegistered = false;
	}
}
