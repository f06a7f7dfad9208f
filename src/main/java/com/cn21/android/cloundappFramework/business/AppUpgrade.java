/*
 * Runs the app's self-upgrade as a singleton. A call to execute either starts at once or waits for
 * network through a ConnectionChangeReceiver. runUpgrade then posts a task that starts an
 * UpgradeTask thread, either immediately or after 30 seconds. The thread builds an
 * AppUpgradeFramework and registers this object as its behavior and listener. Progress then flows
 * back through onStepChanged. Step 1 stores checkResult and opens UpgradeActivity, step 2 drives a
 * download notification through the handler, step 3 launches the package installer, and step 4
 * reports that no upgrade exists. The running flag and the framework reference are shared between
 * the caller and the worker thread, and are read and written under the instance lock.
 */
package com.cn21.android.cloundappFramework.business;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.UpgradeActivity;
import com.cn21.android.news.base.service.ConnectionChangeReceiver;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.entity.WebappInfo;
import com.cn21.android.news.upgrade.AppUpgradeBehavior;
import com.cn21.android.news.upgrade.AppUpgradeFramework;
import com.cn21.android.news.upgrade.AppUpgradeListener;
import com.cn21.android.news.utils.HttpResult;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.SingletonBase;
import com.cn21.android.news.utils.StringUtil;
import com.cn21.android.news.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppUpgrade extends SingletonBase implements AppUpgradeListener, AppUpgradeBehavior{
	private Context m_Context = null;
	private boolean m_isRunning = false;
    /**
     * Wait used by runUpgrade when startNow is false: 30 * 1000 ms, so the check starts 30 seconds
     * after the call.
     */
    private final long delayTime = 30*1000; //30sec
    /**
     * Last computed download percentage. progressShow is the last value actually pushed to the
     * notification, which lets updateNotifyProgress throttle redraws.
     */
    private int progressNow = 0;
    private int progressShow = 0;
    private Notification downloadProgressNotification = null;
    private NotificationManager manager;
    private Thread thr = null;
    private AppUpgradeFramework m_appUpgradeFramework = null;
	private ConnectionChangeReceiver m_ConnectionChangeReceiver = null;
	/**
	 * Set by step 1 of onStepChanged and read by step 2 to fill the UpgradeActivity extras. Step 2
	 * therefore expects step 1 to have run first.
	 */
	public AppUpgradeFramework.CheckResult checkResult = null;
    private static final int NOTIFICATION_ID = 18;

    private List<WebappInfo> updateList = new ArrayList<WebappInfo>();
    /**
     * Both flags are overwritten on every execute call, even one made while a run is in progress.
     * notityResult is read later at step 4, so the most recent caller's choice wins.
     */
    private boolean startNow = false;
    private boolean notityResult = false;
    private Looper mLooper;

	protected AppUpgrade() {
		super(true);
		m_Context = AppApplication.getAppContext();
	}

	/**
	 * Holder idiom: the instance is created when getInstance first touches this class. The field
	 * handler is created in that same step, on the thread that made this first call.
	 */
	private static class SingletonHolder {
		private static AppUpgrade instance = new AppUpgrade();
   }
	
	public static final AppUpgrade getInstance() {
        return SingletonHolder.instance;
    }
	
	public boolean isRunning(){
		synchronized(this){
			synchronized(this){
				return m_isRunning;
			}
		}
	}
	
	public synchronized void forceCancel(){
		if(m_appUpgradeFramework != null){
			m_appUpgradeFramework.forceCancel();
		}
		if(manager != null){
			manager.cancel(NOTIFICATION_ID);
		}
	}
	
	public synchronized void continueUpgrade(){
		if(m_appUpgradeFramework != null){
			m_appUpgradeFramework.continueUpgrade();
		}
	}

    /**
     * Only the first call while no run is active does any work. m_isRunning stays true from here
     * until UpgradeTask finishes, including the time spent waiting for network, so repeat calls in
     * that window change only the two flags.
     */
    public synchronized void execute(boolean startNow, boolean notityResult){
        Log.d("AppUpgrade", "AppUpgradde execute!!!");

        this.startNow = startNow;
        this.notityResult = notityResult;

        if(m_isRunning==false){
			m_isRunning = true;

            if(NetworkUtil.isNetworkAvailable(m_Context)){
                Log.d("AppUpgrade", "AppUpgradde now start!!!!");
                runUpgrade();
            } else {
                // With no network, the receiver waits for a connection. On connect it unregisters
                // itself and clears the field before starting, so the run begins once.
                m_ConnectionChangeReceiver = new ConnectionChangeReceiver(m_Context)
                {
                    @Override
                    protected void onNetDisconnected(NetworkInfo info) {
                        Log.i("AppUpgradde", "update app abort!");
                    }

                    @Override
                    protected void onNetConnected(NetworkInfo info) {
                        Log.i("AppUpgradde", "update now start!");
                        if(AppUpgrade.this.m_ConnectionChangeReceiver != null){
                            AppUpgrade.this.m_ConnectionChangeReceiver.unregisterReceiver();
                            AppUpgrade.this.m_ConnectionChangeReceiver = null;
                        }
                        AppUpgrade.this.runUpgrade();
                    }
                };

                if(m_ConnectionChangeReceiver!=null){
                    m_ConnectionChangeReceiver.registerReceiver();
                }
            }
		}
	}

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one. The task only creates and starts the worker thread, which keeps the network work
     * off that Looper.
     */
    private void runUpgrade(){

        Handler handler = new Handler();

        Runnable delayRun = new Runnable() {
            @Override
            public void run() {
                UpgradeTask upgradeTask = new UpgradeTask();
                thr = new Thread(null, upgradeTask, "App_Upgrade");
                thr.start();
            }
        };

        if(startNow) {
            handler.post(delayRun);
        }else{
            handler.postDelayed(delayRun, delayTime);
        }
    }
	
	
	@Override
	public String getFixedCheckNewVersionUrl(String baseUrl) {
		return baseUrl;
	}
	
	@Override
	public AppUpgradeFramework.CheckResult parseCheckResult(HttpResult httpResult) {
		return null;
	}
	
	@Override
	public boolean checkSucess(int retcode) {
		return true;
	}

    @Override
    public void onStatusChanged(int status, Object arg) {
    }

	/**
	 * Called by the framework as the upgrade advances. The step number selects the action, and arg
	 * carries the step's data: a CheckResult for step 1, a DownloadPackageProgress for step 2, and
	 * the downloaded File for step 3.
	 */
	@Override
	public boolean onStepChanged(int step, Object arg) {
		switch(step){
			case 1: { // new version acquired
				Object mCheckResult = arg;
				checkResult = (AppUpgradeFramework.CheckResult)mCheckResult;
				
				NotificationManager notifyManager = (NotificationManager) m_Context.getSystemService(Context.NOTIFICATION_SERVICE);
				String notityTitle = m_Context.getString(R.string.notify_text_app_updtate);
				checkResult.mUpgradeDec = StringUtil.Unicode2UTF8(checkResult.mUpgradeDec);
				Notification notification = new Notification(R.drawable.icon, notityTitle, System.currentTimeMillis());	 
				
				Intent notificationIntent = new Intent(m_Context, UpgradeActivity.class);
				// Appending an empty string turns a null field into the text "null" instead of a
				// null extra.
				notificationIntent.putExtra("mUpgradeDec", checkResult.mUpgradeDec+"");
				notificationIntent.putExtra("mUpgradeVersionName", checkResult.mUpgradeVersionName+"");
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent contentIntent = PendingIntent.getActivity(m_Context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification = new Notification.Builder(m_Context).setSmallIcon(R.drawable.icon).setTicker(notityTitle).setContentTitle(notityTitle).setContentText(checkResult.mUpgradeVersionName).setContentIntent(contentIntent).build();	 // 设置在展开的通知中要显示的消息的设置				
				// Shown under its own id from R.integer.notifyAppUpgradeIndex, separate from
				// NOTIFICATION_ID used for download progress.
				notifyManager.notify(m_Context.getResources().getInteger(R.integer.notifyAppUpgradeIndex), notification);
				
				// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity
				// Context such as the application context.
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				m_Context.startActivity(notificationIntent);
				
				break;
			}
			case 2: { // downloading the upgrade file
				// The first step-2 callback only builds the notification and does not read arg.
				// updateNotifyProgress then publishes progressNow, which is 0 at this point. Later
				// callbacks compute the real percentage.
				if (downloadProgressNotification==null) {
                    Log.d("AppUpgradde", "downloadProgressNotification == null");

                    this.manager = (NotificationManager) m_Context.getSystemService(Context.NOTIFICATION_SERVICE);
					// 下面需要定义一个Notification
					downloadProgressNotification = new Notification(R.drawable.icon, m_Context.getString(R.string.download_notify_title), System.currentTimeMillis());
					// 使用R.layout.download_progress_notify文件定义View
					downloadProgressNotification.contentView = new RemoteViews(m_Context.getPackageName(), R.layout.download_progress_notify);
					// 定义可更新内容的ProgressBar
					downloadProgressNotification.contentView.setProgressBar(R.id.notify_progressBar, 100, 0, false);
					downloadProgressNotification.contentView.setTextViewText(R.id.notify_text, m_Context.getString(R.string.download_notify_pre_text) + progressNow + "%");
					downloadProgressNotification.contentView.setTextViewText(R.id.notify_title, m_Context.getString(R.string.app_name) + m_Context.getString(R.string.download_notify_title));
					
					// 当点击消息时转向UpgradeActivity，这里使用PendingIntent，它代表了一个Activity的动作。
					Intent notificationIntent = new Intent(m_Context, UpgradeActivity.class);
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					notificationIntent.putExtra("mUpgradeDec", checkResult.mUpgradeDec+"");
					notificationIntent.putExtra("mUpgradeVersionName", checkResult.mUpgradeVersionName+"");
					PendingIntent contentIntent = PendingIntent.getActivity(m_Context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					downloadProgressNotification.contentIntent = contentIntent;
					updateNotifyProgress();
				}else{
					AppUpgradeFramework.DownloadPackageProgress mDownloadPackageProgress = (AppUpgradeFramework.DownloadPackageProgress)arg;
					// Percentage of bytes received, truncated. For example, 512 of 2048 bytes
					// gives (512/2048)*100 = 25.
					progressNow = (int)(((double)mDownloadPackageProgress.getBytesRecv()/(double)mDownloadPackageProgress.getBytesTotal())*100);
					updateNotifyProgress();
				}
				break;
			}
			case 3: // download finished, install the package
				// Opens the downloaded APK with the system installer. The read-URI grant lets the
				// installer open the file URI.
				Uri fileURL = Uri.fromFile((File)arg);
				Intent setupIntent = new Intent(Intent.ACTION_VIEW);
				setupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				setupIntent.setDataAndType(fileURL, "application/vnd.android.package-archive");
				setupIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				m_Context.startActivity(setupIntent);
				
				this.notifyAll();
				break;
            case 4: // no upgrade available

                Log.d("AppUpgradde", "check app upgrade finish! (no upgrade available!)" + " notityResult:" + notityResult);

                //clear update info
                Preferences pref = new Preferences(AppApplication.getAppContext());
                // Resets the stored new-version marker to "0", since the check found nothing
                // newer.
                pref.putString(R.string.pref_key_has_new_Versions, "0");

                if(notityResult){
                    Log.d("AppUpgradde", "notity: " + m_Context.getString(R.string.download_notify_text_no_upgrade));
                    // The toast is posted to the main looper so it shows regardless of which
                    // thread delivers this callback.
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable(){
                        @Override
                        public void run() {
                            ToastUtil.showLongToast(m_Context, m_Context.getString(R.string.download_notify_text_no_upgrade));
                        }
                    });
                }

                this.notifyAll();
                break;

            default:
				break;			
		}
		return false;
	}
	
	/**
	 * Throttles redraws. A value goes through when it is 0 or 100, or when it is at least 10
	 * points past the last shown value. For example, with 20 shown, 29 is skipped and 30 is
	 * posted. The message goes to handler, which redraws on the Looper of the thread that created
	 * this singleton.
	 */
	private void updateNotifyProgress(){
		if(progressNow==0 || progressNow==100 || ((progressNow-progressShow)>=10)){
			progressShow = progressNow;
			Message msg = handler.obtainMessage();
			msg.arg1 = progressShow;
			msg.sendToTarget();			
		}
	}
	
	public Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			downloadProgressNotification.contentView
					.setProgressBar(R.id.notify_progressBar, 100, msg.arg1, false);
			downloadProgressNotification.contentView
					.setTextViewText(R.id.notify_text, m_Context.getString(R.string.download_notify_pre_text) +msg.arg1+"%");
			manager.notify(NOTIFICATION_ID, downloadProgressNotification);
			// At 100 the download notification is removed and progressNow is reset, so a later
			// download starts its counting from 0.
			if (msg.arg1 == 100) {
				progressNow = 0 ;
				manager.cancel(NOTIFICATION_ID);
				ToastUtil.showLongToast(m_Context, m_Context.getString(R.string.download_notify_text_finish));
			}
		}
	};
	
	class UpgradeTask implements Runnable{		
        @Override
        public void run() {
			// The framework is assigned under the instance lock, the same lock forceCancel and
			// continueUpgrade use, so those calls see it once created.
			synchronized(AppUpgrade.this){
				m_appUpgradeFramework  = new AppUpgradeFramework(m_Context);
				m_appUpgradeFramework.setUpgradeBehavior(AppUpgrade.this);
				m_appUpgradeFramework.setUpgradeListener(AppUpgrade.this);
			}
			PackageManager pacMan = m_Context.getPackageManager();
			PackageInfo pacInfo = null;
			try {
				pacInfo = pacMan.getPackageInfo(m_Context.getPackageName(), 0);
				NewsAppClient.Params params = new NewsAppClient.Params();
				// The installed versionCode is sent as a URL parameter so the server can decide
				// whether a newer build exists.
				params.put(R.string.url_param_name_appVersionCode, pacInfo.versionCode);
				String strUrl = ClientUtil.getUpgradeUrl(m_Context, params);
                Log.d("AppUpgradde", "url=>" + strUrl);
                m_appUpgradeFramework.runUpgrade(strUrl, "");
			}catch(PackageManager.NameNotFoundException ex){	
				ex.printStackTrace();
			}catch(Exception ex){					
				ex.printStackTrace();
			}
			
			// Runs after success or any caught exception. It clears the framework and the running
			// flag, so the next execute can start a new run.
			synchronized(AppUpgrade.this){
                Log.d("AppUpgradde", "AppUpgrade finish!!!-------");
                m_appUpgradeFramework = null;
		        m_isRunning = false;
			}			
        }
	}
}
