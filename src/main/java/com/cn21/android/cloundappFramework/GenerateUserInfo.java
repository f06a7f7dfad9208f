/*
 * Sends device and app details to the server once and saves the user serial number the server
 * returns. execute checks a stored status: while it is 0, it registers a network receiver, and the
 * first connection event unregisters that receiver and runs the upload on a new thread. The task
 * stores the serial number and status 1 on success and resets the status to 0 on failure. It then
 * clears the running flag and may broadcast a completion intent. The running flag, guarded by the
 * instance lock, keeps a second execute from registering another receiver in the meantime.
 */
package com.cn21.android.cloundappFramework;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Build;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.service.ConnectionChangeReceiver;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.utils.HttpPostConn;
import com.cn21.android.news.utils.HttpResult;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.SingletonBase;
import com.cn21.android.news.utils.SystemInfo;
import com.google.gson.JsonObject;

public class GenerateUserInfo extends SingletonBase {

	public static final String GENERATE_USER_INFO_COMPLETE_INTENT = "com.cn21.android.cloundappFramework.GenerateUserInfo.complete";
	
	private ConnectionChangeReceiver m_ConnectionChangeReceiver;
	private Context m_Context = null;
	private boolean m_isRunning = false;
	private static String POST_USERINFO_URL;
	/**
	 * Static, so turning the completion broadcast off affects every later upload.
	 */
	private static boolean sendBrocask = true;

	public static boolean isSendBrocask() {
		return sendBrocask;
	}

	public static void setSendBrocask(boolean sendBrocask) {
		GenerateUserInfo.sendBrocask = sendBrocask;
	}

	/**
	 * CloundappAgent's context must be set before the first getInstance, since the URL is built
	 * from it here; the URL is computed once and then kept in a static field.
	 */
	protected GenerateUserInfo() {
		super(true);
		m_Context = CloundappAgent.getAgentContext();
		String serverUrl = ClientUtil.getServerUrl(m_Context);
		POST_USERINFO_URL = serverUrl + m_Context.getString(R.string.api_app_post_user_info);
		Log.d("GenerateUserInfo", "serverUrl:"  + POST_USERINFO_URL);
	}

	private static class SingletonHolder {
		private static GenerateUserInfo instance = new GenerateUserInfo();
	}

	public static final GenerateUserInfo getInstance() {
		return SingletonHolder.instance;
	}

	public boolean isRunning() {
		
		synchronized (this) {
			synchronized (this) {
				return m_isRunning;
			}
		}
	}
	
	public synchronized void execute(){
		
		// Returns at once while an earlier run is pending, including while it waits for a network
		// connection.
		if(!m_isRunning){
			m_isRunning = true;
			
			int postUserInfoStatus = new Preferences(m_Context).getInt(R.string.pref_key_post_user_info_status, 0);
			if(postUserInfoStatus == 0){
				//模式：监听网络是否连接，如果曾经连接成功，则执行
				m_ConnectionChangeReceiver =  new ConnectionChangeReceiver(m_Context) {
					
					@Override
					protected void onNetDisconnected(NetworkInfo activeNetInfo) {					
						Log.i("GenerateUserInfo", "GenerateUserInfo abort!");		
					}
					
					@Override
					protected void onNetConnected(NetworkInfo activeNetInfo) {
						// Unregistering first keeps a later connection event from starting another
						// upload thread.
						if(null != m_ConnectionChangeReceiver){
							m_ConnectionChangeReceiver.unregisterReceiver();
							m_ConnectionChangeReceiver = null;
						}
						GenerateUserInfoTask generateUserInfoTask = new GenerateUserInfoTask();
						Thread thr = new Thread(null,generateUserInfoTask,"Generate_user_info");
						thr.start();
					}
				};
		
				if(null != m_ConnectionChangeReceiver){
					m_ConnectionChangeReceiver.registerReceiver();
				}
		
			}else{
				// A status other than 0 means the info was already posted, so the flag is released
				// right away and nothing runs.
				m_isRunning = false;
			}
		}	
	}
	
	
	class GenerateUserInfoTask implements Runnable{

		@Override
		public void run() {
			
			HttpPostConn httpPostConn = new HttpPostConn(POST_USERINFO_URL);
			httpPostConn.addParam(m_Context.getString(R.string.url_param_name_appId), ""+ AppApplication.getAppId());
			httpPostConn.addParam(m_Context.getString(R.string.url_param_name_appVersion), AppApplication.getAppVersionName().toString());
			httpPostConn.addParam(m_Context.getString(R.string.url_param_name_appVersionCode), AppApplication.getAppVersion().toString());
			httpPostConn.addParam(m_Context.getString(R.string.url_param_name_channelName), AppApplication.getChannelName());
			
			httpPostConn.addParam(m_Context.getString(R.string.url_param_name_imei), SystemInfo.getIMEI(m_Context));
			httpPostConn.addParam(m_Context.getString(R.string.url_param_name_imsi), SystemInfo.getIMSI(m_Context));
			httpPostConn.addParam(m_Context.getString(R.string.url_param_name_systemType), "Android");
			// The parts are joined without separators, so SDK "19", release "4.4.2" and codename
			// "REL" give "194.4.2REL".
			httpPostConn.addParam(m_Context.getString(R.string.url_param_name_systemVersion), Build.VERSION.SDK + "" +Build.VERSION.RELEASE + "" + Build.VERSION.CODENAME);
			httpPostConn.addParam(m_Context.getString(R.string.url_param_name_browserVersion), SystemInfo.getWebkitVersion(m_Context));
			httpPostConn.addParam(m_Context.getString(R.string.url_param_name_browserType), "webkit");
			httpPostConn.addParam(m_Context.getString(R.string.url_param_name_phoneModel), Build.MODEL);
			httpPostConn.addParam(m_Context.getString(R.string.url_param_name_userInfoOther), "DISPLAY:" + Build.DISPLAY + "DEVICE:" + Build.DEVICE + "MANUFACTURER:" + Build.MANUFACTURER);
			
			Log.d("GenerateUserInfo", "httpPostConn Param:"  + httpPostConn.params.toString());
			
			HttpResult httpResult = httpPostConn.doPost();
			if(httpResult.statu){
				Log.i("GenerateUserInfoTask", "Generate user info SUCCESS!");
				
				JsonObject resultJsonObject = httpResult.getJsonObject();
				// A success without userSerialNum leaves the status unchanged, so while it is 0
				// the next execute posts again.
				if(null != resultJsonObject && null != resultJsonObject.get("userSerialNum")){
					String userSerialNum = resultJsonObject.get("userSerialNum").getAsString();
					
					Preferences pref = new Preferences(m_Context);
					pref.putString(R.string.pref_key_userserialnumber, userSerialNum);
					
					pref.putInt(R.string.pref_key_post_user_info_status, 1);
				}
			}else{
				Log.i("GenerateUserInfoTask", "Generate user info FAILE!");
				Preferences pref = new Preferences(m_Context);
				// Writing 0 lets the next execute call try again.
				pref.putInt(R.string.pref_key_post_user_info_status, 0);
			}
			
			// Takes the same lock as execute, so the flag reset and the broadcast cannot
			// interleave with a new execute call.
			synchronized (GenerateUserInfo.this) {
				m_isRunning = false;
				if(isSendBrocask()){
					Intent boardcastIntent = new Intent(GENERATE_USER_INFO_COMPLETE_INTENT);
					m_Context.sendBroadcast(boardcastIntent);
				}
			}
		}
	}
	
}
