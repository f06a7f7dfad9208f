/*
 * Sends log data to a server in the background once a network connection exists. onStartCommand
 * either schedules a delayed runPost at once or registers a connection-change receiver that
 * schedules it on connect. The result listener built in onCreate calls runPost again while doAgain
 * holds and stops the service otherwise. doAgain is cleared on the first error and is never set
 * back, so one failure ends the repeats.
 */
package com.cn21.android.news.service;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Handler;

import com.cn21.android.cloundappFramework.PostLogToServerListener;
import com.cn21.android.news.base.service.ConnectionChangeReceiver;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.google.gson.JsonObject;

/**
 * 
 * 发送彩云日志文件到服务器
 */
public class LogService extends NewsServiceBase {
	
	private ConnectionChangeReceiver m_ConnectionChangeReceiver = null;
	/**
	 * Delay before each scheduled post, in milliseconds: 4*60*1000 = 240000, or four minutes.
	 */
	private long DELAY_TIME = 4*60*1000;
	private int LOG_NUM_PERTIME = 20;
	private int startId = 0;
	private int endId =0;
	private Context m_context;
	private PostLogToServerListener postLogToServerListener = null;
	
	private boolean doAgain = true;
	
	@Override
	public void onCreate() {
		m_context = this.getApplicationContext();
		Log.i("LogService", "LogService onCreate!");
		postLogToServerListener=new PostLogToServerListener() {
			
			@Override
			public void onPostLogToServerFinish(JsonObject response,
					NewsAppClient.Client_Error error) {
				if(error==NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS){
				}else{
					doAgain=false;
				}
				 if(doAgain){
					 runPost();
				 }else{
					 stopSelf();
				 }
			}
		};
		
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("LogService", "LogService onStartCommand!");
		if(NetworkUtil.isConnectedOrConnecting(m_context)){
			Log.i("LogService", "network is connect! now start post log to server!");
			startDoPost();
		}else{
			// Drops any receiver left from an earlier start command so only one receiver waits for
			// the network.
			if(m_ConnectionChangeReceiver!=null){
				m_ConnectionChangeReceiver.unregisterReceiver();
			}
			m_ConnectionChangeReceiver = new ConnectionChangeReceiver(m_context) {
				
				@Override
				protected void onNetDisconnected(NetworkInfo activeNetInfo) {
					
				}
				
				@Override
				protected void onNetConnected(NetworkInfo activeNetInfo) {
					Log.i("LogService", "onNetConnected! now start post log to server!");
					startDoPost();
				}
			};
			m_ConnectionChangeReceiver.registerReceiver();
		}
		
		// START_STICKY asks the system to recreate the service after it has been killed.
		return START_STICKY;
	}
	
	private void runPost(){
		
	}
	
	private void startDoPost(){
		// The Handler is bound to the calling thread's Looper, so runPost runs on that thread
		// after DELAY_TIME; each call schedules its own task.
		Handler handler=new Handler();
		Runnable doPostTask=new Runnable() {
			
			@Override
			public void run() {
				runPost();
			}
		};
		handler.postDelayed(doPostTask, DELAY_TIME);
	}
	
	@Override
	public void onDestroy() {
		Log.i("LogService", "LogService onDestroy!");
		postLogToServerListener=null;
		if(m_ConnectionChangeReceiver!=null){
			m_context.unregisterReceiver(m_ConnectionChangeReceiver);
			m_ConnectionChangeReceiver=null;
		}
		
	}

}
