/*
 * Process-wide singleton that keeps an application Context and turns requests into tasks run by
 * ClientTaskManager. getMqttInfoTask passes the server URL derived from that Context, plus the
 * caller's params list, to ClientTaskFactory as a GET_MQTT_INFO task. The Context is whatever init
 * last stored, or null before init runs.
 */
package com.cn21.httpapi;

import android.content.Context;

import com.cn21.task.ClientTaskBase;
import com.cn21.utils.SingletonBase;

import java.util.HashMap;
import java.util.List;

public class PushAppClient extends SingletonBase {
	
	protected PushAppClient(){
		super(true);
	}
	
	public static final PushAppClient getInstance(){
		return SingletonHolder.instance;
	}
		
	/**
	 * Static, so every instance shares the Context set by init.
	 */
	private static Context m_Context;
	public Context getContext(){
		return m_Context;
	}
	
	public static enum Client_Error{
		CLIENT_ERROR_SUCCESS(0),
		
		// request error
		CLIENT_ERROR_LACKOFPARAMS(4000),
		CLIENT_ERROR_INVALIDPARAMS(4001),
		CLIENT_ERROR_PARAMSENCODE_ERROR(4002),
		
		// data operation error
		CLIENT_ERROR_DATAOPERATION(5000),
		
		// others error
		CLIENT_ERROR_OTHERS(9000),
		
		// net error 
		CLIENT_ERROR_NETWORK(10000),
		
		// file io error
		CLIENT_ERROR_FILEIO(10001),
		
		// response data error
		CLIENT_ERROR_RESPONSEDATA(11000);		
		
		private final int code;
		
		private Client_Error(int code){
			this.code = code;
		}
		
		public int code() {
			return this.code;
		}
		
		/**
		 * Linear search over the constants; an unmatched code such as 4003 maps to
		 * CLIENT_ERROR_OTHERS rather than to null.
		 */
		public static Client_Error valueOfCode(int code){
			for(Client_Error item : values()){
				if(item.code() == code) return item;
			}
			return CLIENT_ERROR_OTHERS;
		}
	};
	
	private static class SingletonHolder{
        private static PushAppClient instance = new PushAppClient();
    }
	
	public static class Params extends HashMap<Object, Object>{
		private static final long serialVersionUID = 1L;
	};
	
	/**
	 * Reports true whenever a task was handed to the manager, not whether that task later
	 * succeeded.
	 */
	private boolean executeTask(ClientTaskBase task) {
		boolean retVal = false;		
		if(null != task){
			ClientTaskManager.getInstance().execute(task);
			retVal = true;
		}
		return retVal;
	}
	
	public void shutdownNow(){
		ClientTaskManager.getInstance().shutdownNow();
	}
	
	public void init(Context context) {
		m_Context = context;
	}
	
	/**
	 * Returns the started task, or null when the factory produced none.
	 */
	public ClientTaskBase getMqttInfoTask(List<Params> params, ClientGetListListener listener){
		ClientTaskBase task = null;
		Params reqParams = new Params();
		reqParams.put("serverUrl", ClientUtil.getMqttInfoServerUrl(m_Context));
		reqParams.put("params", params);
		task = ClientTaskFactory.getClientTask(ClientTaskBase.ClientTaskId.GET_MQTT_INFO, reqParams, listener);
		if (!executeTask(task)) {
			task = null;
		}
		return task;
	}
	
}
