/*
 * Stores the credentials passed in its start intent and, when a connectivity-change broadcast
 * arrives while the device is on Wi-Fi, asks the server on a background thread to expire the
 * stored token. onStart fills the four fields and registers the receiver once per service
 * instance. The receiver reads the fields only when it fires, so a later start with new extras
 * changes what is sent. onDestroy unregisters the receiver.
 */
package com.cn21.clientccg.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.cn21.clientccg.action.SelfAction;
import com.cn21.clientccg.beans.BaseBean;
import com.cn21.clientccg.util.ClientUtilCCG;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientCCGService extends Service {
	private String appId;
	private String mobile;
	private String token;
	private String appSign;
	private NetworkReceiver networkReceiver;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes this a start-only service that clients cannot bind to.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent leaves the fields unset and registers no receiver.
		if(intent != null) {
			appId = intent.getStringExtra("appId");
			mobile = intent.getStringExtra("mobile");
			token = intent.getStringExtra("token");
			appId = intent.getStringExtra("appId");
			appSign = intent.getStringExtra("appSign");
			initData();
			super.onStart(intent, startId);
		}
	}
	
	@Override
	public void onCreate() {
		Log.e("ClientCCGService:", "service start");
		super.onCreate();
		
	}

	private void initData(){
		// one receiver is enough; it reads the latest fields when it fires
		if (networkReceiver != null) {
			return;
		}
		networkReceiver = new NetworkReceiver();
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkReceiver, filter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("ClientCCGService", "service end");
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
		}
	}
	
	private class NetworkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean net = ClientUtilCCG.isWifi(context);
			if (net) {
				// onReceive runs on the main thread, so the network call goes to a new thread; the
				// returned BaseBean is not used.
				new Thread() {
					@Override
					public void run() {
						expireToken();
					}
				}.start();
			}
		}
	}
	/**
	 * 通知服务端使当前token过期
	 */
	public BaseBean expireToken() {
		BaseBean resultBean = new BaseBean();
		JSONObject param = new JSONObject();
		try {
			param.put("clientId", appId);
			param.put("mobile", mobile);
			param.put("token", token);
			param.put("appSign", appSign);
		} catch (JSONException e) {
			e.printStackTrace();
			// -99998 marks a failure while building the request parameters, before any network
			// call.
			resultBean.setResult(-99998);
			resultBean.setMsg("组装参数异常");
			return resultBean;
		}
		// Request type 5 goes to SelfAction with the four stored fields; a null reply is reported
		// as -10024.
		JSONObject result = new SelfAction().doAction(5, param);
		if(result != null) {
			resultBean.setMsg(result.optString("msg"));
			// optInt gives 0 when the reply has no result field.
			resultBean.setResult(result.optInt("result"));
		} else {
			resultBean.setResult(-10024);
			resultBean.setMsg("网络异常");
		}
		return resultBean;
	}
}
