/*
 * Starts WeChat, QQ or Weibo login through LoginManager and holds a static gateway-login flag that
 * the login methods turn on. WeChat first checks that its app is installed. QQ and Weibo results
 * must be passed back through onActivityResult.
 */
package com.cn21.android.news.utils;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 第三方帐号（微信、QQ、微博）登录，由 LoginManager 完成，结果以 LoginEvent 通知。
 * 发起第三方登录后重新允许网关自动登录。
 */
public class ThirdPartyLogin {

	private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

	/**
	 * Static and shared by all callers. Only setGatewayLoginEnabled turns it off, and each login
	 * that goes ahead turns it back on.
	 */
	private static boolean gatewayLoginEnabled = true;

	public interface LoginCallback {
		void onNotInstalled();

		void onCancel();

		void onFail();

		void onSuccess();
	}

	public static boolean isGatewayLoginEnabled() {
		return gatewayLoginEnabled;
	}

	public static void setGatewayLoginEnabled(boolean enabled) {
		gatewayLoginEnabled = enabled;
	}

	/** 没有安装微信时只回调 onNotInstalled */
	public static void loginWithWeixin(Activity activity, LoginCallback callback) {
		// A new API object is created on each call just for the install check.
		if (!WXAPIFactory.createWXAPI(activity, WEIXIN_APP_ID).isWXAppInstalled()) {
			if (callback != null) {
				callback.onNotInstalled();
			}
			return;
		}
		gatewayLoginEnabled = true;
		LoginManager.loginWeixin(activity, null);
	}

	public static void loginWithQq(Activity activity, LoginManager.LoginCallback callback) {
		gatewayLoginEnabled = true;
		LoginManager.loginQQ(activity, callback);
	}

	public static void loginWithWeibo(Activity activity, LoginManager.LoginCallback callback) {
		gatewayLoginEnabled = true;
		LoginManager.loginSina(activity, callback);
	}

	/** QQ、微博登录页返回的结果交给对应的 SDK */
	public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
		LoginManager.handleActivityResult(requestCode, resultCode, data, activity);
	}
}
