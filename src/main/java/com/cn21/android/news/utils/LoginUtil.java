/*
 * Forwards login checks and login-page launches to LoginUtils.
 */
package com.cn21.android.news.utils;

import android.content.Context;

/**
 * 登录状态与打开登录页，由 LoginUtils 完成。
 */
public class LoginUtil {

	public static boolean isLoggedIn() {
		return LoginUtils.isLoggedIn();
	}

	/**
	 * Same as isLoggedIn.
	 */
	public static boolean isLogin() {
		return LoginUtils.isLoggedIn();
	}

	public static void startLogin(Context context, int loginTo, boolean finishAfterLogin) {
		LoginUtils.startLogin(context, loginTo, finishAfterLogin);
	}

	/**
	 * Same as startLogin.
	 */
	public static void launchLogin(Context context, int loginTo, boolean finishAfterLogin) {
		LoginUtils.startLogin(context, loginTo, finishAfterLogin);
	}

	/**
	 * Uses LoginUtils' default launch, with loginTo 0 and the page finishing after login.
	 */
	public static void toLogin(Context context) {
		LoginUtils.startLogin(context);
	}
}
