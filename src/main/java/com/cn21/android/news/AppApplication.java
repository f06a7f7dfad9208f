/*
 * Application subclass that sets up process-wide services at startup and then receives and handles
 * push messages. onCreate fills the static context and appInfo map, the database helper, the image
 * loader, crash handlers, push subscriptions and the location client; the static getters read from
 * these fields, so they work only after onCreate has run. Push payloads arrive through the
 * listener fields, are parsed with Gson and routed either to a DAO insert plus a notification or,
 * for bottles while the app is in the foreground, to an activity launch. A small in-memory map
 * passes one-shot values to activities, and the location listener writes the latest position into
 * Preferences and then broadcasts.
 */
package com.cn21.android.news;

import com.cn21.android.news.net.okhttp.OkHttpImageDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cn21.PushServiceManager;
import com.cn21.android.cloundappFramework.CloundappAgent;
import com.cn21.android.news.activity.BottleArrivedActivity;
import com.cn21.android.news.activity.BottleInfoActivity;
import com.cn21.android.news.activity.DriftBottleActivity;
import com.cn21.android.news.activity.NewsArticleActivity;
import com.cn21.android.news.activity.PublishListActivity;
import com.cn21.android.news.business.ClientUpateUserStatus;
import com.cn21.android.news.business.SubmitOnlineUser;
import com.cn21.android.news.business.UserPassUtils;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.dao.PublishListEntityDAO;
import com.cn21.android.news.dao.ReplyMeListEntityDAO;
import com.cn21.android.news.dao.WebappInfoDAO;
import com.cn21.android.news.dao.dbHelper.DBHelper;
import com.cn21.android.news.dao.entity.PublishListEntity;
import com.cn21.android.news.entity.ArticleCommentEntity;
import com.cn21.android.news.entity.PushBottleEntity;
import com.cn21.android.news.entity.WebappInfo;
import com.cn21.android.news.helper.DataCache;
import com.cn21.android.news.reactnative.CCCRNPackage;
import com.cn21.android.news.utils.AndroidEnv;
import com.cn21.android.news.utils.AppDirs;
import com.cn21.android.news.utils.CobubUtil;
import com.cn21.android.news.utils.CrashHandler;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.JsonUtil;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.ManifestMetaData;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.SystemInfo;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.utils.UpdateUtil;
import com.cn21.android.news.weibohui.business.SettingManager;
import com.cn21.android.news.weibohui.utils.WeiboHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class AppApplication extends Application {
	public static final String TAG = AppApplication.class.getSimpleName(); 
	
	public static final long time_interval = 604800000L;
	
	public static AppApplication app;

	public static AppApplication instance;

	public static Context a;

	public static Context appContext;

	// React Native 的原生模块包，用于向 JS 端发送事件
	private final CCCRNPackage mReactPackage = new CCCRNPackage();

	/**
	 * Each of the six accessors from here to getEventEmitter returns the same final mReactPackage
	 * instance, so callers share one package object whichever name they use.
	 */
	public CCCRNPackage getEventSender() {
		return mReactPackage;
	}

	public CCCRNPackage getReactEventSender() {
		return mReactPackage;
	}

	public CCCRNPackage getEventModule() {
		return mReactPackage;
	}

	public CCCRNPackage getReactEventModule() {
		return mReactPackage;
	}

	public CCCRNPackage getReactNativeHost() {
		return mReactPackage;
	}

	public CCCRNPackage getEventEmitter() {
		return mReactPackage;
	}
	
	public static boolean isAppRunning = false;
	
	public LocationClient mLocationClient = null;
	
	/**
	 * Set at the start of onCreate; every static helper below uses it, so calling them before
	 * onCreate dereferences null.
	 */
	private static Context context;

	/**
	 * Built in onCreate from the database name and version string resources; null until then.
	 */
	public static DBHelper dbHelper = null;
	
	/**
	 * Keys are string-resource values and values are mixed types (String or Integer), so each
	 * getter casts; a value stored under the wrong type would fail with ClassCastException when
	 * read.
	 */
	public static HashMap<String, Object> appInfo = null;
	
	public static Context getAppContext() {
		return context;
	}
	
	public static String getUserSerialNum() {
		return (String) appInfo.get(context.getString(R.string.url_param_name_serialNumber));
	}
	
	public static Integer getAppId() {
		return (Integer) appInfo.get(context.getString(R.string.url_param_name_appId));
	}

	/**
	 * Holds the package versionCode stored in onCreate; stays null if the package lookup threw
	 * NameNotFoundException.
	 */
	public static Integer getAppVersion() {
		return (Integer) appInfo.get(context.getString(R.string.url_param_name_appVersionCode));
	}
	
	public static String getAppVersionName() {
		return (String) appInfo.get(context.getString(R.string.url_param_name_appVersion));
	}
	
	public static String getSystemVersion() {
		return (String) appInfo.get(context.getString(R.string.url_param_name_systemVersion));
	}

	public static String getSystemVersionCode() {
		return (String) appInfo.get(context.getString(R.string.json_name_systemVersionCode));
	}
	
	/**
	 * Fills the channel name lazily from the UMS app key the first time it is missing, so later
	 * calls read the cached map entry.
	 */
	public static String getChannelName() {
		if (appInfo.get(context.getString(R.string.url_param_name_channelName)) == null) {
			appInfo.put(context.getString(R.string.url_param_name_channelName), CobubUtil.getChannelNameByKey(AppApplication.getUmsAppKey()));
		}
		return (String) appInfo.get(context.getString(R.string.url_param_name_channelName));
	}
	
	/**
	 * Lazily reads the UMS_APPKEY manifest meta-data and caches it in appInfo on the first call.
	 */
	public static String getUmsAppKey() {
		if (appInfo.get(context.getString(R.string.url_param_name_umsAppKey)) == null) {
			appInfo.put(context.getString(R.string.url_param_name_umsAppKey), ManifestMetaData.getString(context, "UMS_APPKEY"));
		}
		return (String) appInfo.get(context.getString(R.string.url_param_name_umsAppKey));
	}

	public static DBHelper getDBHelper() {
		return dbHelper;
	}
	
	@Override
	public void onCreate() {
		context = getApplicationContext();
		Log.d(TAG, "News App Application onCreate!");
		app = this;
		instance = this;
		a = context;
		appContext = context;
		AppDirs.initKanjianDir(context);
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
				.imageDownloader(new OkHttpImageDownloader(context)).build());

		// The version resource is parsed as an int; a non-numeric value would throw here and abort
		// startup.
		int newVersion = Integer.parseInt(context.getString(R.string.Client_Database_Name_Version));
		String databaseName = context.getString(R.string.Client_Database_Name);
		dbHelper = new DBHelper(context, databaseName, null, newVersion);

        CloundappAgent.onLog(true,context);
		
		NewsAppClient client = NewsAppClient.getInstance();
		client.init(context);

		// The map must exist before getChannelName runs two lines below, because that getter reads
		// and writes appInfo.
		appInfo = new HashMap<String, Object>();
		appInfo.put(context.getString(R.string.url_param_name_serialNumber), ClientUtil.getUserSerialNumber(context));
		appInfo.put(context.getString(R.string.url_param_name_appId), ManifestMetaData.getInt(context, "APP_ID"));
		appInfo.put(context.getString(R.string.url_param_name_systemVersion), SystemInfo.getSystemVersion(context));
		appInfo.put(context.getString(R.string.json_name_systemVersionCode), SystemInfo.getSystemVersionCode(context));
		appInfo.put(context.getString(R.string.url_param_name_channelName), AppApplication.getChannelName());
		
		try {
			Preferences pref = new Preferences(this);
			String appVersion = "";
			PackageManager pm = context.getPackageManager();
			PackageInfo app = pm.getPackageInfo(context.getPackageName(), 0);
			appInfo.put(context.getString(R.string.url_param_name_appVersionCode), app.versionCode);
			// The previous versionCode is read before the new one is written; 0 means nothing was
			// stored yet, which the check below treats as a first install and skips.
			int oldApp = pref.getInt(R.string.url_param_name_appVersionCode, 0);
			pref.putInt(R.string.url_param_name_appVersionCode, app.versionCode);
			Log.d("AppApplication", "old appVersion:"+oldApp+"/new  appVersion"+app.versionCode);
			if(oldApp != 0){
				// Only on an upgrade (e.g. stored 5, installed 6) is the stored webapp version
				// code for the configured webapp id reset to 0; an equal or lower version leaves
				// it alone.
				if(oldApp < app.versionCode){
					String webappId = context.getString(R.string.webappId);
					// This local appInfo is a WebappInfo and hides the static HashMap of the same
					// name for the rest of this block.
					WebappInfo appInfo = WebappInfoDAO.getInstance().GetWebappInfo(webappId);

					appInfo.webappVersionCode = Long.valueOf(0);
					WebappInfoDAO.getInstance().UpdateWebappInfo(appInfo);
				}
			}
			appVersion = app.versionName;
			appInfo.put(context.getString(R.string.url_param_name_appVersion), appVersion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// The crash handler is installed only in non-debuggable builds.
		if (!AndroidEnv.isDebuggable(context)) {
			CrashHandler.getInstance().init(context);
		}
		Preferences pref = new Preferences(getApplicationContext());
		String allowPushNews = pref.getString(R.string.pref_key_allowPushNews, 
				getApplicationContext().getString(R.string.pref_defValue_allowPushNews));
		// The stored preference is a numeric string; "1" starts push, any other number turns push
		// messages off.
		int pushNews = Integer.valueOf(allowPushNews);
		if (pushNews == 1) {			
			startPushService();
		} else {
			PushServiceManager.getInstance().setAllowPushMsg(false, getApplicationContext());
		}

		this.genIMSICode();
		
		mLocationClient = new LocationClient(this.getApplicationContext());
		setLocationOption();
		MyLocationListenner myListener = new MyLocationListenner();
        mLocationClient.registerLocationListener(myListener);
        clearLoginInfo();
        
        // CustomExceptionHandler captures whatever default handler exists at construction, so
        // creating it last lets it chain to any handler set earlier in onCreate.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler()); 
	}
	
	/**
	 * Runs the reset on the first use or when the installed versionCode is higher than the one
	 * Preferences reports; the clearing runs on a new background thread, so onCreate returns
	 * before it finishes.
	 */
	private void clearLoginInfo(){
		PackageManager packageManager = getPackageManager();  
		PackageInfo packInfo = null;
		int preVersionCode = Preferences.getVersionCode(AppApplication.this);
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Stores the installed versionCode in the field for later comparison.
		versionCode = packInfo.versionCode;
		final Preferences pref = new Preferences(AppApplication.getAppContext());	
		if(pref.getBoolean("is_first_use",true)||versionCode>preVersionCode){
			Thread task = new Thread(new Runnable() {
				public void run() {
					Log.d("AppApplication", "clearAllUserInfo()");
					UserPassUtils.getInstance().clearAllUserInfo();
					DataCache.clear();
					DataCache.clearRefreshTimeShareKey();
					DefaultShared.putLong("share_key_954r,1003r", 0);
					// The first-use flag is cleared only after all the caches have been wiped,
					// inside the same background task.
					pref.putBoolean("is_first_use",false);
				}
			});  
			task.start(); 
		}
	}
	
	/**
	 * Registers with the push service, subscribes the news listener to a single empty-string
	 * topic, optionally subscribes the bottle topic, sets the online listener and, when a
	 * non-empty access token is stored, subscribes the reply listener to the stored user id.
	 */
	public void startPushService() {
		Log.d(TAG, "register push service");

		PushServiceManager.getInstance().registerApp(getApplicationContext());
        
        // subscribe news
        List<String> topicList = new ArrayList<String>();
        topicList.add("");
        PushServiceManager.getInstance().actionSubscribeTopics(topicList, mPushListener);
        
        Preferences pref = new Preferences(context);
		String allowPushBottle = pref.getString(R.string.pref_key_allowPushBottle, 
				this.getString(R.string.pref_defValue_allowPushBottle));
		// Same "1"-means-on rule as the news push preference; only then is the device-specific
		// bottle topic subscribed and the status reported with value 1.
		int pushBottle = Integer.valueOf(allowPushBottle);
		if (pushBottle == 1) {
			// subscribe pushService
	        String bottleTopic = "bottle/" + 
	        		PushServiceManager.getInstance().getDeviceId(getApplicationContext());
	        PushServiceManager.getInstance().actionSubscribeTopic(bottleTopic, mBottleListener);			
			// 公开状态上报服务器
			ClientUpateUserStatus.getInstence().clientUpateUserStatus(null, 1);	
		}
		PushServiceManager.getInstance().setUserOnlineListener(onlineListener);
		String accessToken = DefaultShared.getString("UP_ACCESSTOKEN", null);
		if(accessToken != null && accessToken.length() > 0) {
			String replyTopic = DefaultShared.getString("UP_USER_ID", null);
			Log.d(TAG, "replyTopic --> " + replyTopic);
			PushServiceManager.getInstance().actionSubscribeTopic(replyTopic, mReplyListener);
		}
	}
	
	/**
	 * Before submitting, passes the commit-time key and 1800000 ms (30 minutes) to
	 * UpdateUtil.isNeedToUpdate; the key's timestamp is rewritten only when the server answers
	 * with success, so a failed submit keeps the previous time.
	 */
	public PushServiceManager.UserOnlineListener onlineListener = new PushServiceManager.UserOnlineListener() {
		@Override
		public void onUserOnline() {
			Log.d(TAG, "onUserOnline  is online:"+PushServiceManager.getInstance().isUserOnline());
			if (UpdateUtil.isNeedToUpdate("key_online_user_commit_time", 1800000L)) {
				SubmitOnlineUser.getInstance().submitOnlineUser(new ClientGetChannelListListener() {
		    		@Override
		    		public void onGetNewsListResponse(
		    				JsonObject jsonObj, NewsAppClient.Client_Error client_error) {
		    			if(client_error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS) {
		    				DefaultShared.putLong("key_online_user_commit_time", System.currentTimeMillis());
		    			}
		    		}
				});
			}
		}
	};
	
	/**
	 * Expects a JSON object whose pushContent holds the comment fields and a nested parent object;
	 * each listed key must be present, and as there is no try/catch here a missing key or bad JSON
	 * propagates to the caller of onPushResponse.
	 */
	public void handleReplyNews(String data) {
		Log.d(TAG, "mReplyListener ---> " + data);
		if (data != null && data.length() > 0) {
			JsonObject jsonObj = new JsonParser().parse(data).getAsJsonObject();
			JsonObject contentObj = jsonObj.get("pushContent").getAsJsonObject();
			Log.d(TAG, "handleReplyNews --> contentObj : " + contentObj.toString());
			ArticleCommentEntity entity = new ArticleCommentEntity();
			entity.reviewContent = contentObj.get("reviewContent").getAsString();
			entity.contentTitle = contentObj.get("contentTitle").getAsString();
			entity.contentUrl = contentObj.get("contentUrl").getAsString();
			entity.createTime = contentObj.get("createTime").getAsString();
			entity.reviewId = contentObj.get("reviewId").getAsString();
			entity.againstNum = contentObj.get("againstNum").getAsString();
			entity.supportNum = contentObj.get("supportNum").getAsString();
			entity.userLocation = contentObj.get("userLocation").getAsString();
			entity.userIconUrl = contentObj.get("userIconUrl").getAsString();
			entity.userNickName = contentObj.get("userNickName").getAsString();
			// New replies are stored with isRead 0, marking them unread.
			entity.isRead = 0;
			JsonObject parentObj = contentObj.get("parent").getAsJsonObject();
			entity.parentReviewContent = parentObj.get("reviewContent").getAsString();
			entity.parentReviewId = parentObj.get("reviewId").getAsString();
			entity.parentUserNickName = parentObj.get("userNickName").getAsString();
			boolean isInsertSuccess = ReplyMeListEntityDAO.getInstance().InsertReplyMeListEntity(entity);
			Log.d(TAG, "isInsertSuccess : " + isInsertSuccess);
		}	
	}

    public PushServiceManager.PushListener mReplyListener = new PushServiceManager.PushListener() {
        @Override
        public void onPushResponse(String data) {
        	handleReplyNews(data);
        }
    };
    
    /**
     * Expired when the elapsed time reaches expireTime, inclusive: createTime 1000, expireTime 500
     * and now 1500 gives 500 >= 500, so the bottle is expired.
     */
    public static boolean bottleIsExpire(long createTime, long expireTime) {
		long currtTime = System.currentTimeMillis();
		return (currtTime - createTime) >= expireTime;
    }
    
	/**
	 * Parses a bottle push, drops expired ones, and then either opens the arrival screen
	 * (foreground) or updates a shared counter and posts a notification (background); any
	 * exception, including bad JSON, is caught and only printed.
	 */
	public void handlerBottle(String data) {
		try {
			PushBottleEntity entity = JsonUtil.fromJsonString(data, PushBottleEntity.class);
			// 如果已经过期，不进行处理
			if (bottleIsExpire(entity.createTime, entity.expireTime)) {
				return;
			}
			// The counter lives in a SharedPreferences file opened through the app's own package
			// context with MODE_MULTI_PROCESS, so other processes reading the same file see the
			// count.
			Context context = createPackageContext(
					"com.cn21.android.news", Context.CONTEXT_IGNORE_SECURITY);
			SharedPreferences sp = context.getSharedPreferences("push_bottle_num",
					Context.MODE_MULTI_PROCESS);
			if (AndroidEnv.isAppOnForeground(AppApplication.context)) {
				// The arrival time goes into the in-memory one-shot map for the activity launched
				// next to collect.
				setInternalActivityParam("bottleArrivedTime", System.currentTimeMillis());
				createFloatBottle(entity);
			} else {
				int bottleId = DefaultShared.getInt("bottleId", 0);
				// A different bottle id cancels the notification posted for the previously stored
				// id before the new one is shown.
				if (entity.bottleId != bottleId) {
		            NotificationManager notis = (NotificationManager) AppApplication.this.getSystemService(Context.NOTIFICATION_SERVICE);
		            notis.cancel(bottleId);
		        }
				int bottleNum = sp.getInt("key_notify_bottle_num", 0);
				Log.d(TAG, "bottleNum : " + bottleNum);
				bottleNum++;
			    // commit writes synchronously, so the incremented count is on disk before the
			    // notification is built.
			    sp.edit().putInt("key_notify_bottle_num", bottleNum).commit();
				notifyBottleArrived(entity, bottleNum);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void createFloatBottle(PushBottleEntity entity) {
    	Intent intent = new Intent(context, BottleArrivedActivity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("PushBottleEntity", entity);
		AppApplication.this.startActivity(intent);		
	}
	
	/**
	 * A count of exactly 1 opens the detail screen for this bottle with its ids and times; a count
	 * of 2 or more opens the bottle list instead, e.g. the third queued bottle leads to
	 * DriftBottleActivity.
	 */
	private void notifyBottleArrived(PushBottleEntity entity, int bottleNum) {
		Intent intent = null;
		if (bottleNum == 1) {
			intent = new Intent(context, BottleInfoActivity.class);
			intent.putExtra("bottleId", entity.bottleId);
			intent.putExtra("relayId", entity.relayId);
			intent.putExtra("createTime", entity.createTime);
			intent.putExtra("expireTime", entity.expireTime);
			intent.putExtra("bottleArrivedTime", System.currentTimeMillis());
		} else {
			intent = new Intent(context, DriftBottleActivity.class);
		}
		
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		String title = "远方漂来了" + bottleNum + "个漂流瓶"; 
		Notification notification = new Notification(R.drawable.icon, title, System.currentTimeMillis());
		setNotifyParams(notification);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, "", contentIntent);
		// The bottle id is used as the notification id, and storing it afterwards lets
		// handlerBottle cancel this notification when a bottle with another id arrives.
		manager.notify(entity.bottleId, notification);
        
        // 放入最新的bottleId
        DefaultShared.putInt("bottleId", entity.bottleId);
	}
	
	// 处理推送的原始消息内容
	public PushServiceManager.PushListener mBottleListener = new PushServiceManager.PushListener() {
	    @Override
	    public void onPushResponse(String data) {
	        Log.d(TAG, "mBottleListener--->" + data);
	        handlerBottle(data);
	    }
	};
	
	// 处理推送的原始消息内容
    public PushServiceManager.PushListener mPushListener = new PushServiceManager.PushListener() {
		@Override
		public void onPushResponse(String data) {
		    Log.d(TAG, "mPushListener > data : " + data);
			handlePushNews(data);
		}
	};
	
	/**
	 * A pushType of "one" selects the single-article path; any other value, including a
	 * missing-field error caught below, is handled as a list or just logged.
	 */
	public void handlePushNews(String msgContent) {
		Log.d(TAG, "handlePushNews > msgContent : " + msgContent);
		JsonObject jsonObj = null;
		try {
			jsonObj = new JsonParser().parse(msgContent).getAsJsonObject();
			String pushType = jsonObj.get("pushType").getAsString();
			
			if("one".equals(pushType)){
				handleOnePushNews(jsonObj);
			}else{
				handleNewsList(jsonObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts every row of pushContent and posts one notification only when at least one insert
	 * succeeded; a failed row parse throws up to handlePushNews, which logs it.
	 */
	private void handleNewsList(JsonObject jsonObj){
		Log.d(TAG, "handleNewsList");
		JsonArray rows = jsonObj.get("pushContent").getAsJsonArray();
		if (rows != null && rows.size() > 0) {
			Date editorPublishTime = new Date();
			List<PublishListEntity> entities = new ArrayList<PublishListEntity>();
			
			final Preferences pref = new Preferences(context);
			// The version string of row 0 is saved before any insert, so it is updated even if no
			// row ends up inserted.
			pref.putString(context.getString(R.string.url_param_name_version), rows.get(0).getAsJsonObject().get("version").getAsString());
			pref.putBoolean("PUBLISH_NEW", true);
			String summary = "";
			for (int i = 0; i < rows.size(); i++) {
				JsonObject row = rows.get(i).getAsJsonObject();
				PublishListEntity entity = new PublishListEntity();
				entity.articleId = row.get("articleId").getAsString();
				entity.articleUrl = row.get("articleUrl").getAsString();
				entity.thumbImgUrl= row.get("thumbImgUrl").getAsString();
				entity.title = row.get("title").getAsString();
				entity.version= row.get("version").getAsString();
				
				// The summary always comes from row 0, while the notification title below comes
				// from the first entity whose insert succeeded.
				if (i == 0)
					summary = row.get("summary").getAsString();
				
				if (PublishListEntityDAO.getInstance().InsertPublishListEntity(entity))
					entities.add(entity);
			}
			
			if (entities.size() > 0) {
		    	Intent intent = new Intent(context, PublishListActivity.class);
		    	intent.putExtra("APP_START_TIME", "APP_START_TIME");
		        intent.setAction(Intent.ACTION_VIEW);
		        
				NotificationManager manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				String title = entities.get(0).title;
						
				Notification notification = new Notification(R.drawable.icon,
						title, System.currentTimeMillis());
				setNotifyParams(notification);
				PendingIntent contentIntent = PendingIntent.getActivity(
						context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(context, title, summary,
						contentIntent);
				// Fixed notification id 1, so a newer list push replaces the previous list
				// notification rather than stacking.
				manager.notify(1, notification);				
			}			
		}	
	}
	
	/**
	 * Handles only row 0 of pushContent and always posts a notification, whether or not the DAO
	 * insert returned true.
	 */
	private void handleOnePushNews(JsonObject jsonObj){
		Log.d(TAG, "handleOnePushNews");
		try {
			JsonArray rows = jsonObj.get("pushContent").getAsJsonArray();
			if (rows != null && rows.size() > 0) {
				final Preferences pref = new Preferences(context);
				pref.putBoolean("PUBLISH_NEW", true);
				PublishListEntity entity = new PublishListEntity();
				JsonObject row = rows.get(0).getAsJsonObject();
				entity.articleUrl = row.get("articleUrl").getAsString();
				String editorPublishTimeStr = row.get("modifyTime").getAsString();
				// Spaces in the stored publishTime become "%20" (e.g. "a b" becomes "a%20b"),
				// while the bundle below gets the raw string.
				entity.publishTime = editorPublishTimeStr.replace(" ", "%20");
				entity.title = row.get("title").getAsString();
				entity.version = row.get("version").getAsString();
				entity.articleId = row.get("articleId").getAsString();
				entity.thumbImgUrl= row.get("thumbImgUrl").getAsString();

				PublishListEntityDAO.getInstance().InsertPublishListEntity(entity);
				
		    	Intent intent = new Intent(context, NewsArticleActivity.class);
		    	Bundle bundle = new Bundle();
		    	bundle.putString("articleUrl", entity.articleUrl);
		    	bundle.putString("title", entity.title);
		    	bundle.putString("EDITOR_PUSH_NEWS", "EDITOR_PUSH_NEWS");
		    	bundle.putString("publishTime", editorPublishTimeStr);
		    	bundle.putString("actionCode", "read_push");
		    	intent.putExtra("bundle", bundle);
		        intent.setAction(Intent.ACTION_VIEW);
		        
				NotificationManager manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				String title = entity.title;
				String summary = row.get("summary").getAsString();
						
				Notification notification = new Notification(R.drawable.icon,
						title, System.currentTimeMillis());
				setNotifyParams(notification);
				PendingIntent contentIntent = PendingIntent.getActivity(
						context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(context, title, summary,
						contentIntent);
				// Id 2 keeps the single-article notification separate from the list notification
				// (id 1); a later single push replaces this one.
				manager.notify(2, notification);				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	
	/**
	 * Assigning FLAG_AUTO_CANCEL replaces any existing flags; sound is added only when news sound
	 * is "1" and either the night setting is "0" or the current local time is before the start
	 * time and also after the end time.
	 */
	private void setNotifyParams(Notification notification) {
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Preferences pref = new Preferences(getAppContext());
		String allowNewsSound = pref.getString(R.string.pref_key_allowPushNewsSound, 
				context.getString(R.string.pref_defValue_allowPushNewsSound));
		int newsSound = Integer.valueOf(allowNewsSound);
		if (newsSound == 1) {
			String allowNightPush = pref.getString(R.string.pref_key_allowNightPushNews, 
					context.getString(R.string.pref_defValue_allowNightPushNews));
			int nightPush = Integer.valueOf(allowNightPush);
			
			// Start and end times come from string resources in "H:M" form; each must split on ":"
			// into two numeric tokens or Integer.valueOf/nextToken will throw.
			String startTime = context.getString(R.string.pref_defValue_allowNightPushNewsStartTime);
			StringTokenizer st = new StringTokenizer(startTime, ":");
			int startH = Integer.valueOf(st.nextToken());
			int startM = Integer.valueOf(st.nextToken());
			
			String endTime = context.getString(R.string.pref_defValue_allowNightPushNewsEndTime);
			st = new StringTokenizer(endTime, ":");
			int endH = Integer.valueOf(st.nextToken());
			int endM = Integer.valueOf(st.nextToken());
			
			Date date = new Date();
			int hour = date.getHours();
			int min = date.getMinutes();
			
			// 夜间免打扰时，只在开始时间之前且结束时间之后响铃
			if ((nightPush == 0) ||
				  (nightPush == 1 &&
				    (hour < startH || (hour == startH && min < startM)) &&
				    (hour > endH || (hour == endH && min > endM))
				  )
				 ) { 
				notification.defaults |= Notification.DEFAULT_SOUND;
			}				
		}
	}
	

	private int versionCode = 0;
	@Override
	public void onTerminate() {
		Log.d("AppApplication", "onTerminate!!!");
		isAppRunning = false;
	}

	/**
	 * Reuses the saved identifier unless the type is empty, the code is shorter than 10 characters
	 * or ends with ten zeros; then it falls back from subscriber id to device id to a random code,
	 * checking each the same way, and saves the type and code.
	 */
	private void genIMSICode(){//分阶段生成IMSI号码
	    SettingManager mSettingMgr = new SettingManager(this);
	    mSite = mSettingMgr.getParam("site_default", "");
	    mUserId = mSettingMgr.getParam("user", "");
	    String code_type = mSettingMgr.getParam("code_type", "");
	    mIMSI = mSettingMgr.getParam("imsi", "");
	    if(code_type.length() == 0 || mIMSI.length() <10 || mIMSI.endsWith("0000000000")){
	        code_type = "imsi";
    	    TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	    mIMSI = telManager.getSubscriberId();
    	    if(mIMSI == null  || mIMSI.length() < 10 || mIMSI.endsWith("0000000000")){
    	        code_type = "imei";
    	        mIMSI = telManager.getDeviceId();
    	    	if (mIMSI == null  || mIMSI.length() < 10 || mIMSI.endsWith("0000000000")) {
					code_type = "rn";
					mIMSI = WeiboHelper.getRandomCode();
				}
    	    }
    	    
    	    // Saved before the hex conversion below, so the stored value is the raw string and the
    	    // conversion repeats on every start.
    	    mSettingMgr.saveParam("code_type", code_type);
    	    mSettingMgr.saveParam("imsi", mIMSI);
	    }
	    
	    // Only uppercase A–F triggers base-16 parsing, e.g. "1A" becomes "26"; lowercase hex is
	    // left as is, and a value too large for a long throws, is caught, and stays unchanged.
	    if(mIMSI.contains("A") || mIMSI.contains("B") ||
	       mIMSI.contains("C") || mIMSI.contains("D") ||
	       mIMSI.contains("E") || mIMSI.contains("F")){
	        try{
	            mIMSI = Long.valueOf(mIMSI, 16).toString();
	        } catch(Exception e){
	            e.printStackTrace();
	        }
	    }
	    
        Log.i(TAG, "codeType:" + code_type + ", code:" + mIMSI);
	}
	
	private String   mIMSI;   //用户手机IMSI号
	private String    mSite;
	private String    mUserId;
	
	public void setIMSI( String imsi ){
	    mIMSI = imsi;
	}
	
	public String getIMSI(){
	    return mIMSI;
	}
	
	public void setSite(String site){
		this.mSite = site;
	}
	
	public String getSite(){
		return mSite;
	}
	
	public void setUserId(String userid){
		this.mUserId = userid;
	}
	
	public String getUserId_2(){
		return mUserId;
	}
	/**
	 * Shows the "no upgrade" toast using the static context, so it needs onCreate to have run.
	 */
	public static void showTost()
	{
		Log.d("AppUpgradde", "AppApplication showTost: "+context.getString(R.string.download_notify_text_no_upgrade));
		ToastUtil.showShortToast(context, context.getString(R.string.download_notify_text_no_upgrade));
	}
	
	public static void showTost(String pText)
	{
		ToastUtil.showShortToast(context, pText);
	}

	public class MyLocationListenner implements BDLocationListener {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location only shows a toast; nothing in Preferences changes.
			if (location == null){
				ToastUtil.showShortToast(AppApplication.context, "定位失败，请确认手机信号正常并点击重新加载。");
			} else {
				// Province, city and both coordinates are written before the "LOCATION_COMPLETE"
				// broadcast, so receivers can read them from Preferences when it arrives.
				Preferences pref = new Preferences(AppApplication.context);
				pref.putString(AppApplication.context.getString(R.string.url_param_name_province), location.getProvince());
				pref.putString(AppApplication.context.getString(R.string.url_param_name_city), location.getCity());

				pref.putString(AppApplication.context.getString(R.string.url_param_name_longitude), String.valueOf(location.getLongitude()));
				pref.putString(AppApplication.context.getString(R.string.url_param_name_latitude), String.valueOf(location.getLatitude()));

				Intent broadcastIntent = new Intent(
						"LOCATION_COMPLETE");
				sendBroadcast(broadcastIntent);				
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation == null) {
				return;
			}
			StringBuffer sb = new StringBuffer(256);
			sb.append("Poi time : ");
			sb.append(poiLocation.getTime());
			sb.append("\nerror code : ");
			sb.append(poiLocation.getLocType());
			sb.append("\nlatitude : ");
			sb.append(poiLocation.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(poiLocation.getLongitude());
			sb.append("\nradius : ");
			sb.append(poiLocation.getRadius());
			if (poiLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
				sb.append("\naddr : ");
				sb.append(poiLocation.getAddrStr());
			}
			if (poiLocation.hasPoi()) {
				sb.append("\nPoi:");
				sb.append(poiLocation.getPoi());
			} else {
				sb.append("noPoi information");
			}
		}
	}
	
	/**
	 * Configures network-first positioning with GPS off and full address data; it must run after
	 * mLocationClient is created in onCreate.
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);// 是否打开GPS
		option.setCoorType("bd09ll");// 设置返回值的坐标类型。
		option.setAddrType("all");// 设置地址信息，仅设置为“all”时有地址信息，否则无地址信息
		option.setScanSpan(0);
		option.setPriority(LocationClientOption.NetWorkFirst);// 设置定位优先级
		mLocationClient.setLocOption(option);
	}
	
	/**
	 * One-shot handoff store for values passed to activities; entries stay until received or the
	 * map is cleared.
	 */
	private HashMap<String, Object> mActivityParamsMap = new HashMap<String, Object>();
	
	public void setInternalActivityParam(String paramName, Object object) {
		mActivityParamsMap.put(paramName, object);
	}
	
	/**
	 * remove returns the value and deletes it, so a second call for the same name returns null.
	 */
	public Object receiveInternalActivityParam(String paramName) {
		return mActivityParamsMap.remove(paramName);
	}
	
	public void cleanParamMap() {
		mActivityParamsMap.clear();
	}
	
	/**
	 * Logs the full stack trace under the "error" tag and then hands the exception to the handler
	 * that was the default when this object was built.
	 */
	static class CustomExceptionHandler implements Thread.UncaughtExceptionHandler { 
		  private Thread.UncaughtExceptionHandler defaultUEH; 

		  public CustomExceptionHandler() { 
		    this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler(); 
		  } 

		  @Override
		  public void uncaughtException(Thread t, Throwable e) { 
		    // The trace is rendered into a StringWriter so it can be logged as a single string.
		    final Writer result = new StringWriter(); 
		    final PrintWriter printWriter = new PrintWriter(result); 
		    e.printStackTrace(printWriter); 
		    String stacktrace = result.toString(); 
		    printWriter.close(); 


		    Log.e("error", ""+stacktrace); 
		    
		    defaultUEH.uncaughtException(t, e); 
		  } 
		}


	
}
