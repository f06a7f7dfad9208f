/*
 * Offers account binding through three buttons. Two of them post
 * UserPassUtils.bindLoginByAccountType to the main handler with a site string. The third registers
 * a receiver for the "TelecomAccount" action once, then runs requestVerify, which shows a spinner
 * and, after a background step, calls LoginCenter.executLoginTask with the same handler. When
 * mHandler gets a successful MSG_BIND_LOGIN it sets isSendBroadcast and closes, so finishPage
 * broadcasts the userpass action before finishing. onDestroy drops pending handler work and
 * unregisters the receiver.
 */
package com.cn21.android.news.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import cn.com.chinatelecom.account.lib.apk.AccessTokenResult;
import cn.com.chinatelecom.account.lib.apk.MsgBroadcastReciver;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.business.LoginCenter;
import com.cn21.android.news.business.UserPassUtils;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.ToastUtil;

import java.text.SimpleDateFormat;

import userpass.sdk.util.UP_ThirdAccountBindHelper;

public class BindUPActivity extends BaseActivity {
	static final SimpleDateFormat TIMESTAMP_FORMATER = new SimpleDateFormat(
    "yyyy-MM-dd HH:mm:ss" );
	private Context m_Context;
	/**
	 * The handler is created with the activity on the main thread, so its messages and posted
	 * runnables run there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Only MSG_BIND_LOGIN is handled. When arg1 is 0 or -42 the page closes with the
			// broadcast flag set.
			case UserPassUtils.MSG_BIND_LOGIN:

				// 用户中心登录完成
				if ((msg.arg1 == 0) || (msg.arg1 == -42)) {

					isSendBroadcast = true;
					finishPage();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Type 8195 runs requestVerify again, type 16387 only shows a cancel toast, and any other type
	 * is ignored.
	 */
	private MsgBroadcastReciver telecomReciver = new MsgBroadcastReciver() {

		@Override
		public void switchMsg(int type, Intent msg) {
			switch (type) {
			case 8195:
				requestVerify();
				break;

			case 16387:
				ToastUtil.showLongToast(m_Context, "用户将本次操作取消了！");
				break;
			}

		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.user_login_by_sina:
				loginBySinaOrQQ("sina");
				break;
			case R.id.user_login_by_tianyi:
				loginByTianyi();
				break;
			case R.id.user_login_by_qq:
				loginBySinaOrQQ("qqWeibo");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 是否在关闭页面时发送登录成功的广播
	 */
	private boolean isSendBroadcast = false;

	/*
	 * 显示等待框后执行登录
	 */
	protected void requestVerify() {
		// The network check and toasts use the application context. The progress dialog below
		// takes BindUPActivity.this instead, because a dialog needs an activity window.
		if (!NetworkUtil.isNetworkAvailable(m_Context)) {
			ToastUtil.showLongToast(m_Context, "网络不给力！");
		} else {
			new AsyncTask<String, Void, AccessTokenResult>() {

				ProgressDialog progress;

				// 在UI线程显示等待框
				@Override
				protected void onPreExecute() {
					progress = new ProgressDialog(BindUPActivity.this);
					progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

					progress.setMessage("请稍候...");// 设置ProgressDialog
													// 提示的消息内容

					progress.setIndeterminate(true); // 设置ProgressDialog 的进度条是否不明确
					progress.setCancelable(true);
					progress.show();

				}

				@Override
				protected AccessTokenResult doInBackground(String... args) {
					return null;
				}

				// 任务执行完后在UI线程回调
				@Override
				protected void onPostExecute(AccessTokenResult result) {
					// dismiss is guarded so that a failure here, for example once the activity
					// window is gone, does not stop the login call that follows.
					try {
						progress.dismiss();
					} catch (Exception e) {

						e.printStackTrace();
					}

					// 执行登录操作
					LoginCenter.executLoginTask(AppApplication.getAppContext(), mHandler);
				}
			}.execute("");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login_layout);
		m_Context = AppApplication.getAppContext();

		findViewById(R.id.user_login_by_sina).setOnClickListener(clickListener);
		findViewById(R.id.user_login_by_qq).setOnClickListener(clickListener);
		findViewById(R.id.user_login_by_tianyi)
				.setOnClickListener(clickListener);
	}

	private void loginBySinaOrQQ(final String site) {
		if (!NetworkUtil.isNetworkAvailable(m_Context)) {
			ToastUtil.showLongToast(m_Context, "网络不给力！");
		} else {
			// Posting moves the bind call to a later turn of the main loop. If the page is
			// destroyed first, removeCallbacksAndMessages in onDestroy drops it.
			mHandler.post(new Runnable() {
				@Override
				public void run() { 
					UserPassUtils.getInstance().bindLoginByAccountType(BindUPActivity.this, site,BindUPActivity.this.mHandler);
				}
			});
		}
	}

	/*
	 * 注册天翼账号广播接收器并执行登录
	 */
	protected void loginByTianyi() {

		// The Registered flag stops repeated taps from registering the same receiver twice, and
		// tells onDestroy whether it has to unregister.
		if (!telecomReciver.Registered) {
			IntentFilter filter = new IntentFilter("TelecomAccount");
			registerReceiver(telecomReciver, filter);
			telecomReciver.Registered = true;
		}

		requestVerify();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Preferences pref = new Preferences(m_Context);
		if (pref.getBoolean(R.string.pref_key_nightMode, false)) {
			// 夜间模式
			nightMode();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every pending message and runnable, so no late login result reaches
		// the finished page.
		mHandler.removeCallbacksAndMessages(null);
		if (telecomReciver.Registered) {
			telecomReciver.Registered = false;
			unregisterReceiver(telecomReciver);
		}
	}

	private void nightMode() {

		// do nothing.
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			finishPage();

			return true;

		default:

			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void finishPage() {


		// Only a successful MSG_BIND_LOGIN sets this. On the back-key path it stays false, so no
		// broadcast is sent.
		if (isSendBroadcast) {
			Intent m_Intent = new Intent("com.cn21.android.news.userpass.logout");
			sendBroadcast(m_Intent);
		}

		finish();
		overridePendingTransition(R.anim.activity_notmove,
				R.anim.slide_out_right);

	}

	/**
	 * Every result goes to UP_ThirdAccountBindHelper before super, whatever the requestCode.
	 */
	@Override
	 protected void onActivityResult( int requestCode  ,
	        int resultCode,Intent data)
	{                       
		// QQ授权回调
	        UP_ThirdAccountBindHelper.getInstance(this).initQQOnActivityResult(requestCode, resultCode, data);
	        super.onActivityResult(requestCode, resultCode, data) ;
	}

}
