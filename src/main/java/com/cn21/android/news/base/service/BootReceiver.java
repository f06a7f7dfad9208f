/*
 * Receives a broadcast and only writes a debug log line; the intent is not inspected and nothing
 * else runs.
 */
package com.cn21.android.news.base.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cn21.android.news.utils.Log;

/**
 * <p>
 * <b>BootReceiver</b> 开机广播
 * </p>
 */
public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("BootReceiver", "onReceive!!");
	}
}
