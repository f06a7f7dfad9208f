/*
 * Connects the app to the CtAuth SDK for account sign-in and for verifying WeChat, QQ and Weibo
 * codes. init gives CtAuth the app's identifiers. login opens the SDK's auth screen and, on
 * success, stores the token, its expiry and the login mode, then hands the user to LoginManager
 * through onTianyiBound. Failed sign-ins are mapped by handleLoginResult onto LoginStatusCallback
 * methods. Each verify method runs its SDK call on AsyncExecutor.executor and reports through its
 * own callback on the main thread, treating result 0 as success.
 */
package com.cn21.android.news.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.com.chinatelecom.account.lib.auth.AuthResultListener;
import cn.com.chinatelecom.account.lib.auth.CtAuth;
import cn.com.chinatelecom.account.lib.model.AuthResultModel;
import cn.com.chinatelecom.account.lib.model.QQVerifyResult;
import cn.com.chinatelecom.account.lib.model.WeChatVerifyResult;
import cn.com.chinatelecom.account.lib.model.WeiboVerifyResult;

import com.cn21.android.news.manage.AsyncExecutor;
import com.cn21.android.news.material.events.UserInfoEvent;
import com.cn21.android.news.model.QueryUserInfoBean;
import com.cn21.msclib.Helper;

public class TianyiVerifier {
	
	/**
	 * Same value as the loginStyle that onTianyiBound and handleLoginResult put on their events.
	 */
	public static int defaultLoginStyle = 1;

	/**
	 * 初始化
	 * @param context
	 */
	public static void init(Context context) {
		// The second identifier is built as a String from what Helper.sa57e3 returns instead of
		// from a literal.
		CtAuth.getInstance().init(context, "YOUR_CTAUTH_APP_ID",
                new String(Helper.sa57e3()));
	}

	public static void login(final Context context,
			final LoginStatusCallback callback) {
		CtAuth.getInstance().openAuthActivity(context, new AuthResultListener() {

			@Override
			public void onSuccess(AuthResultModel authResultModel) {
				if (authResultModel != null) {
					// Result 0 counts as success. atExpiresIn is multiplied by 1000L, so it is
					// treated as seconds, and the long arithmetic avoids int overflow. For
					// example, 7200 becomes now plus 7,200,000 ms, an absolute expiry time in
					// epoch milliseconds.
					if (authResultModel.result == 0) {
						Logger.info("LogOut", "accessToken received");
						UserInfoUtil.saveUserAccessToken(authResultModel.accessToken);
						UserInfoUtil.saveUserExpiresIn(System.currentTimeMillis() + authResultModel.atExpiresIn * 1000L);
						UserInfoUtil.saveTianYiLoginMode(String.valueOf(authResultModel.loginMode));
						// On success the callback is not called; login continues through
						// LoginManager instead.
						onTianyiBound(context);
					} else if (callback != null) {
						callback.onOtherError();
					}
				} else {
					if (callback != null) {
						callback.onOtherError();
					}
				}
			}

			@Override
			public void onFail(AuthResultModel authResultModel) {
				if (authResultModel != null) {
					// The failure code and message are copied into a QueryUserInfoBean so
					// handleLoginResult can map them. A null model triggers no callback at all.
					QueryUserInfoBean bean = new QueryUserInfoBean();
					bean.result = authResultModel.result;
					bean.msg = authResultModel.msg;
					handleLoginResult(context, bean, callback);
				}
			}

			@Override
			public void onCustomDeal(int errCode, String msg) {

			}

		});
	}

	/**
	 * Marks the account as bound and dispatches a login event with loginStyle 1 but no profile
	 * fields set.
	 */
	public static void onTianyiBound(Context context) {

		UserInfoEvent userInfoEvent = new UserInfoEvent();
		userInfoEvent.loginStyle = 1;
		UserInfoUtil.saveUserIsBindTianyi(true);
		LoginManager.dispatchLogin(context, userInfoEvent);

	}
	
