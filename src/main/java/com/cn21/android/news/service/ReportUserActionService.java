/*
 * Uploads stored user actions to the server once the network is available, then clears them and
 * stops. onStartCommand keeps the stayTime extra and either posts at once or waits for a
 * connection broadcast. startDoPost reads the actions as JSON on a new thread into msg, and
 * runPost sends msg with stayTime through NewsAppClient. The shared listener clears the store on
 * success and schedules retries on the handler on failure.
 */
package com.cn21.android.news.service;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Handler;

import com.cn21.android.news.base.service.ConnectionChangeReceiver;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.dao.ActionDao;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ReportUserActionService extends NewsServiceBase {
	private static final String TAG = ReportUserActionService.class.getSimpleName();
	private Context m_context;
	private ConnectionChangeReceiver m_ConnectionChangeReceiver = null;
	private String msg;
	private String stayTime;
	private long DELAY_TIME = 1000*60;//上报失败后重试的间隔
	private ClientGetChannelListListener postLogToServerListener = null;
	private boolean doAgain = false;
	/**
	 * Counts failed uploads: after the first and second failures a retry is posted a minute later,
	 * and on the third (count 3) the stored actions are cleared unsent and the service stops.
	 */
	private int doAgainTimes = 0;
	private ClientTaskBase task;
	/**
	 * Created with the service on the main thread, so retries run runPost there.
	 */
	Handler handler = new Handler();
	@Override
	public void onCreate() {
		m_context = getApplicationContext();
		Log.i(TAG, "onCreate!");
		postLogToServerListener = new ClientGetChannelListListener() {
			
			@Override
			public void onGetNewsListResponse(JsonObject jsonObj, NewsAppClient.Client_Error error) {
				if (error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS){
					ActionDao.get(getApplicationContext()).clean();
				}else{	
					doAgain = true;
				}
				
				//如果出现错误则间隔一分钟再传输一次，最多重试两次。
				if(doAgain){
					doAgain = false;
					doAgainTimes++;
					if(doAgainTimes < 3)
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								runPost();
							}
						},DELAY_TIME);
					else{
						ActionDao.get(getApplicationContext()).clean();
						stopSelf();
					}
				}else{
					stopSelf();
				}	
			}
		};
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand!");
		if(intent != null){
			// A null intent leaves stayTime as it was; if it was never set, runPost stops the
			// service without posting.
			stayTime = intent.getStringExtra("stayTime");
		}
		
		
		//检测网络，并注册网络变化监听。
		if (NetworkUtil.isConnectedOrConnecting(m_context)){
			Log.i(TAG, "network is connect! now start post log to server!");
			startDoPost();
		}
		else {
			// The previous receiver is unregistered before it is replaced, so repeated starts
			// while offline keep only one registered.
			if(m_ConnectionChangeReceiver != null){
				m_ConnectionChangeReceiver.unregisterReceiver();
			}
			m_ConnectionChangeReceiver = new ConnectionChangeReceiver(m_context) {
				
				@Override
				protected void onNetDisconnected(NetworkInfo netInfo) {
				}
				
				@Override
				protected void onNetConnected(NetworkInfo netInfo) {
					Log.i(TAG, "onNetConnected! now start post log to server!");
					startDoPost();
				}
			};
			m_ConnectionChangeReceiver.registerReceiver();
		}

		return START_STICKY;
	}

	
	private void startDoPost(){
		new Thread(new Runnable() {
			
			
			@Override
			public void run() {
				JsonArray actions = ActionDao.get(m_context).getUserActionsAsJson();
				// msg is a shared field that runPost reads, including on later retries, which
				// resend this same snapshot.
				msg = actions.toString();
				runPost();
			}
		}).start();		
	}
	
	private void runPost(){
		if(msg != null && stayTime != null){
			// The task is kept so onDestroy can shut down an upload still in progress.
			task = NewsAppClient.getInstance().reportUserActions(stayTime, msg, postLogToServerListener);
		}
		else
			this.stopSelf();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy!");
		if(m_ConnectionChangeReceiver != null){
			m_ConnectionChangeReceiver.unregisterReceiver();
			m_ConnectionChangeReceiver = null;
		}
		postLogToServerListener = null;
		// Drops any pending retry so runPost is not called after destruction.
		handler.removeCallbacksAndMessages(null);
		if(task != null){
			task.shutdown();
		}
	}
}
