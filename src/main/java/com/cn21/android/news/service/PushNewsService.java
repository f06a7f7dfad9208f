/*
 * Fetches pushed articles on a worker thread, stores the new ones, posts one notification for
 * them, then stops the service. onCreate registers a screen-lock receiver, builds the response
 * listener and starts runTask. runTask checks the allow-push preference and either stops at once
 * or hands the listener to GetPushNews. The listener parses the rows array, saves the first row's
 * version and a PUBLISH_NEW flag in preferences, and inserts each row through
 * PublishListEntityDAO. It notifies only when at least one insert succeeded, and both the disabled
 * path and every response path end in stopSelf.
 */
package com.cn21.android.news.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.PublishListActivity;
import com.cn21.android.news.business.GetPushNews;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.dao.PublishListEntityDAO;
import com.cn21.android.news.dao.entity.PublishListEntity;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.Preferences;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class PushNewsService extends NewsServiceBase {

	public static String PUSHNEWS_OPENARTICAL = "com.cn21.android.news.business.pushnews.openArtical";
	
	private ClientGetChannelListListener m_Listener;
	private Thread m_Thread;
	
	static int secheduleTime = 60 * 60 * 1000;
	static int delayTime = 40 * 1000;
	
	private ScreenLockReceiver m_ScreenLockReceiver = null;
	
	/**
	 * Captured at construction so the anonymous listener can reach the service's resources and
	 * preferences through a plain field.
	 */
	private Context context = this;
	
	@Override
	public void onCreate() {
		Log.i(this.getClass().getSimpleName(), "get push news service create!!!");

		m_ScreenLockReceiver = new ScreenLockReceiver(this);
		if (m_ScreenLockReceiver != null)
			m_ScreenLockReceiver.registerReceiver();
		
		m_Listener = new ClientGetChannelListListener() {
			
			@Override
			public void onGetNewsListResponse(JsonObject jsonObj,
					NewsAppClient.Client_Error error) {
				Log.d("PushNewsService", "get channel list result:" + error);
				if (error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS && jsonObj != null) {
					Log.i("PushNews", jsonObj.toString());
					List<PublishListEntity> publishArticles = new ArrayList<PublishListEntity>();
					try {
						// A missing rows key, a non-array value or a row lacking any field read
						// below throws; the catch below swallows it, so that response gives no
						// notification but still reaches stopSelf, and rows inserted before the
						// failure stay stored.
						JsonArray articalList = jsonObj.get(context.getString(R.string.json_name_rows)).getAsJsonArray();
						if (articalList != null && articalList.size() > 0){
							// Taken once before the loop; its hour and minute decide the sound
							// rule further down.
							Date startDate = new Date();
							Preferences pref = new Preferences(context);
							// The version of row 0 is stored and the flag is set before any
							// insert, so both change even when every insert returns false.
							pref.putString(context.getString(R.string.url_param_name_version), articalList.get(0).getAsJsonObject().get("version").getAsString());
							pref.putBoolean("PUBLISH_NEW", true);
							String content = "";
							for (int i = 0; i < articalList.size(); i++) {
								JsonObject itemJsonObj = articalList.get(i).getAsJsonObject();
								PublishListEntity itemPublish = new PublishListEntity();
								itemPublish.articleId = itemJsonObj.get("articleId").getAsString();
								itemPublish.articleUrl = itemJsonObj.get("articleUrl").getAsString();
								itemPublish.thumbImgUrl = itemJsonObj.get("thumbImgUrl").getAsString();
								itemPublish.title = itemJsonObj.get("title").getAsString();
								itemPublish.version = itemJsonObj.get("version").getAsString();
								
								// The summary is taken from each row until one is inserted, so the
								// notification text matches the first newly inserted article's title.
								if (publishArticles.isEmpty())
									content = itemJsonObj.get("summary").getAsString();
								
								// Only rows whose insert returns true are collected; the size
								// check and the notification title below use this list, not the
								// raw rows.
								boolean res = PublishListEntityDAO.getInstance().InsertPublishListEntity(itemPublish);
								if (res)
									publishArticles.add(itemPublish);
							}
							
							if (publishArticles.size() > 0) {
								NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
								String contentTitle = publishArticles.get(0).title;
								Notification notification = new Notification(R.drawable.icon,
										contentTitle, System.currentTimeMillis());
								notification.flags = Notification.FLAG_AUTO_CANCEL;
								
								//判断是否需要响铃。
								int isAllowPush = Integer.valueOf(pref.getString(R.string.pref_key_allowPushNewsSound, context.getString(R.string.pref_defValue_allowPushNewsSound)));
								if(isAllowPush == 1){
									int isAllowNightPush = Integer.valueOf(pref.getString(R.string.pref_key_allowNightPushNews, context.getString(R.string.pref_defValue_allowNightPushNews)));
									// The quiet-window bounds are read from the default-value
									// resource strings as H:M pairs split on the colon, not from
									// saved preferences.
									String stime = context.getString(R.string.pref_defValue_allowNightPushNewsStartTime);
									StringTokenizer stk1 = new StringTokenizer(stime, ":");
									int sH = Integer.valueOf(stk1.nextToken());
									int sM = Integer.valueOf(stk1.nextToken());
									stime = context.getString(R.string.pref_defValue_allowNightPushNewsEndTime);
									stk1 = new StringTokenizer(stime, ":");
									int eH = Integer.valueOf(stk1.nextToken());
									int eM = Integer.valueOf(stk1.nextToken());
									
									int h = startDate.getHours();
									int m = startDate.getMinutes();
									
									// Sound is added when night mode is 0, or when it is 1 and the
									// time is strictly before the start and strictly after the
									// end. With start 22:00 and end 07:00, 12:30 passes both tests
									// and plays sound, while 23:10 fails h<22 and 06:00 fails h>7,
									// so both stay silent.
									if(isAllowNightPush == 0 || 
											((isAllowNightPush == 1) && (h < sH || (h == sH && m <sM)) && (h > eH || (h == eH && m > eM)))){
										notification.defaults |= Notification.DEFAULT_SOUND;
									}
								}
								Intent intent = new Intent(PushNewsService.this,PublishListActivity.class);
								intent.setAction(Intent.ACTION_VIEW);
								// Request code 0 with FLAG_UPDATE_CURRENT makes each post reuse
								// and update one pending intent rather than create another.
								PendingIntent contentIntent = PendingIntent.getActivity(PushNewsService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
								notification.setLatestEventInfo(PushNewsService.this, contentTitle, content, contentIntent);
								// A fixed id from resources means each new notice replaces the
								// previous one instead of stacking.
								notificationManager.notify(getResources().getInteger(R.integer.notifyPushNewsIndex),notification);
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Log.d("PushNewsService", "get channel list from server fail! error msg:" + error);
				}
				
				// Reached after success, server error or a caught exception, so each instance
				// lives for a single fetch.
				PushNewsService.this.stopSelf();
			}
		};
		
		runTask();
	}

    private void runTask() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Context context = PushNewsService.this;
				Preferences pref = new Preferences(PushNewsService.this);
				// This is the master switch, separate from the sound setting read in the listener;
				// any value but 1 stops the work before a request is made.
				int isAllowPush = Integer.valueOf(pref.getString(R.string.pref_key_allowPushNews, context.getString(R.string.pref_defValue_allowPushNews)));
				// Returning here never reaches the listener, so the service is stopped directly on
				// this path.
				if(isAllowPush != 1){
					PushNewsService.this.stopSelf();
					return;
				}
				// The listener is read from the field when the thread runs, and its callback is
				// what stops the service on this path.
				GetPushNews.getInstance().doGet(m_Listener);
			}
		};

		//启动线程
        m_Thread = new Thread(null, runnable, "PUSH_NEWS_SERVICE_THREAD");
        m_Thread.start();
    }

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start commands only log; the fetch was begun once in onCreate, so further starts of a
        // running instance trigger no new fetch.
        Log.i(this.getClass().getSimpleName(), "Received start id " + startId + ": " + intent);
        return START_STICKY; // run until explicitly stopped.
    }

	@Override
	public void onDestroy() {
		Log.i(this.getClass().getSimpleName(), "service on destroy!!!");
		if (m_ScreenLockReceiver != null) {
			m_ScreenLockReceiver.unregisterReceiver();
			m_ScreenLockReceiver = null;
		}
		
		m_Listener = null;
		m_Thread = null;
	}
}
