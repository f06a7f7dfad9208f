/*
 * Keeps one MQTT connection alive for client apps that bind through IPushService, and forwards
 * pushed messages to their registered callbacks. A bind or start intent leads to start(), which
 * either fetches broker settings over HTTP through mListener or calls connect() directly. On
 * success, connectMqttInitTopic() subscribes the device topic plus every recorded topic, and
 * notifyConneced() tells the callbacks. Reconnection comes from a repeating keep-alive alarm, from
 * network-restored broadcasts and from connect failures, all funnelling into start(), which a
 * retry counter and the isConnecting flag hold back. subedTopicSet and the static appkeySet record
 * what clients asked for, so a fresh connection can resubscribe.
 */
package com.cn21.push;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.cn21.entity.MqttInfoEntity;
import com.cn21.httpapi.ClientGetListListener;
import com.cn21.httpapi.ClientUtil;
import com.cn21.httpapi.PushAppClient;
import com.cn21.receiver.ConnectionChangeReceiver;
import com.cn21.utils.AndroidEnv;
import com.cn21.android.news.utils.ManifestMetaData;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.Preferences;
import com.cn21.utils.XXTea;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

public class PushService extends Service {

	public static final String TAG = "PushService";
	
	/**
	 * Only used as the prefix of the intent action strings below; the client id sent to the broker
	 * is DEVICE_ID.
	 */
	public static String MQTT_CLIENT_ID = "cn21Push";
	/** 开始服务 */
	public static final String ACTION_START = MQTT_CLIENT_ID + ".START";
	/** Service绑定操作 */
	public static final String ACTION_BIND = MQTT_CLIENT_ID + ".BIND";
	/** 停止服务 */
	public static final String ACTION_STOP = MQTT_CLIENT_ID + ".STOP";
	/** 订阅主题 */
	public static final String ACTION_SUBSCRIBE_TOPIC = MQTT_CLIENT_ID + ".TOPIC";

	public static final String ACTION_UNSUBSCRIBE_TOPIC = MQTT_CLIENT_ID + ".DISSUB_TOPIC";
	/** 心跳检测 */
	public static final String ACTION_KEEPALIVE = MQTT_CLIENT_ID + ".KEEP_ALIVE";
	
	/** 当前最大的重连次数 3次 */
	private int CONNECT_MAX_TIME = 3;
	/** 当前重连次数	0次 */
	private int CONNECT_MQTT_TIME = 0;
	/** 收到发给本机ID的短消息后，向该主题回复本机ID */
	private static final String PUBLISH_RECEIVED_HEART_BEAT_TOPIC = "-1";
	/** 收到新消息后，向该主题回复 "消息ID,本机ID" */
	private static final String PUBLISH_RECEIVED_MSG_TOPIC = "1";
	
	private static final String KEEP_ALIVE_TOPIC = "0";
	/** 300秒进行一次心跳重连操作	 */
	private static final long KEEP_ALIVE_INTERVAL = 1000 * 60 * 5;
	/** 小于该时间 则无需再进行mqtt服务器配置的获取 */
	private static final long INTERVAL = 1000 * 60 * 60;
	/** 获取MqttInfo的时间缓存key */
	private static final String KEY_GET_MQTT_INFO = "key_get_mqtt_info";
	/** 是否正在连接 */
	private boolean isConnecting = false;
	/** 用来存放客户端（手机）的别名 */
	public static String DEVICE_ID;
	
	private NotificationManager mNotificationManager;
	/** 已经注册的app Key.所有APPKey */
	private static HashSet<String> appkeySet = new HashSet<String>();
	/** 已经注册的TOPIC。用来在重连时使用(统一为 '/APPKEY/')。
	 * 每次订阅或者取消订阅时做相应的增加或删除操作*/
	private HashSet<String> subedTopicSet = new HashSet<String>();
	
	// Mqtt Broker
	public String SERVER_URI = "";
	
	// 当前的连接对象
	private MqttAsyncClient mqttAsyncClient = null;

	private String USER_NAME = null;
	private String USER_PWD = "";
	
	/**
	 * Created while the service object is constructed on the main thread, so posted retries run on
	 * the main looper.
	 */
	private Handler mHandler = new Handler();
	private Preferences pref = null;
	
