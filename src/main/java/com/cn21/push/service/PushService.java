/*
 * Keeps an MQTT connection open as an Android service. Start commands pass through handleAction:
 * STOP tears the connection down and stops the service, and KEEP_ALIVE, fired by a repeating alarm
 * that start2 arms, calls keepAlive. keepAlive reconnects through start2 whenever the client is
 * missing or disconnected. start2 either connects at once through connect2 with the stored server,
 * client id and credentials, or, when those are empty or over two hours old and registration data
 * exists, hands off to ServerInfoFetcher on a worker thread. The synchronized methods share
 * mqttClient, connecting and reconnectCount, and notifyConnected reports a connection to both
 * callback lists.
 */
package com.cn21.push.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.cn21.push.util.DeviceInfo;
import com.cn21.push.util.LogUtil;
import com.cn21.push.util.NetworkUtil;
import com.cn21.push.util.PrefsHelper;
import com.cn21.push.core.RegisterHelper;
import com.cn21.push.entity.ResRegister;
import com.cn21.push.receiver.ConnectionChangeReceiver;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class PushService extends Service {
    public static final String TAG = PushService.class.getName();
    public static String actionPrefix = "cn21Push";
    /**
     * These names are computed once when the class is initialised, so a later change to
     * actionPrefix does not change them; with the prefix as it stands, ACTION_START is
     * "cn21Push.START".
     */
    public static final String ACTION_START = new StringBuilder(String.valueOf(actionPrefix)).append(".START").toString();
    public static final String ACTION_BIND = new StringBuilder(String.valueOf(actionPrefix)).append(".BIND").toString();
    public static final String ACTION_STOP = new StringBuilder(String.valueOf(actionPrefix)).append(".STOP").toString();
    public static final String ACTION_TOPIC = new StringBuilder(String.valueOf(actionPrefix)).append(".TOPIC").toString();
    public static final String ACTION_DISSUB_TOPIC = new StringBuilder(String.valueOf(actionPrefix)).append(".DISSUB_TOPIC").toString();
    public static final String ACTION_KEEP_ALIVE = new StringBuilder(String.valueOf(actionPrefix)).append(".KEEP_ALIVE").toString();
    public static String serverUri;
    public String clientId = "";
    String userName = null;
    String password = "";
    /**
     * Static, so every instance in the process shares them; start2 fetches server info only when
     * registerTime is non-zero and registerKey is non-null.
     */
    static long registerTime;
    static String registerKey;
    MqttAsyncClient mqttClient = null;
    /**
     * start2 rejects a call once reconnectCount exceeds this value. The count is raised after the
     * check, so counts 0 through 3 each pass, giving four attempts before stop2 resets the count
     * to zero.
     */
    private int maxReconnectCount = 3;
    int reconnectCount = 0;
    /**
     * Set by start2 before an attempt so that overlapping calls are turned away. Within this class
     * it is cleared only when registration data is missing or connect2 fails to build the client.
     */
    boolean connecting = false;
    Set subscribedTopics = new HashSet();
    private ConnectionChangeReceiver connectionReceiver = new NetworkChangeReceiver(this, this);
    private final IBinder binder = new PushBinder(this);
    final CallbackList callbacks = new CallbackList(this);
    final CallbackList secondaryCallbacks = new CallbackList(this);
    private PushServiceStub callbackBinder = new PushServiceStubImpl(this);
    /**
     * Seconds, passed to MqttConnectOptions; getKeepAliveInterval turns 0 into 60.
     */
    int keepAliveInterval = 60;
    String tag = "";
    ResRegister registerInfo = null;
    Handler handler;

    public PushService() {
        // Bound to the main looper, so anything posted to it runs on the main thread whichever
        // thread posts it.
        this.handler = new MainHandler(this, Looper.getMainLooper());
    }

    /**
     * START and BIND only log here, and any unlisted action is ignored; only KEEP_ALIVE can reach
     * start2, through keepAlive.
     */
    private void handleAction(Intent intent) {
        LogUtil.log(TAG, " handleAction : " + intent.getAction());
        if (ACTION_STOP.equals(intent.getAction())) {
            this.stop2();
            this.stopSelf();
        } else if (!ACTION_BIND.equals(intent.getAction()) && !ACTION_START.equals(intent.getAction())) {
            if (ACTION_KEEP_ALIVE.equals(intent.getAction())) {
                this.keepAlive();
            }
        }

    }

    /**
     * A missing key reads as 0, so now minus 0 far exceeds a timeout such as 7200000 and a
     * never-saved key counts as expired.
     */
    final boolean checkTimeout(String key, long timeout) {
        PrefsHelper prefs = new PrefsHelper(this, "cn21_push_prefernce_multi_process");
        long lastTime = prefs.getLong(key, 0L);
        return System.currentTimeMillis() - lastTime > timeout;
    }

    final void log(String message) {
        LogUtil.log(TAG, message);
    }

    /**
     * Guards run in order: already connected, no network, attempt in flight, retry budget used up.
     * Only the last of these stops the client.
     */
    final synchronized void start2() {
        this.log("start() > 开始尝试连接Mqtt服务器");
        if (this.mqttClient != null && this.mqttClient.isConnected()) {
            this.log("Attempt to start connection that is already active，与Mqtt服务器连接中");
        } else if (!NetworkUtil.isNetworkAvailable(this)) {
            this.log("network disconnection can't start mqtt server，网络不可用");
        } else if (this.connecting) {
            this.log("connecting please try later， 已在尝试连接");
        } else if (this.reconnectCount > this.maxReconnectCount) {
            this.log("More than the largest number of reconnection ，尝试连接次数大于3");
            this.stop2();
        } else {
            // Counted before the attempt, so a fetch or connect that later fails still uses up one
            // of the attempts.
            ++this.reconnectCount;
            this.connecting = true;
            // True means the connection values are empty or stale and must be refreshed before
            // connecting.
            if (this.checkConnectParams2()) {
                this.log("start checkConnectParams() ");
                if (registerTime != 0L && registerKey != null) {
                    this.log("-----开始获取Mqtt服务器信息 ----");

                    try {
                        this.fetchServerInfo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // There is no registration to fetch with, so the attempt ends and the flag is
                    // cleared to let a later call retry.
                    this.connecting = false;
                }
            } else {
                this.connect2();
            }

            // Reached on every branch past the guards, so the keep-alive alarm is re-armed after
            // each attempt.
            this.startKeepAlives2();
        }
    }

    /**
     * Resets the retry budget in every case. A client that exists but is already disconnected is
     * kept as is, while a connected one is disconnected and dropped.
     */
    private synchronized void stop2() {
        this.log("stop() --> stop mqtt server");
        this.reconnectCount = 0;
        if (this.mqttClient != null && !this.mqttClient.isConnected()) {
            this.log("Attempt to stop connection not active.");
        } else if (this.mqttClient != null) {
            try {
                this.mqttClient.disconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }

            this.mqttClient = null;
        }
    }

    final synchronized void connect2() {
        this.log("connect() --> Connecting... ");

        try {
            // The earlier client is closed first so only one client object is held; a close
            // failure is logged and the new connect still goes ahead.
            if (this.mqttClient != null) {
                try {
                    this.mqttClient.close();
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
            // In-memory persistence, so in-flight message state does not outlive the process.
            MemoryPersistence persistence = new MemoryPersistence();
            this.mqttClient = new MqttAsyncClient(this.clientId, serverUri, persistence);
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(this.userName);
            options.setPassword(this.password.toCharArray());
            options.setKeepAliveInterval(this.getKeepAliveInterval());
            this.log("connect() -->  getKeepAliveInterval--" + options.getKeepAliveInterval() + "s");
            // connect is asynchronous: it returns at once and the outcome goes to ConnectCallback,
            // so connecting stays true when this method ends normally.
            this.mqttClient.connect(options, null, new ConnectCallback(this));
            this.mqttClient.setCallback(new MqttCallbackHandler(this));
        } catch (MqttException e) {
            this.connecting = false;
            e.printStackTrace();
            this.log(Log.getStackTraceString(e));
        }
    }

    final void notifyConnected() {
        this.log("notifyConneced()");
        // Each list's begin is matched by its finish before the next list starts. Each callback
        // has its own try, so one failing listener does not keep the rest from being told.
        int count = this.callbacks.beginBroadcast();

        int index;
        for (index = 0; index < count; ++index) {
            try {
                ((IPushServiceCallback) this.callbacks.getBroadcastItem(index)).mqttConnected();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.callbacks.finishBroadcast();
        count = this.secondaryCallbacks.beginBroadcast();

        for (index = 0; index < count; ++index) {
            try {
                ((IPushServiceCallback) this.secondaryCallbacks.getBroadcastItem(index)).mqttConnected();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.secondaryCallbacks.finishBroadcast();
    }

    private void startKeepAlives2() {
        this.log("startKeepAlives()");
        // Cancelling first stops repeated starts from piling up alarms. The cancel matches because
        // the PendingIntent uses the same class, action and request code 0.
        this.stopKeepAlives2();
        Intent intent = new Intent();
        intent.setClass(this, PushService.class);
        intent.setAction(ACTION_KEEP_ALIVE);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        // Type 1 is AlarmManager.RTC: the first alarm is 120000 ms (two minutes) after now on the
        // wall clock and it repeats every two minutes, each time delivering ACTION_KEEP_ALIVE to
        // onStartCommand.
        alarmManager.setRepeating(1, System.currentTimeMillis() + 120000L, DateUtils.MINUTE_IN_MILLIS*2, pendingIntent);
    }

    private void stopKeepAlives2() {
        this.log("stopKeepAlives()");
        Intent intent = new Intent();
        intent.setClass(this, PushService.class);
        intent.setAction(ACTION_KEEP_ALIVE);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    private synchronized void keepAlive() {
        this.log("keepAlive...");
        // On an IMSI change the client, every connection value and the saved registration are
        // dropped. With password now null, paramsIsEmpty reports empty, so the following start2
        // takes the fetch path.
        if (DeviceInfo.isImsiChanged(this)) {
            this.log("keepAlive...  > IMSI code has changed ");

            try {
                if (this.mqttClient != null) {
                    this.mqttClient.disconnect();
                    this.mqttClient = null;
                }

                serverUri = null;
                this.clientId = "";
                this.userName = null;
                this.password = null;
                RegisterHelper.saveRegisterInfo(this, null, null);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

        // Also reached right after the reset above, because mqttClient is then null.
        if (this.mqttClient == null || !this.mqttClient.isConnected()) {
            this.log("keepAlive...  > start()");
            this.start2();
        }

    }

    /**
     * Returns true when the connection values must be fetched again, not when they are usable.
     */
    private boolean checkConnectParams2() {
        boolean paramsEmpty = this.paramsIsEmpty();
        // 7200000 ms is two hours since the time stored under KEY_REGISTER_INFO_TIME.
        boolean needToUpdate = this.checkTimeout("KEY_REGISTER_INFO_TIME", 7200000L);
        this.log("checkConnectParams() >>  paramsIsEmpty : " + paramsEmpty + " , isNeedToUpdate : " + needToUpdate);
        return paramsEmpty || needToUpdate;
    }

    final boolean paramsIsEmpty() {
        // An empty serverUri is first filled from DeviceInfo.getDeviceId, so this check can change
        // the static field.
        if (TextUtils.isEmpty(serverUri)) {
            serverUri = DeviceInfo.getDeviceId(this);
        }

        return TextUtils.isEmpty(serverUri) || TextUtils.isEmpty(this.clientId) || TextUtils.isEmpty(this.userName) || TextUtils.isEmpty(this.password);
    }

    private int getKeepAliveInterval() {
        return this.keepAliveInterval == 0 ? 60 : this.keepAliveInterval;
    }

    /**
     * ServerInfoFetcher runs on a new thread, so start2, which holds the service lock, does not
     * wait for it.
     */
    private void fetchServerInfo() {
        (new Thread(new ServerInfoFetcher(this))).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        this.log("onBind()--" + intent);
        LogUtil.log(TAG, "onBind()");
        Intent startIntent = new Intent(this, PushService.class);
        startIntent.setAction(ACTION_START);
        this.startService(startIntent);
        // Sending ACTION_START also makes this a started service, so it keeps running after
        // clients unbind. Only an intent whose action is the IPushService class name gets the
        // callback binder; any other gets null.
        return IPushService.class.getName().equals(intent.getAction()) ? this.callbackBinder : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.log("onCreate()");
        // Paired with the unregister in onDestroy, so connectivity broadcasts reach
        // connectionReceiver for the service's lifetime.
        this.registerReceiver(this.connectionReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    public void onDestroy() {
        this.log("onDestroy()");
        // A client that exists but is not connected is left as is here.
        if (this.mqttClient != null && this.mqttClient.isConnected()) {
            this.stop2();
        }

        this.callbacks.kill();
        this.secondaryCallbacks.kill();
        super.onDestroy();
        this.unregisterReceiver(this.connectionReceiver);
    }

    @Override
    public void onRebind(Intent intent) {
        this.log("onRebind");
        super.onRebind(intent);
    }

    @Override
    public void onTaskRemoved(Intent intent) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        this.log("onStartCommand() -- >  intent=" + intent);
        // The system passes a null intent when it restarts a sticky service after killing it; here
        // that case stops the service instead of resuming.
        if (intent != null) {
            this.handleAction(intent);
        } else {
            this.stopSelf();
        }

        // 1 is START_STICKY.
        return 1;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        this.log("onUnbind()--" + intent);
        return super.onUnbind(intent);
    }
}
