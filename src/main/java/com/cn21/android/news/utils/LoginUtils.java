/*
 * Reports whether a user is logged in and opens the login page, with many short overloads that
 * come down to one startLogin.
 */
package com.cn21.android.news.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cn21.android.news.activity.LoginActivity2;

/**
 * 登录状态与打开登录页。登录页以 login_to 标明从哪里来，登录后以结果码 200 带回 login_to 与 login_state。
 */
public class LoginUtils {

	public static boolean isLoggedIn() {
		// A login state of -1 means not logged in; any other value counts as logged in.
		return AccountUtils.getLoginState() != -1;
	}

	public static boolean isLogin() {
		return isLoggedIn();
	}

	/**
	 * 打开登录页；从页面打开时等待结果（请求码即 loginTo），否则另起任务栈。
	 */
	public static void startLogin(Context context, int loginTo, boolean finishAfterLogin) {
		Intent intent = new Intent(context, LoginActivity2.class);
		intent.putExtra("login_to", loginTo);
		intent.putExtra("is_finish_after_login", finishAfterLogin);
		// loginTo is used as the request code, so a negative value gets no onActivityResult.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.startActivityForResult(intent, loginTo);
		} else {
			// A context that is not an Activity has no task to join, so starting an activity from
			// it needs FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static void startLogin(Context context, int loginTo) {
		startLogin(context, loginTo, true);
	}

	/**
	 * The default is loginTo 0 with the page finishing after login.
	 */
	public static void startLogin(Context context) {
		startLogin(context, 0, true);
	}

	public static void login(Context context, int loginTo, boolean finishAfterLogin) {
		startLogin(context, loginTo, finishAfterLogin);
	}

	public static void openLogin(Context context, int loginTo) {
		startLogin(context, loginTo, true);
	}

	public static void toLogin(Context context, int loginTo) {
		startLogin(context, loginTo, true);
	}

	public static void toLogin(Context context) {
		startLogin(context);
	}

	public static void showLogin(Context context) {
		startLogin(context);
	}

	public static void goToLogin(Context context) {
		startLogin(context);
	}

	/** 退出登录：清除本地的登录信息 */
	public static void logout(Context context) {
		UserInfoUtil.clearUserLoginInfo();
	}

	/**
	 * 升级时的数据迁移：本版本的登录信息仍存在原来的键下，没有要搬的数据。
	 */
	public static void upgradeData(Context context) {
	}
}