	public static void verifyWeChat(final Context context, final String code, final WeChatVerifyCallback callback) {
		
		// doInBackground runs the blocking SDK call off the main thread, and onPostExecute
		// delivers the outcome on the main thread.
		new AsyncTask<Object, Integer, WeChatVerifyResult>() {

			@Override
			protected WeChatVerifyResult doInBackground(
					Object... params) {
				// If no CtAuth instance is available, null is returned, and onPostExecute reports
				// it as onFailure.
				if (CtAuth.getInstance() != null) {
					// 微信认证
					WeChatVerifyResult weChatVerifyResult = CtAuth
							.getInstance().weChatCodeVerify(context, code, "YOUR_WECHAT_APP_ID");
					return weChatVerifyResult;
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(WeChatVerifyResult result) {
				if (result != null) {
					if (result.result == 0) {
						if (callback != null) {
							callback.onSuccess(result);
						}
					} else {
						if (callback != null) {
							callback.onFailure();
						}
					}
				} else {
					if (callback != null) {
						callback.onFailure();
					}
				}
			}
		}.executeOnExecutor(AsyncExecutor.executor);
	}
	
	/**
	 * Same flow as verifyWeChat, except the code goes to qqTokenVerify and no app id is passed.
	 */
	public static void verifyQq(final Context context, final String code, final QqVerifyCallback callback) {
		
		new AsyncTask<Object, Integer, QQVerifyResult>() {

			@Override
			protected QQVerifyResult doInBackground(
					Object... params) {
				if (CtAuth.getInstance() != null) {
					// QQ认证
					QQVerifyResult qqVerifyResult = CtAuth.getInstance()
							.qqTokenVerify(context, code);
					return qqVerifyResult;
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(QQVerifyResult result) {
				if (result != null) {
					if (result.result == 0) {
						if (callback != null) {
							callback.onSuccess(result);
						}
					} else {
						if (callback != null) {
							callback.onFailure();
						}
					}
				} else {
					if (callback != null) {
						callback.onFailure();
					}
				}
			}
		}.executeOnExecutor(AsyncExecutor.executor);
	}
	
	 /**
	  * Same flow as verifyWeChat, except the code goes to weiboVerify and no app id is passed.
	  */
	 public static void verifyWeibo(final Context context, final String code, final WeiboVerifyCallback callback) {
		 
		 new AsyncTask<Object, Integer, WeiboVerifyResult>() {
		
				@Override
				protected WeiboVerifyResult doInBackground(
						Object... params) {
					if (CtAuth.getInstance() != null) {
						// 微博认证
						WeiboVerifyResult weiboVerifyResult = CtAuth
								.getInstance().weiboVerify(context, code);
		
						return weiboVerifyResult;
					}
				
					return null;
				}
				
				@Override
				protected void onPostExecute(WeiboVerifyResult result) {
					if (result != null) {
						if (result.result == 0) {
							if (callback != null) {
								callback.onSuccess(result);
							}
						} else {
							if (callback != null) {
								callback.onFailure();
							}
						}
					} else {
						if (callback != null) {
							callback.onFailure();
						}
					}
				}
			}.executeOnExecutor(AsyncExecutor.executor);
	 }
	
	//call backs
	public interface LoginStatusCallback {
		/**
		 * Only handleLoginResult calls the first four methods. login also calls onOtherError
		 * directly when a success result is null or nonzero.
		 */
		void onUserCancel();
		void onNeedBind();
		void onNeedRegister();
		void onNeedPassword();
		void onOtherError();
	}
	
	public interface WeChatVerifyCallback {
		/**
		 * Called from onPostExecute on the main thread, and only with a result whose result field
		 * is 0.
		 */
		void onSuccess(WeChatVerifyResult weChatVerifyResult);
		void onFailure();
	}
	
	public interface QqVerifyCallback {
		void onSuccess(QQVerifyResult qqVerifyResult);
		void onFailure();
	}
	
	public interface WeiboVerifyCallback {
		void onSuccess(WeiboVerifyResult weiboVerifyResult);
		void onFailure();
	}
	
	/**
	 * Reads resultBean.result without a null check, so resultBean must not be null. Any code not
	 * listed goes to onOtherError, and success never calls the callback.
	 */
	public static void handleLoginResult(Context mContext, QueryUserInfoBean resultBean, LoginStatusCallback callback) {
		switch (resultBean.result) {
		case 0: {
			// On success the open id and mobile number are stored and the account is marked as
			// bound before the login event is dispatched.
			UserInfoUtil.saveOuterOpenID(resultBean.openId);
			
			UserInfoEvent userInfoEvent = new UserInfoEvent();
			// An empty nickname falls back to the mobile name. If both are empty, the event keeps
			// its default nickName.
			if (!TextUtils.isEmpty(resultBean.nickName)) {
				userInfoEvent.nickName = resultBean.nickName;
			} else if (!TextUtils.isEmpty(resultBean.nickName)) {
				userInfoEvent.nickName = resultBean.nickName;
			} else if (!TextUtils.isEmpty(resultBean.mobileName)) {
				userInfoEvent.nickName = resultBean.mobileName;
			}
			userInfoEvent.iconUrl = resultBean.userIconUrl;
			userInfoEvent.loginStyle = 1;
			userInfoEvent.mobileName = resultBean.mobileName;
			UserInfoUtil.saveUserMobile(resultBean.mobileName);
			UserInfoUtil.saveUserIsBindTianyi(true);
			LoginManager.dispatchLogin(mContext, userInfoEvent);
			break;
		}
		// The sign matters here: -7002 shares the cancel branch, while 7002 below asks for
		// registration.
		case -7002:
		case 0x00004003://天翼账号取消操作
			if (callback != null) {
				callback.onUserCancel();
			}
			break;
		case 7001:// 需要绑定
			if (callback != null) {
				callback.onNeedBind();
			}
			break;
		case 7002:// 天翼注册
			if (callback != null) {
				callback.onNeedRegister();
			}
			break;
		case 7003:// 需要设置密码
			if (callback != null) {
				callback.onNeedPassword();
			}
			break;
		// This includes any failure code from login that is not listed above.
		default:
			if (callback != null) {
				callback.onOtherError();
			}
			break;
		}
	}
}
