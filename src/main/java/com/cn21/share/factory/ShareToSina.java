/*
 * Implements the share interface on top of the Weibo SDK. login runs SSO authorization and saves
 * the token it gets back, while logout and getUserInfo read that saved token. Each of the three
 * share methods builds a WeiboMultiMessage and sends it through the share API. Every public entry
 * point first requires an Activity context and a bean with an app id and key, then keeps the
 * activity and listener in fields that the asynchronous callbacks read later, so a newer call
 * replaces the listener of one still pending. App id and key are also written into static
 * Constants fields that later calls read back, and outcomes reach the caller only as integer codes
 * passed to IResponseListener.onResult.
 */
package com.cn21.share.factory;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.cn21.share.bean.ShareBean;
import com.cn21.share.bean.WeiBoShareBean;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享到新浪微博
 *
 */
public class ShareToSina implements IShare {
    /**
     * Rebuilt on every login or share call from an app id, the bean's redirect URL and the shared
     * Constants scope.
     */
    private AuthInfo mAuthInfo;

    /**
     * Receives every result code; each public call overwrites it, and every callback checks it for
     * null before use.
     */
    private IResponseListener mResponseListener;
    /**
     * Activity of the most recent call, used by the callbacks as context to read, write or clear
     * the saved token.
     */
    private Activity mActivity;

    private UsersAPI mUsersAPI;

    /**
     * Token in use: parsed from the login bundle, or read from AccessTokenKeeper before a user
     * lookup or share.
     */
    private Oauth2AccessToken mAccessToken;

    /**
     * Created only by login, so it stays null until login has run.
     */
    private SsoHandler mSsoHandler;

    /** OAuth2的Access Token获取地址 */
    private static final String OAUTH2_ACCESS_TOKEN_URL = "https://open.weibo.cn/oauth2/access_token";

    private String mCode;