	/** 网络状态变化监听。网络恢复后重置重连次数并重新连接。 */
	private ConnectionChangeReceiver mConnectivityChanged = new ConnectionChangeReceiver(this) {
		@Override
		protected void onNetDisconnected(NetworkInfo info) {
			log("onNetDisconnected()");
		}
		@Override
		protected void onNetConnected(NetworkInfo info) {
			log("onNetConnected()--网络类型："+info.getType());
			// Resetting the counter lets a restored network get a full new round of attempts even
			// after the retry limit stopped the client.
			CONNECT_MQTT_TIME = 0;
			start();
		}
	};
	
	private ClientGetListListener mListener = new ClientGetListListener() {
		@Override
		public void onGetNewsListResponse(String jsonObjstr, PushAppClient.Client_Error error) {
			log("onGetNewsListResponse()  ---> get mqtt info --->" + error + " jsonObjstr-->" + jsonObjstr);
			// Any missing JSON field makes getString throw, so info becomes null and the attempt
			// counts as failed.
			if (PushAppClient.Client_Error.CLIENT_ERROR_SUCCESS == error && jsonObjstr != null) {
				MqttInfoEntity info = new MqttInfoEntity();
				try {
					JSONObject jsonObj = new JSONObject(jsonObjstr);
					info.host = jsonObj.getString("host");
					info.password = jsonObj.getString("password");
					info.port = jsonObj.getString("port");
					info.protocol = jsonObj.getString("protocol");
					info.userName = jsonObj.getString("userName");
				} catch (Exception e) {
					e.printStackTrace();
					info = null;
				}
				if (info != null) {
					SERVER_URI = info.protocol + "://" + info.host + ":" + info.port;
					USER_NAME = info.userName;
					USER_PWD = XXTea.decrypt(info.password, ManifestMetaData.getString(getApplicationContext(), "21cn_secretkey"));
					
					log("userName-->" + USER_NAME + ";  serverUrl-->" + SERVER_URI);
					// Stores the fetch time that isNeedToUpdate() compares against, so start()
					// reuses these settings for an hour.
					pref.putLong(KEY_GET_MQTT_INFO, System.currentTimeMillis());
					connect();
				} else isConnecting = false;
			} else isConnecting = false;
			
			// Also true when connect() caught an MqttException and cleared the flag, so that
			// failure retries through start() after 30 seconds too.
			if (!isConnecting) { //无法获取MQTT信息时候，延迟一段时间进行重试
				mHandler.postDelayed(new Runnable() {
					public void run() {
						start();
					}
				}, 1000 * 30);
			}
		}
	};
	
