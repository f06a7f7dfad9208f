/*
 * Base for runnable client request tasks: each carries a task id, request parameters, an untyped
 * listener and a running flag. The constructor takes its context from the PushAppClient singleton,
 * so a task holds whatever context that singleton has at creation time.
 */
package com.cn21.task;

import android.content.Context;

import com.cn21.httpapi.PushAppClient;

public abstract class ClientTaskBase implements Runnable {

	/**
	 * Each task id pairs a fully qualified task class name with a numeric value.
	 */
	public enum ClientTaskId {
		GET_MQTT_INFO("com.cn21.task.ClientTaskGetMqttInfo", 1),
		;

		private final String mClassName;
		private final int m_nValue;

		private ClientTaskId (String className, int value) {
			m_nValue = value;
			mClassName = className;
		}

		public int value() {
			return m_nValue;
		}

		public String getClassName() {
			return mClassName;
		}
	}

	public ClientTaskId m_taskId;
	public PushAppClient.Params m_params = null;
	public abstract void shutdown();
	public Object m_listener = null;
	protected Context m_context = null;
	public boolean isRunning = false;

	public ClientTaskBase() {
		m_context = PushAppClient.getInstance().getContext();
	}
}
