/*
 * Keeps the CPU running while the screen is off. On screen-off it creates and acquires one partial
 * wake lock; any other registered action (screen-on) releases it. Unregistering releases the lock
 * before deregistering, so a receiver torn down while the screen is off does not keep holding it.
 */
package com.cn21.android.news.service;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.cn21.android.news.utils.CustomBroadcastReceiver;
import com.cn21.android.news.utils.Log;

import java.util.ArrayList;

/**
 * 屏幕锁定状态的广播接受者：屏幕关闭后持有 CPU 唤醒锁，让后台服务的下载继续进行；
 * 屏幕打开或注销接收者时释放。
 */
public class ScreenLockReceiver extends CustomBroadcastReceiver {

	private PowerManager.WakeLock m_WakeLock = null;

	public ScreenLockReceiver(Context context) {
		super(context);
	}

	@Override
	protected ArrayList<String> getActions() {
		ArrayList<String> actions = new ArrayList<String>();
		actions.add(Intent.ACTION_SCREEN_OFF);
		actions.add(Intent.ACTION_SCREEN_ON);
		return actions;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("ScreenLockReceiver", "onReceive:" + intent.getAction());
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			// A repeated screen-off while the lock exists is ignored, so each receiver holds at
			// most one lock.
			if (m_WakeLock == null) {
				PowerManager pm = (PowerManager) m_Context.getSystemService(Context.POWER_SERVICE);
				m_WakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "news:ScreenLockReceiver");
				m_WakeLock.acquire();
			}
		} else {
			releaseWakeLock();
		}
	}

	@Override
	public void unregisterReceiver() {
		releaseWakeLock();
		super.unregisterReceiver();
	}

	private void releaseWakeLock() {
		if (m_WakeLock != null) {
			if (m_WakeLock.isHeld()) {
				m_WakeLock.release();
			}
			// Cleared even when not held, so the next screen-off creates a fresh lock.
			m_WakeLock = null;
		}
	}
}
