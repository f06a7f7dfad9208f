/*
 * Runs the three Tianyi login flows through one pipeline. authorize reports onStart, then runs the
 * CtAuth request in an AsyncTask background thread. Back on the main thread it either reports
 * failure or stores the account and starts the app-server login before onSuccess.
 */
package com.cn21.android.news.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cn21.android.news.material.events.UserInfoEvent;

import cn.com.chinatelecom.account.lib.bean.AuthResult;
import cn.com.chinatelecom.account.lib.auth.CtAuth;

/**
 * 天翼帐号登录：验证码登录、网关（一键）登录和天翼登录页。天翼帐号认证成功（result 为 0）后保存帐号令牌与手机号，
 * 再以登录方式 1 交给 LoginManager.dispatchLogin 登录到应用服务器，登录结果以 LoginEvent 通知。
 */
public class AuthHelper {

	/** 只走网关一键登录、失败时不拉起授权页的登录方式 */
	static final int LOGIN_TYPE_GATEWAY_ONLY = 253872;

	/**
	 * onStart runs synchronously on the thread that called the login method; onSuccess and onFail
	 * run on the main thread from onPostExecute.
	 */
	public interface AuthCallback {
		void onStart();

		void onSuccess(AuthResult authResult);

		void onFail(AuthResult authResult);
	}

	/**
	 * One CtAuth call, so the login types differ only in the request each one builds.
	 */
	private interface AuthRequest {
		AuthResult request(CtAuth authorizer);
	}

	public static void loginWithCode(Activity activity, final String phone, final String code, AuthCallback callback) {
		authorize(activity, callback, new AuthRequest() {
			@Override
			public AuthResult request(CtAuth authorizer) {
				return authorizer.eSurfingDynamicLogin(phone, code);
			}
		});
	}

	/** 网关自动登录，不弹出任何页面 */
	public static void gatewayLogin(Activity activity, AuthCallback callback) {
		authorize(activity, callback, new AuthRequest() {
			@Override
			public AuthResult request(CtAuth authorizer) {
				return authorizer.eSurfingLogin(LOGIN_TYPE_GATEWAY_ONLY);
			}
		});
	}

	/** 先试一键登录，不行时打开天翼登录页 */
	public static void loginWithTianyi(Activity activity, AuthCallback callback) {
		authorize(activity, callback, new AuthRequest() {
			@Override
			public AuthResult request(CtAuth authorizer) {
				return authorizer.eSurfingLogin(0);
			}
		});
	}

	private static void authorize(final Activity activity, final AuthCallback callback, final AuthRequest request) {
		// onStart fires before the task is even queued, so the UI can show progress at once.
		callback.onStart();
		new AsyncTask<Void, Void, AuthResult>() {
			@Override
			protected AuthResult doInBackground(Void... params) {
				// The CtAuth call runs here, off the main thread.
				return request.request(CtAuth.getInstance());
			}

			@Override
			protected void onPostExecute(AuthResult result) {
				// A null result and any nonzero result code both count as failure, so onFail may
				// receive null.
				if (result == null || result.result != 0) {
					callback.onFail(result);
					return;
				}
				// The account is saved and the server login dispatched before onSuccess, so that
				// callback already finds the stored token.
				onAuthorized(activity, result);
				callback.onSuccess(result);
			}
		}.execute();
	}

	static void onAuthorized(Activity activity, AuthResult result) {
		UserInfoUtil.saveUserAccessToken(result.accessToken);
		// An empty mobile name keeps the number stored earlier instead of overwriting it.
		if (!TextUtils.isEmpty(result.mobileName)) {
			UserInfoUtil.saveUserMobile(result.mobileName);
		}
		UserInfoUtil.saveUserTianyiUserId(result.userId);
		UserInfoUtil.saveUserIsBindTianyi(true);
		UserInfoEvent event = new UserInfoEvent();
		event.loginStyle = 1;
		event.mobileName = result.mobileName;
		LoginManager.dispatchLogin(activity, event);
	}
}
