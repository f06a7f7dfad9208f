/*
 * Binds to a push service over Android IPC, keeps the app's topic subscriptions and routes each
 * pushed message to a listener. registerApp binds, and the ServiceConnection then registers the
 * callback stub and resubscribes every topic held in the topics set. The subscribe and unsubscribe
 * methods update that set whether or not the service is bound. When the service answers, the
 * callback stores the message id under its topic in preferences and hands the data to the listener
 * for that topic, or else to the default listener. A lost connection triggers a rebind with the
 * stored context.
 */
package com.cn21;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cn21.httpapi.ClientUtil;
import com.cn21.push.IPushService;
import com.cn21.push.IPushServiceCallback;
import com.cn21.push.PushService;
import com.cn21.utils.AndroidEnv;
import com.cn21.android.news.utils.ManifestMetaData;
import com.cn21.utils.Preferences;
import com.cn21.utils.SingletonBase;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushServiceManager extends SingletonBase{
	private Context mContext;
	
	private IPushService mService = null;
	/**
	 * Topics requested so far, in raw unprefixed form; the set outlives disconnects so
	 * onServiceConnected can replay it after each bind.
	 */
	private Set<String> topics = new HashSet<String>();
	private String appkey;
	
	private String prefName = "21cnPush_perf";
	
	private static final String TAG = PushServiceManager.class.getSimpleName();
	 
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.v(TAG, "onServiceDisconnected--" + name);
			// Rebinds through registerApp with the stored context, so the service is bound again
			// as long as pushes are still allowed in preferences.
			reBindReceive();
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.v(TAG, "onServiceConnected--" + name);
			mService = IPushService.Stub.asInterface(service);
			
			try{
				// The app key is read from the manifest meta-data on every connect and given to
				// the callback stub before registering, so getAppkey answers the service with the
				// same value.
				appkey = ManifestMetaData.getString(mContext, "21cn_apikey");
				Bundle bundle = new Bundle();
				bundle.putString("APP_KEY", appkey);
				mCallBack.setAppKey(appkey);
				mService.registerCallback(bundle, mCallBack);
			
				// Replays, as one list, the subscriptions made before the service was bound or
				// while it was disconnected.
				if(topics.size() > 0){
					List<String> list = new ArrayList<String>();
					list.addAll(topics);
					mService.subscribeTopic(list, appkey);
				}
				
			}catch(RemoteException e){
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		
			
		}
	};

	private IPushServiceCallback mCallBack = new IPushServiceCallback.Stub() {
		// Shadows the outer appkey; it is set only through setAppKey, which onServiceConnected
		// calls.
		String appkey = null;
		
		@Override
		public void response(Bundle mBundle) throws RemoteException {
			
			try {
				
				Preferences pref = new Preferences(mContext, prefName);
				// The TOPIC value names a second entry in the same bundle that holds the message
				// id. That id is saved under the topic name, which is the key getTopicMsgId builds
				// when the topic arrives in /appkey/topic form.
				String topic = mBundle.getString("TOPIC");
				String msgId = mBundle.getString(topic);
				Log.v(TAG, "service response:" + mBundle.getString("APP_KEY") + "---DATA:" + mBundle.getString("EXTRA_DATA") + " MsgId:" + msgId);
				pref.putString(topic, msgId);
				
				setDataResponse(topic, mBundle.getString("EXTRA_DATA"));

			} catch (Exception e) {
				 e.printStackTrace();
			}

		}

		@Override
		public void setAppKey(String appkey) throws RemoteException {  
			this.appkey = appkey;
		}

		@Override
		public String getAppkey() throws RemoteException {
			return appkey;
		}

		@Override
		public void mqttConnected() throws RemoteException {
			 Log.d(TAG, "mqttConnected");
			 // Called by the service once its MQTT link is up; forwards to the online listener if
			 // one is set.
			 notifyUserOnline();
		}
		
	};
 
	protected PushServiceManager() {
		super(true);
	}
	
	private static class SingleHolder {
		public static PushServiceManager instance = new PushServiceManager();
	}

	public static PushServiceManager getInstance() {
		return SingleHolder.instance;
	}
	
	/**
	 * Hashes each signing certificate of the given package with the named digest algorithm and
	 * formats the hash as colon-separated uppercase hex. With several signatures only the last
	 * one's value is returned, and null is returned when the algorithm is unavailable.
	 */
	public String getFingerPrint(Context context, String algorithm){
		Signature[] sigs = null;
		String fingerprintMD5 = null;
		try {
			sigs = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
			
		for(Signature sig : sigs){
			byte[] hexBytes = sig.toByteArray();

			MessageDigest digest = null;
			try {
				digest = MessageDigest.getInstance(algorithm);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			if (digest != null) {
				byte[] md5digest = digest.digest(hexBytes);

				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < md5digest.length; i++) {
					// OR-ing 0x100 forces three hex digits so leading zeros survive: byte 0x0A
					// gives 0x10A, "10a", then "0a"; byte -1 gives 0x1FF and "ff", which becomes
					// "FF" after uppercasing.
					int b = (0xFF & ((int) md5digest[i])) | 0x100;
					sb.append(Integer.toHexString(b).substring(1, 3)).append(":");
				}
				fingerprintMD5 = sb.toString().toUpperCase();
				// Drops the trailing colon, so the two bytes 0x0A and 0xFF yield "0A:FF".
				fingerprintMD5 = fingerprintMD5.substring(0, fingerprintMD5.length() - 1);
			}
		} 
		
		return fingerprintMD5;
	}
	
	public String getDeviceId(Context context){
		return ClientUtil.getDeviceIdCode(context);
	}

	public String getTopicMsgId(String topic, Context context){
		Preferences pref = new Preferences(context, prefName);
		return pref.getString(getRealTopic(topic, context), null);
	}
	
	/**
	 * Builds the storage and listener key. If the meta-data value is K, topic "news" gives
	 * "/K/news", and a null or empty topic gives just "/K".
	 */
	private String getRealTopic(String topic, Context context){
		String preTopic = "/" + ManifestMetaData.getString(context, "21cn_apikey");
		if(topic != null && !topic.equals("")){
			preTopic = preTopic + "/" + topic;
		}
		
		return preTopic;
	}
	
	public void setTopicMsgId(String topic, String msgId, Context context){
		Preferences pref = new Preferences(context, prefName);
		pref.putString(getRealTopic(topic, context), msgId);
	}
	
	public boolean registerApp(Context appContext) {
		mContext = appContext;
		boolean flag = false;
		if(mContext != null){
			Log.d(TAG, "registerApp--" + mContext.getPackageName());
			
			// Pushing is on by default; when setAllowPushMsg has stored false, nothing is bound
			// and false is returned.
			boolean allow = new Preferences(mContext, prefName).getBoolean("ALLOW_PUSH_MSG", true);
			
			if(allow){
				Intent mIntent;
				
				boolean shareFlag = AndroidEnv.isShareService(mContext, IPushService.class.getName());
				Log.d(TAG, "allow share service:" + shareFlag);
				
				// A shared service is reached through an implicit intent by action name, so
				// another app's instance may serve it; otherwise the explicit intent targets this
				// package's PushService.
				if(shareFlag){
					 mIntent = new Intent(IPushService.class.getName());
				}else{
					mIntent = new Intent(mContext,PushService.class);
					mIntent.setAction(IPushService.class.getName());
				}
				
				// Returns bindService's result; the service interface itself arrives later in
				// onServiceConnected.
				flag = mContext.bindService(mIntent,conn, Context.BIND_AUTO_CREATE);
			}
		}
		
		return flag;
	}
	
	public void unRegisterApp() {
		Log.d(TAG, "unRegisterApp--");
		try {
			// The callback is unregistered only when connected, before unbinding, while the
			// binder may still be usable.
			if (mService != null) { 
				String appkey = ManifestMetaData.getString(mContext, "21cn_apikey");
				Bundle bundle = new Bundle();
				bundle.putString("APP_KEY", appkey);
				mService.unregisterCallback(bundle, mCallBack);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// mService is cleared before unbinding, so later subscribe calls skip the remote
			// service and only update the topics set.
			mService = null;
			mContext.unbindService(conn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void reBindReceive() {
		Log.d(TAG, "getReBindReceive:" + mContext);
		if(mContext != null){
			registerApp(mContext);
		}
	}

	public void actionSubscribeTopic(String topic, PushListener mPushListener) {
		Log.d(TAG, "actionSubscribeTopic:" + topic);
		synchronized (mListenerMap) {
			// The listener is keyed by the prefixed topic, but the service is sent the raw topic;
			// a reply reaches this listener only if its TOPIC matches the prefixed form.
			mListenerMap.put(getRealTopic(topic, mContext), mPushListener);
		}
		
		if(mService != null){
			 List<String> topicList = new ArrayList<String>();
			 topicList.add(topic);
			 try {
				mService.subscribeTopic(topicList, appkey);
			 } catch (RemoteException e) {
				 e.printStackTrace();
			}
		}
		
		// Recorded even when unbound, so onServiceConnected subscribes it later.
		topics.add(topic);	
	}
	
	public void actionSubscribeTopics(List<String> topicList, PushListener mPushListener){
		Log.d(TAG, "actionSubscribeTopics");
		if (mService != null) {
			try {
				List<String> list = new ArrayList<String>();
				list.addAll(topicList);
				mService.subscribeTopic(list, appkey);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}

		// Every topic in the list shares the same listener.
		synchronized (mListenerMap) {
			for(String topic : topicList){
				mListenerMap.put(getRealTopic(topic, mContext), mPushListener);
			}
		}
		
		topics.addAll(topicList);
	}

	public void actionUnSubscribeTopic(String topic) {
		Log.d(TAG, "actionUnSubscribeTopic:" + topic);
		
		if(mService != null){
			 List<String> topicList = new ArrayList<String>();
			 topicList.add(topic);
			 
			try {
				mService.unSubscribeTopic(topicList, appkey);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
		}
		
		// Removed locally even when unbound, so it is not replayed on the next connect; its
		// listener map entry stays.
		topics.remove(topic);
		
	}
	
	public void actionUnSubscribeTopics(List<String> topicList) {
		Log.d(TAG, "actionSubscribeTopics");
		if (mService != null) {
			try {
				mService.unSubscribeTopic(topicList, appkey);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		topics.removeAll(topicList);
	}

	public void setAllowPushMsg(boolean pushFlag, Context ctx){
		Log.d(TAG, "setAllowPushMsg--" + pushFlag);
		new Preferences(ctx, prefName).putBoolean("ALLOW_PUSH_MSG", pushFlag);
	}

	private PushListener mDefaultListener;
	public void registerPushListener(PushListener pushListener){
			mDefaultListener = pushListener;
	}

	
	/**
	 * Maps prefixed topic to listener; every read and write here holds the map's own monitor.
	 */
	private HashMap<String, PushListener> mListenerMap = new HashMap<String, PushServiceManager.PushListener>();
	
	public interface PushListener {
		void onPushResponse(String data);
	}
	
	private void setDataResponse(String topic, String data) {
			
			PushListener pushListener;
			synchronized (mListenerMap) {
				pushListener = mListenerMap.get(topic);
			}
			
			// A topic-specific listener wins, and the default listener gets only messages with no
			// entry. A message is dropped when neither exists.
			if(pushListener != null){
				 pushListener.onPushResponse(data);
			}else{
				if(mDefaultListener != null){
					mDefaultListener.onPushResponse(data);
				}
			}
			
    }
	
    private UserOnlineListener userOnlineListener;
    
    private void notifyUserOnline(){
    	if(userOnlineListener != null){
    		userOnlineListener.onUserOnline();
    	}
    }
    
    public void setUserOnlineListener(UserOnlineListener listener){
    	userOnlineListener = listener;
    }
    
    /**
     * False when unbound or when the remote call fails; otherwise it reports the service's MQTT
     * state.
     */
    public boolean isUserOnline(){
    	boolean flag = false;
    	try {
			if (mService != null && mService.isMqttOnline()) {
				flag = true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return flag;
    }
    
    public interface UserOnlineListener{
    	void onUserOnline();
    }
}
