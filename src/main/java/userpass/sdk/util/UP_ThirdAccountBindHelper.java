/*
 * Singleton that runs the OAuth authorization of one of three platforms on the current Activity
 * and reports the token through OnGotThirdAccountAccessTokenListener. getThirdAccountAccessToken
 * starts a flow and stores its handler or listener in fields; initQQOnActivityResult later
 * finishes it from the Activity result. clearListenersAndReceivers drops all of that state,
 * including the Activity, so getInstance must be called again before the next flow.
 */
package userpass.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;

import org.json.JSONObject;

/**
 * 取得第三方帐号(新浪微博、QQ 空间、腾讯微博)的授权 token，交给通行证绑定流程。
 * QQ 与腾讯微博授权的结果经由 Activity.onActivityResult 回来，调用方须转给 initQQOnActivityResult。
 */
public class UP_ThirdAccountBindHelper {

	/**
	 * Account type keys accepted by getThirdAccountAccessToken; any other string goes straight to
	 * onGotAccessTokenError.
	 */
	public static final String ACCOUNT_TYPE_SINA_WEIBO = "sina";
	public static final String ACCOUNT_TYPE_QZONE = "qq";
	public static final String ACCOUNT_TYPE_TENCENT_WEIBO = "qqWeibo";

	/**
	 * Public mutable settings that are read when a flow starts, so a change applies to the next
	 * flow only.
	 */
	public static String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static String SINA_APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static String SINA_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	public static String SINA_SCOPE = "all";
	public static String QQ_WEIBO_APP_KEY = "YOUR_QQ_WEIBO_APP_KEY";

	/** 腾讯微博授权页的请求码 */
	private static final int REQUEST_QQ_WEIBO = 1002;

	/**
	 * Success ends in the platform's own callback; failure, cancellation or an unknown type ends
	 * in onGotAccessTokenError.
	 */
	public interface OnGotThirdAccountAccessTokenListener {
		void onGotSinaAccessToken(String accessToken, String expiresIn, String uid, String refreshToken);

		void onGotQQZoneAccessToken(Tencent tencent, String expiresIn);

		void onGotQQWeiboAccessToken(OAuthV2 oauth);

		void onGotAccessTokenError();
	}

	/**
	 * Shared across Activities; the fields below hold one flow at a time, so starting a new flow
	 * replaces the previous handler or listener.
	 */
	private static UP_ThirdAccountBindHelper instance;

	private Activity activity;
	private Tencent tencent;
	private IUiListener qqListener;
	private SsoHandler ssoHandler;
	private OnGotThirdAccountAccessTokenListener qqWeiboListener;

	private UP_ThirdAccountBindHelper() {
	}

	/** 单例；每次调用都换成当前的 Activity。 */
	public static synchronized UP_ThirdAccountBindHelper getInstance(Activity activity) {
		if (instance == null) {
			instance = new UP_ThirdAccountBindHelper();
		}
		// Replaced even when the instance already exists, so the helper always acts on the latest
		// caller's Activity.
		instance.activity = activity;
		return instance;
	}

	public void getThirdAccountAccessToken(String accountType, final OnGotThirdAccountAccessTokenListener listener) {
		// The constant is the receiver of equals, so a null accountType falls through to the error
		// branch instead of throwing.
		if (ACCOUNT_TYPE_SINA_WEIBO.equals(accountType)) {
			// Kept in a field because its authorizeCallBack must be fed the Activity result later
			// in initQQOnActivityResult.
			ssoHandler = new SsoHandler(activity, new AuthInfo(activity, SINA_APP_KEY, SINA_REDIRECT_URL, SINA_SCOPE));
			ssoHandler.authorize(new WeiboAuthListener() {
				@Override
				public void onComplete(Bundle values) {
					Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
					// A null token, or one whose session is not valid, is reported as an error.
					if (token != null && token.isSessionValid()) {
						// expires_in is read from the raw Bundle rather than from the token
						// object, so it reaches the listener as the Bundle's string.
						listener.onGotSinaAccessToken(token.getToken(), values.getString("expires_in"), token.getUid(), token.getRefreshToken());
					} else {
						listener.onGotAccessTokenError();
					}
				}

				@Override
				public void onWeiboException(WeiboException e) {
					listener.onGotAccessTokenError();
				}

				@Override
				public void onCancel() {
					listener.onGotAccessTokenError();
				}
			});
		} else if (ACCOUNT_TYPE_QZONE.equals(accountType)) {
			// A new Tencent object for each flow; onComplete stores the token and openid on it
			// before passing it on, so the listener receives it with both set.
			tencent = Tencent.createInstance(QQ_APP_ID, activity);
			qqListener = new IUiListener() {
				@Override
				public void onComplete(Object response) {
					try {
						// A null response, one that is not a JSONObject, or one missing any of the
						// three keys throws here and is reported as an error.
						JSONObject json = (JSONObject) response;
						String token = json.getString("access_token");
						String expiresIn = json.getString("expires_in");
						tencent.setAccessToken(token, expiresIn);
						tencent.setOpenId(json.getString("openid"));
						listener.onGotQQZoneAccessToken(tencent, expiresIn);
					} catch (Exception e) {
						listener.onGotAccessTokenError();
					}
				}

				@Override
				public void onError(UiError e) {
					listener.onGotAccessTokenError();
				}

				@Override
				public void onCancel() {
					listener.onGotAccessTokenError();
				}
			};
			// The answer comes back through initQQOnActivityResult, which hands qqListener to
			// Tencent.onActivityResultData.
			tencent.login(activity, "all", qqListener);
		} else if (ACCOUNT_TYPE_TENCENT_WEIBO.equals(accountType)) {
			// 腾讯微博的授权页，结果经 onActivityResult 回到 initQQOnActivityResult
			qqWeiboListener = listener;
			OAuthV2 oauth = new OAuthV2();
			oauth.setClientId(QQ_WEIBO_APP_KEY);
			// The OAuthV2 object travels in the Intent under "oauth" and is read back under the
			// same key; the request code is how initQQOnActivityResult recognizes this result.
			activity.startActivityForResult(new Intent(activity, OAuthV2AuthorizeWebView.class).putExtra("oauth", oauth), REQUEST_QQ_WEIBO);
		} else {
			// Unknown types fail at once, on the calling thread.
			listener.onGotAccessTokenError();
		}
	}

	public void initQQOnActivityResult(int requestCode, int resultCode, Intent data) {
		// Each stored handler is offered the result in turn, because nothing here records which
		// flow is waiting.
		if (qqListener != null) {
			Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
		}
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// Only the Tencent Weibo result is matched by request code here; the listener is cleared
		// after one use, so a later result with the same code is ignored.
		if (requestCode == REQUEST_QQ_WEIBO && qqWeiboListener != null) {
			// Any other result code or missing data, for example after the user backs out, is
			// reported as an error.
			if (resultCode == OAuthV2AuthorizeWebView.RESULT_CODE && data != null) {
				qqWeiboListener.onGotQQWeiboAccessToken((OAuthV2) data.getSerializableExtra("oauth"));
			} else {
				qqWeiboListener.onGotAccessTokenError();
			}
			qqWeiboListener = null;
		}
	}

	public void clearListenersAndReceivers() {
		// After this, results that arrive reach no listener, and a new flow needs
		// getInstance(activity) because the Activity is gone.
		qqListener = null;
		ssoHandler = null;
		qqWeiboListener = null;
		tencent = null;
		activity = null;
	}
}
