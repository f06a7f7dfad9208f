/*
 * Singleton exposing a running flag read under the instance lock. Its context is whatever
 * CloundappAgent holds when getInstance is first called, and it is not refreshed later.
 */
package com.cn21.android.cloundappFramework;

import android.content.Context;

import com.cn21.android.news.utils.SingletonBase;

public class Event extends SingletonBase {

	private boolean m_isRunning = false;
	private Context m_Context = null;

	protected Event() {
		super(true);
		m_Context = CloundappAgent.getAgentContext();
	}

	private static class SingletonHolder {
		private static Event instance = new Event();
	}

	public static final Event getInstance() {
		return SingletonHolder.instance;
	}

	public boolean isRunning() {
		
		synchronized (this) {
			synchronized (this) {
				return m_isRunning;
			}
		}
	}
	
}