	private final IBinder mLocalBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		PushService getService() {
			// 返回当前Service实例
			return PushService.this;
		}
	}
	
	/**
	 * Holds the remote callbacks of bound apps; handlePushMsg() and notifyConneced() iterate it
	 * with beginBroadcast()/finishBroadcast().
	 */
	private final CusRemoteCallbackList<IPushServiceCallback> mCallbacks = new CusRemoteCallbackList<IPushServiceCallback>();
	
	/**
	 * RemoteCallbackList calls onCallbackDied when the process hosting a callback dies; the super
	 * call keeps the base behaviour, and this subclass only adds logging.
	 */
	private class CusRemoteCallbackList<E extends IInterface> extends RemoteCallbackList<E> {
		@Override
		public void onCallbackDied(E callback) {
			super.onCallbackDied(callback);
			log("CusRemoteCallbackList onCallbackDied --" + callback.toString());
		}

		@Override
		public void onCallbackDied(E callback, Object cookie) {
			super.onCallbackDied(callback, cookie);
			log("onCallbackDied (callback, cookie)  --" + callback.toString());
		}
	}
	
	private IPushService.Stub mBinder = new IPushService.Stub() {
		@Override
		public void registerCallback(Bundle mBundle, IPushServiceCallback cb)
				throws RemoteException {
			log("registerCallback()");
			// A null callback still lets the bundle's app key be registered below.
			if (cb != null) {
				boolean isRegistered = mCallbacks.register(cb);
				log("registerCallback isRegistered:" + isRegistered + ";" + cb.toString());
			}
			if (mBundle != null) {
				String appkey = mBundle.getString("APP_KEY");
				log("registered appkey:" + appkey);
				if (!appkeySet.contains(appkey)) {
					appkeySet.add(appkey);
				}
				// 订阅 "/APPKEY/DEVICE_ID" 和 "/APPKEY"
				synchronized (PushService.this) {
					// Locks on the service, the same monitor the synchronized methods use, so the
					// set isn't changed while connectMqttInitTopic() copies it.
					subedTopicSet.add("/" + appkey + "/" + DEVICE_ID);
					subedTopicSet.add("/" + appkey);
				}
				// If the client is already connected, start() returns early, so these two topics
				// are subscribed at the next connection rather than now.
				start();
			}
		}

		@Override
		public void unregisterCallback(Bundle mBundle, IPushServiceCallback cb)
				throws RemoteException {
			log("unregisterCallback()");
			if (cb != null) {
				boolean isUnregistered = mCallbacks.unregister(cb);
				log("unregisterCallback isUnregistered:" + isUnregistered);
			}
			if (mBundle != null) {
				String appkey = mBundle.getString("APP_KEY");
				log("unregistered appkey:" + appkey);
				// 删除该APPkey
				appkeySet.remove(appkey);
				// With no app key left, the connection, the keep-alive alarm and the service
				// itself are all stopped; otherwise only this key's topics are dropped.
				if (appkeySet.size() == 0) {
					stop(); // 停止服务
					// 停止心跳
					PushService.this.stopKeepAlives();
					// 停止服务 【==客户端手动终止服务==】
					PushService.this.stopSelf();
				} else {
					// 真对当前APPKEY取消所有订阅的TOPIC
					unSubscribedTopicsByAppkey(appkey);
				}
			}
		}

		@Override
		public void subscribeTopic(List<String> topics, String appkey) throws RemoteException {
			log("subscribeTopic:" + appkey);
			scribeTopics(topics, appkey);
		}

		@Override
		public void unSubscribeTopic(List<String> topics, String appkey) throws RemoteException {
			log("unSubscribeTopic:" + appkey);
			unScribeTopics(topics, appkey);
		}

		@Override
		public boolean isMqttOnline() throws RemoteException {
			if (mqttAsyncClient != null && mqttAsyncClient.isConnected()) {
				return true;
			}
			return false;
		}
	};
	
	/*
	 * Called when the OS creates this service.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		log("onCreate()");
		PushAppClient.getInstance().init(getApplicationContext());
        // 用来在需要时产生Notification
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // 注册Receiver来获取网络连接状态的变化
        registerReceiver(mConnectivityChanged, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        pref = new Preferences(this);
        DEVICE_ID = ClientUtil.getDeviceIdCode(this);
	}

	@Override
	public void onDestroy() {
		log("onDestroy()");
		
		if(mqttAsyncClient != null && mqttAsyncClient.isConnected()){
			stop(); // 销毁前 停止服务
		}
		mCallbacks.kill();

		super.onDestroy();
		
		unregisterReceiver(mConnectivityChanged);
	}

	/*
	 * START_STICKY: 如果service进程被kill掉，保留service的状态为开始状态，但不保留递送的intent对象。
	 * 随后系统会尝试重新创建service，由于服务状态为开始状态，所以创建服务后一定会调用onStartCommand(Intent,int,int)方法。
	 * 如果在此期间没有任何启动命令被传递到service，那么参数Intent将为null。
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		log("onStartCommand() -- > Service started with intent=" + intent);

		// A restart by the system after the process was killed delivers a null intent (see
		// START_STICKY above), and the service then stops itself instead of reconnecting.
		if(intent != null){
			handleAction(intent);
		}else{
			// 服务被系统重建时Intent为NULL
			stopSelf();
		}

		return START_STICKY;
	}

	/**
	 * 处理不同的请求类型
	 * @param intent
	 */
	private void handleAction(Intent intent){
		// STOP tears down the client and cancels the alarm before stopSelf(), so a pending
		// keep-alive cannot start the service again.
		if (ACTION_STOP.equals(intent.getAction()) == true) {
			stop();
			stopKeepAlives();
			stopSelf();
		} else if (ACTION_BIND.equals(intent.getAction()) == true || ACTION_START.equals(intent.getAction()) == true) {
			start();
		} else if (ACTION_KEEPALIVE.equals(intent.getAction()) == true) {
			keepAlive();
		}
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		log("onTaskRemoved()  rootIntent :" + rootIntent + "; subedtopicsetSize:" + subedTopicSet.size() +  "; appkeySetSize:" + appkeySet.size());
	}
	
	/**
	 * start()不断被调用，来检查Mqtt Client是否Down掉，一旦Down掉，则重连。
	 */
	private synchronized void start() {
		log("start() ---> start mqtt server");
		
		// Order of checks: an existing live connection, no network, an attempt in flight, then the
		// retry limit. Only after all four are passed does the counter go up.
		if (mqttAsyncClient != null && mqttAsyncClient.isConnected()) {
			log("Attempt to start connection that is already active");
			return;
		}
		
		if (!NetworkUtil.isNetworkAvailable(this)) {
			log("network disconnection can't start mqtt server");
			return;
		}
		
		if (isConnecting) { //防止重复连接
			log("connecting please try later");
			return;
		}
		
		if (CONNECT_MQTT_TIME > CONNECT_MAX_TIME) {
			log("More than the largest number of reconnection");
			// Reaching the limit disconnects and resets the counter to 0, so the next start()
			// begins a new round.
			stop();
			return;
		}
		
		CONNECT_MQTT_TIME++;
		isConnecting = true;
		
		// Settings are fetched again when any of URI, user or password is empty, or when the last
		// successful fetch is more than INTERVAL (one hour) old.
		if (connectParamsIsEmpty() || isNeedToUpdate(KEY_GET_MQTT_INFO, INTERVAL)) {
			PushAppClient.getInstance().init(getApplicationContext());
			GetMqttInfo.getInstance().getMqttInfo(getApplicationContext(), mListener);
		} else {
			connect();
		}
		// 开启KeepAlive计划任务
		startKeepAlives();
	}

	/**
	 * 停止服务
	 * 终止Mqtt Client服务
	 */
	private synchronized void stop() {
		log("stop() --> stop mqtt server");
		
		CONNECT_MQTT_TIME = 0;
		
		// A client that exists but is not connected is left in place here; only the counter reset
		// above takes effect.
		if (mqttAsyncClient != null && !mqttAsyncClient.isConnected()) {
			log("Attempt to stop connection not active.");
			return;
		}
		
		if (mqttAsyncClient != null) {
			try {
				mqttAsyncClient.disconnect();
			} catch (MqttException e) {
				e.printStackTrace();
			}
			
			// 此时不能再使用当前的Mqtt Client，应该置空，在start()方法中进行重新创建
			mqttAsyncClient = null;
		}
	}

	/* 
	 * Connecting to the URL and adding callback for several topics.
	 */
	private synchronized void connect() {
		log("connect() --> Connecting...");

		try {
			// A fresh client with in-memory persistence is built on each connect, so nothing
			// queued survives a new client.
			final MemoryPersistence persistence = new MemoryPersistence();

			/* 使用将要连接的 URL以及SDK中生成的Client-id 初始化Mqtt Client */
			if(TextUtils.isEmpty(DEVICE_ID)){
				log("connect() --> DEVICE_ID is null");
				DEVICE_ID = ClientUtil.getDeviceIdCode(this);
			}
			
			mqttAsyncClient = new MqttAsyncClient(SERVER_URI,
					DEVICE_ID, persistence);
			final MqttConnectOptions connectOptions = new MqttConnectOptions();
			connectOptions.setUserName(USER_NAME);
			connectOptions.setPassword(USER_PWD.toCharArray());
			// 设置心跳后，需要对[心跳 检测数据]做出处理
			connectOptions.setKeepAliveInterval(300);

			connectOptions.setSocketFactory(MySocketFactoryStore.getSocketFactory(360000, SERVER_URI, connectOptions));
			log("connect() -->  getKeepAliveInterval--" + connectOptions.getKeepAliveInterval() + "s");

			/* 连接到 Mqtt 服务器 */
			mqttAsyncClient.connect(connectOptions, null, new IMqttActionListener() {
				@Override
				public void onFailure(IMqttToken token, Throwable exception) {
					isConnecting = false;
					log("connect onFailure");
					// A failed connect goes back through start(), which counts the attempt, so
					// repeated failures end at the retry limit.
					PushService.this.start();
				}

				@Override
				public void onSuccess(IMqttToken token) {
					log("connect onSuccess");
					isConnecting = false;
					// A successful connection resets the retry budget before resubscribing and
					// notifying the bound apps.
					CONNECT_MQTT_TIME = 0;
					connectMqttInitTopic();
					notifyConneced();
				}
			});
			
			/**
			 * 监听消息 -->Qos 0
			 */
			mqttAsyncClient.setCallback(new MqttCallback() {
				@Override
				public void connectionLost(Throwable cause) {
					// Only logs; reconnection then depends on the keep-alive alarm, a network
					// change or a new start request.
					log("connectionLost() -->  与服务器链接丢失---"+cause.toString()+"---Log--->\n"+Log.getStackTraceString(cause));
				}

				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {
					String msg = new String(message.getPayload(), "utf-8");
					log("messageArrived() -->topic--" + topic + "\n msg-->" + msg);
					// Payloads of three or more characters are treated as JSON push messages. A
					// shorter one on the device's own topic gets the device id published back on
					// the heartbeat reply topic.
					if(msg != null && msg.length() >= 3){
						handlePushMsg(topic, msg);
					} else if (("/" + DEVICE_ID).equals(topic)) {
						mqttAsyncClient.publish(PUBLISH_RECEIVED_HEART_BEAT_TOPIC, new MqttMessage(DEVICE_ID.getBytes()));
					}
				}

				@Override
				public void deliveryComplete(IMqttDeliveryToken token) {
					log("deliveryComplete() --> " + token.getMessageId());
				}
			});
		} catch (MqttException e) {
			isConnecting = false;
			e.printStackTrace();
			log(Log.getStackTraceString(e));
		}
	}
	
	/**
	 * 连接成功后订阅本机ID以及已记录的全部TOPIC；未连接时重新start()。
	 */
	private synchronized void connectMqttInitTopic(){
		// Can run from the connect success callback, so it rechecks the connection and falls back
		// to start() if it is no longer up.
		if (mqttAsyncClient == null || !mqttAsyncClient.isConnected()) {
			start();
			return;
		}
		try {
			ArrayList<String> topicList = new ArrayList<String>();
			// 添加上手机的唯一ID
			topicList.add("/" + DEVICE_ID);
			// 添加所有订阅的Topic。
			for(String stp : subedTopicSet){
				topicList.add(stp);
			}
			
			// A new int array is all zeros, so every topic is subscribed at QoS 0.
			int[] qos = new int[topicList.size()];
			String[] topicFilters = topicList.toArray(new String[]{});
			// Adds "/DEVICE_ID" to the recorded set as well, so it stays subscribed on later
			// reconnects.
			subedTopicSet.addAll(topicList);
			IMqttToken mqttToken = mqttAsyncClient.subscribe(topicFilters, qos);
			String[] subedTopics = mqttToken.getTopics();
			if (AndroidEnv.isDebuggable(this)) {
				for (String subedTopic : subedTopics) {
					log("subed topics -->" + subedTopic);
				}
			}
		} catch (MqttException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Schedule a repeating alarm that triggers keepAlive()
	 */
	private void startKeepAlives() {
		log("startKeepAlives()");

		// Cancelling first keeps a single repeating alarm, because start() calls this on every
		// attempt.
		stopKeepAlives();

		Intent i = new Intent();
		i.setClass(this, PushService.class);
		i.setAction(ACTION_KEEPALIVE);
		// Same class, action and request code 0 as in stopKeepAlives(), so both build a matching
		// PendingIntent and cancel() removes this alarm.
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		// RTC alarms do not wake a sleeping device; the first tick comes one interval from now,
		// then every 5 minutes.
		alarmMgr.setRepeating(AlarmManager.RTC,
				System.currentTimeMillis() + KEEP_ALIVE_INTERVAL, KEEP_ALIVE_INTERVAL, pi);
	}

	/*
	 * Cancel the keep-alive alarm
	 */
	private void stopKeepAlives() {
		log("stopKeepAlives()");

		Intent i = new Intent();
		i.setClass(this, PushService.class);
		i.setAction(ACTION_KEEPALIVE);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.cancel(pi);
	}

	/*
	 * If not connected, a reconnection will be started.
	 */
	private synchronized void keepAlive() {
		log("keepAlive...");

		// Each alarm tick only reconnects when the client is missing or down; a live connection is
		// left alone.
		if (mqttAsyncClient == null || !mqttAsyncClient.isConnected()) {
			log("keepAlive...  > start()");
			start(); // 进行当前的连接
		}
	}

	/*
	 * Checking if conntecting paramters is initialized.
	 */
	private boolean connectParamsIsEmpty() {
		// Empty strings count as missing, so the initial "" values of SERVER_URI and USER_PWD
		// force a settings fetch.
		return (TextUtils.isEmpty(SERVER_URI) || TextUtils.isEmpty(USER_NAME) || TextUtils
				.isEmpty(USER_PWD));
	}
	
	/**
	 * 处理Push 推送来的消息，分发到对应APPKEY的回调
	 * 
	 * @param topic
	 * @param msg
	 */
	private void handlePushMsg(String topic, String msg) {
		try {
			JSONObject jsonObject = new JSONObject(msg);
			int msgType = jsonObject.getInt("type");
			String msgContentStr=jsonObject.getString("content");
			String newMsgId = jsonObject.getString("id");
			/** 已处理过的消息不再分发 */
			if (!isNewPushMessage(topic, newMsgId)) {
				log("old push msg");
				return;
			}
			// 回复服务器已收到该消息
			String pubstr = newMsgId + "," + DEVICE_ID;
			// The receipt "id,DEVICE_ID" is published before the type check, so heartbeat messages
			// (type 0) are acknowledged too but reach no app.
			mqttAsyncClient.publish(PUBLISH_RECEIVED_MSG_TOPIC, new MqttMessage(pubstr.getBytes()));
			if(msgType == 0){ // 表示类型为心跳包
				return;
			}
			
			Bundle mBundle = new Bundle();
			mBundle.putString("EXTRA_DATA", msgContentStr);

			int callbacksNum = mCallbacks.beginBroadcast();
			boolean isCallbacked = false;
			for (int i = 0; i < callbacksNum; i++) {
				try {
					IPushServiceCallback callback = mCallbacks.getBroadcastItem(i);
					// One bundle is reused for every callback, so TOPIC and APP_KEY are
					// overwritten per item; the topic itself is also a key mapped to the message
					// id.
					mBundle.putString("TOPIC", topic);
					mBundle.putString("APP_KEY", callback.getAppkey());
					mBundle.putString(topic, newMsgId);
					
					// Matching is by substring: the first callback whose app key appears in the
					// topic gets the message, and a second match ends the loop.
					if (topic.contains(callback.getAppkey())) {
						if (isCallbacked) break; // 防止一个Topic同时存在多个下的异常情况
						isCallbacked = true;
						callback.response(mBundle);
						// 保存 到当前消息的MessageId 只在push相应的APPKEYCALLBACK后再保存
						pref.putString(topic, newMsgId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (isCallbacked == false) {
				log("SDK收到Msg ， 但分派到指定的App失败");
			}
			// Must pair with beginBroadcast(); each callback's own exceptions are caught inside
			// the loop so this is reached after it.
			mCallbacks.finishBroadcast();
		} catch (Exception e) {
			e.printStackTrace();
			log("handler push msg exception--"+msg);
		}
	}
	
	/**
	 * 根据对应的APPKEY在TOPIC中删除所有的订阅
	 * @param appkey
	 */
	private synchronized void unSubscribedTopicsByAppkey(String appkey) {
		log("unSubscribedTopicsByAppkey:" + appkey);

		ArrayList<String> list = new ArrayList<String>();
		// Selects every recorded topic that contains the app key text, so "/k" and "/k/DEVICE_ID"
		// from registration are both included.
		for (String topic : subedTopicSet) {
			if (topic.contains(appkey)) list.add(topic);
		}
		// 删除对应APPKEY订阅的全部TOPIC，供【断线重连】使用
		subedTopicSet.removeAll(list);
		
		if (mqttAsyncClient == null || !mqttAsyncClient.isConnected()) {
			return;
		}
		try {
			IMqttToken mqttToken = mqttAsyncClient.unsubscribe(list.toArray(new String[] {}));
			if(AndroidEnv.isDebuggable(this)){
				String[] subedTopics = mqttToken.getTopics();
				for (String subedTopic : subedTopics) {
					log("subed topics -->" + subedTopic);
				}
			}
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}
	
	private synchronized void unScribeTopics(List<String> topicList, String appkey) {
		log("unScribeTopics:" + topicList.size() + " ; appkey:" + appkey);
		// Builds "/appkey/topic"; for app key "k" an entry "news" gives "/k/news", and an empty
		// entry gives "/k/".
		String preTopic = "/"+appkey + "/";
		String[] topics = new String[topicList.size()];
		for (int i = 0; i < topicList.size(); i++) {
			String relTopic = preTopic + topicList.get(i);
			subedTopicSet.remove(relTopic);
			topics[i] = relTopic;
		}
		// Offline, only the record is changed; the broker-side subscriptions end when the next
		// client connects without them.
		if(mqttAsyncClient == null || !mqttAsyncClient.isConnected())return;
		
		try {
			IMqttToken mqttToken = mqttAsyncClient.unsubscribe(topics);
			String[] subedTopics = mqttToken.getTopics();
			if(AndroidEnv.isDebuggable(this)){
				for (String subedTopic : subedTopics) {
					log("subed topics -->" + subedTopic);
				}
			}
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}
	
	private synchronized void scribeTopics(List<String> topicList, String appkey) {
		log("scribeTopics:" + topicList.size() + " ; appkey:" + appkey);
		// For app key "k", entries "" and "news" become "/k" and "/k/news".
		String preTopic = "/"+appkey;
		String[] topics = new String[topicList.size()];
		for (int i = 0; i < topicList.size(); i++) {
			String temp = topicList.get(i);
			if(!"".equals(temp)){
				temp = "/"+temp;
			}
			String relTopic = preTopic + temp;
			// Topics are recorded before the connection check, so when offline they are subscribed
			// by connectMqttInitTopic() after start() connects.
			subedTopicSet.add(relTopic);
			topics[i] = relTopic;
		}
		int[] qos = new int[topics.length];
		if (mqttAsyncClient == null || !mqttAsyncClient.isConnected()) {
			start();
			return;
		}
		
		try {
			IMqttToken mqttToken = mqttAsyncClient.subscribe(topics, qos);
			String[] subedTopics = mqttToken.getTopics();
			if(AndroidEnv.isDebuggable(this)){
				for (String subedTopic : subedTopics) {
					log("subed topics -->" + subedTopic);
				}
			}
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 去取消费过的MessageID，如果与当前不等，则说明是新消息
	 * @param newMsgId
	 */
	private boolean isNewPushMessage(String topic, String newMsgId) {
		String oldMsgId = pref.getString(topic, "");
		log("isNewPushMessage--topic"+ topic + " ,--newMsgId:"+newMsgId + ", --oldMsgId:"+ oldMsgId );
		// Any id differing from the stored one counts as new; with nothing stored, the default ""
		// differs from any real id.
		return oldMsgId.equals(newMsgId) ? false: true;
	}
	
	private void notifyConneced() {
		log("notifyConneced()");
		// 反馈Mqtt服务器连接成功的消息
		int callbacksNum = mCallbacks.beginBroadcast();
		for (int i = 0; i < callbacksNum; i++) {
			try {
				IPushServiceCallback callback = mCallbacks.getBroadcastItem(i);
				callback.mqttConnected();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mCallbacks.finishBroadcast();
	}
	
	/**
	 * check 当前缓存数据是否过期
	 * @param key
	 * @param interval
	 * @return
	 */
	public boolean isNeedToUpdate(String key, long interval) {
		// Preferences may be created here in case this runs before onCreate() set it up.
		if(pref == null) pref = new Preferences(this);
		// A missing key reads as 0, so the elapsed time is huge and the first call returns true.
		long lastCommitTime = pref.getLong(key, 0);
		if (System.currentTimeMillis() - lastCommitTime > interval) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		log("onBind()--" + intent);
		final Intent startIntent = new Intent(this, PushService.class);
		startIntent.setAction(ACTION_START);
		// Starting the service as well as binding keeps it running after the last client unbinds.
		startService(startIntent);
		// Only binds whose action is the IPushService interface name get the binder; others get
		// null.
		if(IPushService.class.getName().equals(intent.getAction())){
			return mBinder;
		}
		return null;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		log("onUnbind()--" + intent);
		return super.onUnbind(intent);
	}
	
	@Override
	public void onRebind(Intent intent) {
		log("onRebind");
		super.onRebind(intent);
	}
	
	public static Set<String> getRegisteredAppkey() {
		// Returns the live static set, not a copy.
		return appkeySet;
	}
	
	private void log(String message) { log(message, null); }
	
	private void log(String message, Throwable e) {
		// All logging is skipped unless the app is built debuggable.
		if (AndroidEnv.isDebuggable(getApplicationContext())) {
			if (e != null) {
				com.cn21.utils.Log.e(TAG, message, e);
			} else {
				com.cn21.utils.Log.i(TAG, message);
			}
		}
	}
	
}
