/*
 * Singleton shortcut that starts the MQTT info request through PushAppClient with a null params
 * list and returns its task, or null when none was started.
 */
package com.cn21.push;

import android.content.Context;

import com.cn21.httpapi.ClientGetListListener;
import com.cn21.httpapi.PushAppClient;
import com.cn21.task.ClientTaskBase;
import com.cn21.utils.SingletonBase;

public class GetMqttInfo extends SingletonBase {
	
	protected GetMqttInfo() {
		super(true);
	}
	
	public static final GetMqttInfo getInstance(){
		return SingleHolder.instance;
	}
	
	public ClientTaskBase getMqttInfo(Context context, ClientGetListListener listener) {
		ClientTaskBase task = null;
		task = PushAppClient.getInstance().getMqttInfoTask(null, listener);
		return task;
	}
	
	
	/**
	 * The holder class creates the instance on the first getInstance call.
	 */
	private static class SingleHolder {
		public static GetMqttInfo instance = new GetMqttInfo();
	}

}