    /**
     * Handles the request started by getUserInfo: a non-empty response body is passed on with code
     * 10, an empty body produces no callback at all, and a request error is reported as code 11
     * with the exception text.
     */
    private RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                if (mResponseListener != null) {
                    mResponseListener.onResult(10, response);
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            if (mResponseListener != null) {
                mResponseListener.onResult(11, e.toString());
            }
        }
    };

    /**
     * 登录的内部类
     * 
     */
    class AuthListener implements WeiboAuthListener {

        /**
         * When the session is valid, it is saved twice, through AccessTokenKeeper and as three
         * strings in the private TOKENSP preferences, and code 4 is then reported.
         */
        @Override
        public void onComplete(Bundle values) {
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(mActivity, mAccessToken);

                SharedPreferences tokenSP = mActivity.getSharedPreferences("TOKENSP", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = tokenSP.edit();

                String uid = mAccessToken.getUid();
                // Concatenating with an empty string turns the long expiry time into its decimal
                // text.
                String expiresIn = mAccessToken.getExpiresTime() + "";
                // The raw token string is taken from the bundle itself rather than from the parsed
                // token object.
                String accessToken = values.getString("access_token");

                editor.putString("weibo_uid", uid);
                editor.putString("weibo_expiresin", expiresIn);
                editor.putString("weibo_accesstoken", accessToken);
                // commit writes synchronously, so the preferences are on disk before the listener
                // hears about success.
                editor.commit();
                if (mResponseListener != null) {
                    mResponseListener.onResult(4, "");
                }
            } else {
                // An invalid session is reported as code 6; if the bundle carried an authorization
                // code, it is appended to the message.
                String code = values.getString("code");
                String message = "登录有错： ";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                if (mResponseListener != null) {
                    mResponseListener.onResult(6, message);
                }
            }
        }

        /**
         * The user backing out of authorization is reported as code 5.
         */
        @Override
        public void onCancel() {
            if (mResponseListener != null) {
                mResponseListener.onResult(5, "");
            }
        }

        /**
         * SDK errors during authorization share code 6 with the invalid-session case, so the
         * message text is the only way to tell them apart.
         */
        @Override
        public void onWeiboException(WeiboException e) {
            if (mResponseListener != null) {
                mResponseListener.onResult(6, e.toString());
            }
        }
    }

    /**
     * Starts SSO authorization. It requires app id, app key and redirect URL, copies them into
     * Constants, and receives the result later on AuthListener.
     */
    @Override
    public void login(Context ctx, ShareBean bean, IResponseListener listener) {
        if (!(ctx instanceof Activity)) {
            throw new ClassCastException("需要Activity类");
        }
        if (bean == null || TextUtils.isEmpty(bean.getAppId()) || TextUtils.isEmpty(bean.getAppKey())
                || TextUtils.isEmpty(bean.getRedirect_url())) {
            throw new ParamNullException("ShareBean 中的 appid等不得为空");
        }

        mActivity = (Activity) ctx;
        mResponseListener = listener;

        // These static writes are what getUserInfo later depends on for the app key.
        Constants.WEIBO_APP_ID = bean.getAppId();
        Constants.WEIBO_APP_KEY = bean.getAppKey();
        Constants.WEIBO_REDIRECT_URL = bean.getRedirect_url();

        mAuthInfo = new AuthInfo(mActivity, Constants.WEIBO_APP_ID, Constants.WEIBO_REDIRECT_URL, Constants.WEIBO_SCOPE);
        mSsoHandler = new SsoHandler(mActivity, mAuthInfo);
        // authorize returns at once; the outcome reaches AuthListener asynchronously.
        mSsoHandler.authorize(new AuthListener());
    }

    /**
     * Revokes the saved token on the server. Unlike login, it does not check the redirect URL.
     * Success is only visible as the saved token being cleared; the listener hears only about
     * errors.
     */
    @Override
    public void logout(Context ctx, ShareBean bean, IResponseListener listener) {

        if (!(ctx instanceof Activity)) {
            throw new ClassCastException();
        }
        mActivity = (Activity) ctx;
        mResponseListener = listener;

        if (bean == null || TextUtils.isEmpty(bean.getAppId()) || TextUtils.isEmpty(bean.getAppKey())) {
            throw new ParamNullException("ShareBean 中的 appid等不得为空");
        }
        Constants.WEIBO_APP_ID = bean.getAppId();
        Constants.WEIBO_APP_KEY = bean.getAppKey();

        // Uses whatever token AccessTokenKeeper last saved, whether it came from login or from a
        // share callback.
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mActivity);
        LogoutAPI logoutAPI = new LogoutAPI(mActivity, Constants.WEIBO_APP_KEY, accessToken);
        logoutAPI.logout(new LogOutRequestListener());
    }

    /**
     * Looks up the profile of the user who owns the saved token. The app key is read from
     * Constants, not from the bean, so an earlier login, logout or share call must have set it.
     * Without a valid saved token, no request is made and the listener gets code 11 with a
     * login-required message.
     */
    @Override
    public void getUserInfo(Context ctx, ShareBean bean, IResponseListener listener) {
        if (!(ctx instanceof Activity)) {
            throw new ClassCastException("需要Activity类");
        }
        if (bean == null || TextUtils.isEmpty(bean.getAppId()) || TextUtils.isEmpty(bean.getAppKey())) {
            throw new ParamNullException("ShareBean 中的 appid等不得为空");
        }

        mActivity = (Activity) ctx;
        mResponseListener = listener;
        mAccessToken = AccessTokenKeeper.readAccessToken(mActivity);
        if (mAccessToken != null && mAccessToken.isSessionValid()) {
            mUsersAPI = new UsersAPI(mActivity, Constants.WEIBO_APP_KEY, mAccessToken);
            // The stored uid must be numeric; otherwise parseLong throws NumberFormatException to
            // the caller.
            long uid = Long.parseLong(mAccessToken.getUid());
            mUsersAPI.show(uid, mListener);
        } else {
            if (mResponseListener != null) {
                mResponseListener.onResult(11, "需要先登录");
            }
        }
    }

    /** 微博分享接口。 */
    private IWeiboShareAPI mWeiboShareAPI;

    /**
     * Shares the bean's title as plain text. Title, app id and app key are required, but the
     * redirect URL is passed to AuthInfo without being checked.
     */
    @Override
    public void shareText(Context ctx, ShareBean bean, boolean isSSO, IResponseListener listener) throws ClassCastException {
        if (!(ctx instanceof Activity)) {
            throw new ClassCastException("需要Activity类");
        }
        if (bean == null || TextUtils.isEmpty(bean.getTitle()) || TextUtils.isEmpty(bean.getAppId()) || TextUtils.isEmpty(bean.getAppKey())) {
            throw new ParamNullException("ShareBean 中的 appid等不得为空");
        }

        mActivity = (Activity) ctx;
        mResponseListener = listener;
        Constants.WEIBO_APP_ID = bean.getAppId();
        Constants.WEIBO_APP_KEY = bean.getAppKey();

        // A fresh share API object is created on each call from the app id just stored.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mActivity, Constants.WEIBO_APP_ID);

        // 注册到微博客户端
        mWeiboShareAPI.registerApp();

        // The share request below is sent with this saved token's string value.
        mAccessToken = AccessTokenKeeper.readAccessToken(mActivity);

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj(bean.getTitle());

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the transaction id, so two requests made in
        // the same millisecond would carry the same id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // Built from the bean directly here, while login builds it from the Constants fields.
        mAuthInfo = new AuthInfo(mActivity, bean.getAppId(), bean.getRedirect_url(), Constants.WEIBO_SCOPE);

        // On success the token parsed from the result bundle is stored. The listener receives 1 on
        // success, 2 on cancel and 3 on error.
        mWeiboShareAPI.sendRequest(mActivity, request, mAuthInfo, mAccessToken.getToken(), new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException e) {
                if (mResponseListener != null) {
                    mResponseListener.onResult(3, e.toString());
                }
            }

            @Override
            public void onComplete(Bundle bundle) {
                // The returned bundle is parsed and saved as the new token, replacing what
                // AccessTokenKeeper held, before code 1 is reported.
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(mActivity, newToken);
                if (mResponseListener != null) {
                    mResponseListener.onResult(1, "");
                }
            }

            @Override
            public void onCancel() {
                if (mResponseListener != null) {
                    mResponseListener.onResult(2, "");
                }
            }
        });
    }

    /**
     * Shares a link card. The bean must be a WeiBoShareBean, and an empty description, url or
     * title stops the call before any SDK object is created.
     */
    @Override
    public void shareWebPage(Context ctx, ShareBean bean, boolean isSSO, IResponseListener listener) {

        if (!(ctx instanceof Activity)) {
            throw new ClassCastException("需要Activity类");
        }
        if (!(bean instanceof WeiBoShareBean)) {
            throw new ClassCastException("需要WeiBoShareBean类");
        }

        mActivity = (Activity) ctx;
        mResponseListener = listener;

        WeiBoShareBean weibobean = null;
        weibobean = (WeiBoShareBean) bean;

        if (weibobean == null || TextUtils.isEmpty(weibobean.getAppId()) || TextUtils.isEmpty(weibobean.getAppKey())) {
            throw new ParamNullException("ShareBean 中的 appid等不得为空");
        }

        Constants.WEIBO_APP_ID = weibobean.getAppId();
        Constants.WEIBO_APP_KEY = weibobean.getAppKey();

        String url = weibobean.getUrl();
        String title = weibobean.getTitle();
        String description = weibobean.getDescription();
        Bitmap bitmap = weibobean.getBitmap();
        // Reports code 3 and returns when the description, url or title is empty.
        if (TextUtils.isEmpty(description) || TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
            if (mResponseListener != null) {
                mResponseListener.onResult(3, "description, url and title must not be empty");
            }
            return;
        }

        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mActivity, Constants.WEIBO_APP_ID);

        // 注册到微博客户端
        mWeiboShareAPI.registerApp();

        mAccessToken = AccessTokenKeeper.readAccessToken(mActivity);

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // The description fills the card's title, description and default text, and the url
        // becomes its action URL.
        weiboMessage.mediaObject = getWebpageObj(description, url, bitmap);
        // With no bitmap, the message has no image object and the card has no thumbnail.
        if (bitmap != null) {
            weiboMessage.imageObject = getImageObj(bitmap);
        }
        weiboMessage.textObject = getTextObj(title);

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        mAuthInfo = new AuthInfo(mActivity, bean.getAppId(), bean.getRedirect_url(), Constants.WEIBO_SCOPE);

        // Same callback codes as shareText: 1 after the returned token is saved, 2 on cancel, 3 on
        // error.
        mWeiboShareAPI.sendRequest(mActivity, request, mAuthInfo, mAccessToken.getToken(), new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException e) {
                if (mResponseListener != null) {
                    mResponseListener.onResult(3, e.toString());
                }
            }

            @Override
            public void onComplete(Bundle bundle) {
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(mActivity, newToken);
                if (mResponseListener != null) {
                    mResponseListener.onResult(1, "");
                }

            }

            @Override
            public void onCancel() {
                if (mResponseListener != null) {
                    mResponseListener.onResult(2, "");
                }
            }
        });
    }

    /**
     * Shares only the bean's bitmap, as an image object with no text. A null bitmap returns after
     * the static app fields are updated but before any request is made, and the listener receives
     * no code.
     */
    @Override
    public void shareImage(Context ctx, ShareBean bean, boolean isSSO, IResponseListener listener) {
        if (!(ctx instanceof Activity)) {
            throw new ClassCastException("需要Activity类");
        }
        if (!(bean instanceof WeiBoShareBean)) {
            throw new ClassCastException("需要WeiBoShareBean类");
        }

        mActivity = (Activity) ctx;
        mResponseListener = listener;
        WeiBoShareBean weibobean = null;
        weibobean = (WeiBoShareBean) bean;

        if (weibobean == null || TextUtils.isEmpty(weibobean.getAppId()) || TextUtils.isEmpty(weibobean.getAppKey())) {
            throw new ParamNullException("ShareBean 中的 appid等不得为空");
        }

        Constants.WEIBO_APP_ID = weibobean.getAppId();
        Constants.WEIBO_APP_KEY = weibobean.getAppKey();

        Bitmap bitmap = weibobean.getBitmap();

        if (bitmap == null) {
            return;
        }

        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mActivity, Constants.WEIBO_APP_ID);

        // 注册到微博客户端
        mWeiboShareAPI.registerApp();

        mAccessToken = AccessTokenKeeper.readAccessToken(mActivity);

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (bitmap != null) {
            weiboMessage.imageObject = getImageObj(bitmap);
        }

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        mAuthInfo = new AuthInfo(mActivity, bean.getAppId(), bean.getRedirect_url(), Constants.WEIBO_SCOPE);

        // Callbacks mirror the other shares: the returned token is saved and code 1 is sent, 2 is
        // sent on cancel, and 3 with the exception text on error.
        mWeiboShareAPI.sendRequest(mActivity, request, mAuthInfo, mAccessToken.getToken(), new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException e) {
                if (mResponseListener != null) {
                    mResponseListener.onResult(3, e.toString());
                }
            }

            @Override
            public void onComplete(Bundle bundle) {
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(mActivity, newToken);
                if (mResponseListener != null) {
                    mResponseListener.onResult(1, "");
                }
            }

            @Override
            public void onCancel() {
                if (mResponseListener != null) {
                    mResponseListener.onResult(2, "");
                }
            }
        });
    }

    /**
     * 创建文本消息对象。
     * 
     * @return 文本消息对象。
     */
    private TextObject getTextObj(String title) {
        // Wraps the given string as the message text with no length or null check.
        TextObject textObject = new TextObject();
        textObject.text = title;
        return textObject;
    }

    /**
     * 创建图片消息对象。
     * 
     * @return 图片消息对象。
     */
    private ImageObject getImageObj(Bitmap bitmap) {
        // setImageObject attaches the bitmap to the SDK object that carries it in the message.
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**
     * 创建多媒体（网页）消息对象。
     * 
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj(String descption, String url, Bitmap bitmap) {
        WebpageObject mediaObject = new WebpageObject();
        // A new GUID on each call gives every card its own identify value.
        mediaObject.identify = Utility.generateGUID();
        String.format("【%1$s】（分享自 WeiboSDKDemo %2$s）", descption, url);
        mediaObject.title = descption;
        mediaObject.description = descption;
        // The thumbnail is optional; a null bitmap leaves the card without one.
        if (bitmap != null) {
            mediaObject.setThumbImage(bitmap);
        }
        mediaObject.actionUrl = url;
        mediaObject.defaultText = descption;
        return mediaObject;
    }

    /**
     * Returns the handler created by the last login call, or null if login has not run on this
     * instance.
     */
    public SsoHandler getSSOHandler() {
        return mSsoHandler;
    }

    /**
     * Handles the logout response. The stored token is cleared only when the JSON body's result
     * field equals "true", ignoring case. A missing field or a malformed body is printed via
     * printStackTrace and nothing is reported, and an empty body is ignored.
     */
    private class LogOutRequestListener implements RequestListener {

        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String value = obj.getString("result");

                    if ("true".equalsIgnoreCase(value)) {
                        AccessTokenKeeper.clear(mActivity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // Network or SDK errors during logout are reported as code 9.
            if (mResponseListener != null) {
                mResponseListener.onResult(9, e.toString());
            }
        }

    }

    /**
     * Does nothing for this platform; the listener is never called.
     */
    @Override
    public void getUserInfoViaToken(Context mContext, ShareBean mShareBean, IResponseListener mResponseListener) {

    }

	@Override
	public IUiListener getIUiListener() {
		// This platform supplies no IUiListener, so callers get null.
		return null;
	}

    /**
     * Does nothing and never calls the listener.
     */
    @Override
    public void shareWXMini(Context mContext, ShareBean mShareBean, IResponseListener mResponseListener) {
        
    }
}
