/*
 * Older offline-cache service that hands the actual download to the OfflineNewsDown singleton.
 * onCreate passes the singleton the direct-download flag taken from the application. When that
 * flag is set, or the offline-cache preference allows it, doDownLoad registers three receivers:
 * one for screen lock, one waiting for the offline-download-complete broadcast, and one that
 * starts or cancels the download as the network changes. The completion broadcast runs cache
 * cleanup off the main thread and then stops the service. onStartCommand only logs, and onBind
 * returns null, so the service cannot be bound.
 */
package com.cn21.android.news.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.service.ConnectionChangeReceiver;
import com.cn21.android.news.business.OfflineNewsDown;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.Preferences;

/**
 * 离线缓存的后台服务
 */
public class OfflineNewsService_old extends Service {
	public static String NEWSACTIVITY_INTENT = "com.cn21.android.news.service.NewsService.newsActivityIntent";
	public static String INTENT_EXTRA_RUNNING = "intent_extra_running";
	
	private Context context;
	
	/**
	 * 屏幕锁定状态的广播接受者
	 */
	private ScreenLockReceiver m_ScreenLockReceiver = null;
	
	/**
	 * 用于判断当前网络状态的广播接受者。
	 */
	private ConnectionChangeReceiver m_ConnectionChangeReceiver = null;
	
	/**
	 * 主要用来判断当前离线缓存操作是否完成，完成后则停止服务
	 */
	private NewsReceiver m_OfflineNewsReceiver = null;
	
	/**
	 * 当前是否正在进行离线缓存
	 */
	private boolean isRunning = false;
	
	private String doDown;//直接下载
	
	@Override
	public void onCreate() {
		Log.d("OfflineNewsService", "the service is create now!");
		context = this;
		OfflineNewsDown.getInstance().setContext(context);
		Preferences pref = new Preferences(context);
		// The value is read from the application under the "DO_OFFLINE_DOWN" key and is compared
		// with that same string to mean direct download.
		doDown = (String)((AppApplication)getApplication())
				.receiveInternalActivityParam("DO_OFFLINE_DOWN");
		OfflineNewsDown.getInstance().setDoDownloadFlag(doDown);
		
		if(doDown != null && "DO_OFFLINE_DOWN".equals(doDown)){
			//直接下载
			doDownLoad();
		}else{
			String isAllowOfflineCache = pref.getString(R.string.pref_key_offlineCache,
					context.getString(R.string.pref_allow_offlinecache));
			String allow_offlinecache = context.getString(R.string.pref_allow_offlinecache);
			
			// The stored preference defaults to the allow value, so offline caching is on unless
			// the user has changed it.
			if(allow_offlinecache.equals(isAllowOfflineCache)){
				//允许进行离线缓存
				doDownLoad();
			}else{
				stopSelf();
			}
		}
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("LocalService", "Received start id " + startId + ": " + intent);
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		// Each receiver registered in doDownLoad is unregistered and dropped here.
		if(null != m_ScreenLockReceiver){
			m_ScreenLockReceiver.unregisterReceiver();
			m_ScreenLockReceiver = null;
		}
		if(null != m_ConnectionChangeReceiver){
			m_ConnectionChangeReceiver.unregisterReceiver();
			m_ConnectionChangeReceiver = null;
		}
		if(null != m_OfflineNewsReceiver){
			m_OfflineNewsReceiver.unregisterReceiver();
			m_OfflineNewsReceiver = null;
		}
		doDown = null;
		isRunning = false;
	}

	private void doDownLoad(){
		
		m_ScreenLockReceiver = new ScreenLockReceiver(context);
		{
			if(null != m_ScreenLockReceiver){
				m_ScreenLockReceiver.registerReceiver();
			}
		}
		
		//离线下载完成后清理缓存并停止服务
		m_OfflineNewsReceiver = new NewsReceiver(this) {
			@Override
			protected void onWebappUpdateComplete(boolean updateStatus,
					String webappId, String webappName, int webappType,
					String webappUrl) {
			}
			
			@Override
			protected void onSubcribeNavComplete() {
			}
			@Override
			protected void onOfflineNewsDownloadComplete() {
				Log.d("OfflineNewsService", "off line download finish! service will stop!currentThread:"+Thread.currentThread().getName());
				// doInBackground runs the cache cleanup on a worker thread, and onPostExecute runs
				// on the main thread, so isRunning and stopSelf are handled there.
				AsyncTask<String, Integer, Void> task = new AsyncTask<String, Integer, Void>(){
					@Override
					protected Void doInBackground(String... params) {
						//清理缓存
						ClientUtil.clearCacheDate(getApplicationContext(), 7);
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						Log.d("OfflineNewsService", "off line download finish! service stop!currentThread:"+Thread.currentThread().getName());
						isRunning = false;
						stopSelf();
					}
				};
				task.execute("");
			}
			
			@Override
			protected void onGenerateUserInfoComplete() {
			}

			@Override
			protected void onUP_ServiceLogout() {
			}

			@Override
			protected void onDoGetLocNews() {
			}

			@Override
			protected void onRefreshSubsAdded() {}
		};
		if(null != m_OfflineNewsReceiver){
			m_OfflineNewsReceiver.registerReceiver();
		}
		m_ConnectionChangeReceiver = new ConnectionChangeReceiver(this) {
			@Override
			protected void onNetDisconnected(NetworkInfo activeNetInfo) {
				OfflineNewsDown.getInstance().cancelDownload();
			}
			
			@Override
			protected void onNetConnected(NetworkInfo activeNetInfo) {
				boolean canDown= false;
				Preferences pref = new Preferences(context);
				int i = Integer.valueOf(pref.getString(R.string.pref_key_offlineCacheNetwork,
						context.getString(R.string.pref_defValue_offlineCacheNetwork)));

				// Same rule as the newer service: 0 and 1 allow any network, 2 allows only Wi-Fi,
				// and other values allow none.
				switch (i) {
				case 0://不限网络
					canDown = true;
					break;
				case 1:
					canDown = true;
					break;
				case 2://仅WiFi
					if(ConnectivityManager.TYPE_WIFI == activeNetInfo.getType()){
						canDown = true;
					}
					break;
				}
				
				if(canDown || "DO_OFFLINE_DOWN".equals(doDown)){
					Log.d("OfflineNewsService", "start download!");
					//开始下载...
					if(!isRunning){
						isRunning = true;
						OfflineNewsDown.getInstance().doDownload();
					}
				}else{
					Log.d("OfflineNewsService", "network not agree with network setting!");
					stopSelf();
				}
				
				// The direct-download flag applies only to the first connection event; later
				// events follow the preference alone.
				doDown = null;
				
			}
		};
		if(null != m_ConnectionChangeReceiver){
			m_ConnectionChangeReceiver.registerReceiver();
		}
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
}
