/*
 * Drives sign-in to the app's own server through QQ, Sina Weibo, Weixin or an already stored
 * Tianyi session. A platform login reports its result code to handleLoginCallback. On
 * authorization the flow verifies the QQ or Sina token with Tianyi, fetches the platform profile
 * and builds a UserInfoEvent. dispatchLogin and submitLogin then send a signed login request, and
 * the server's reply is handled by handleLoginResult, saveLoginResult and persistUserInfo. Static
 * fields share the Sina instance, the QQ listener and the Weixin Activity between calls, so
 * handleActivityResult must be wired into the Activity's result handling.
 */
package com.cn21.android.news.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.com.chinatelecom.account.lib.model.QQVerifyResult;
import cn.com.chinatelecom.account.lib.model.WeiboVerifyResult;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.ConcernRemarkManager;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.material.event.LoginEvent;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.UserInfoEvent;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.UserLoginEntity;
import com.cn21.android.news.model.UserLoginResultEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.ui.main.LoginActivity;
import com.cn21.android.news.view.OnekeyConcernDialog;
import com.cn21.msclib.Helper;
import com.cn21.share.bean.ShareBean;
import com.cn21.share.factory.IResponseListener;
import com.cn21.share.factory.IShare;
import com.cn21.share.factory.ShareFactory;
import com.cn21.share.factory.ShareToSina;
import com.cn21.ued.apm.util.UEDAgent;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry point for the third-party and Tianyi login flows. Login styles used throughout are
 * 1 Tianyi, 2 QQ, 3 Weixin and 4 Sina. Progress is reported by posting a UserInfoEvent with a
 * state code through BusProvider.login, and the matching LoginEvent through EventBusHelper.
 */
public class LoginManager {

    /**
     * Log tag; handleActivityResult uses it when it logs the QQ listener.
     */
    public static String TAG = LoginManager.class.getSimpleName();
    /**
     * Set only by loginWeixin. handleLoginResult shows the account-choice dialog on it when the
     * Activity that started the request is finishing. It is cleared on reset, failure, error,
     * cancel and after a result is saved.
     */
    private static Activity currentActivity;
    /**
     * Listener taken from the QQ share API before login starts, so that handleActivityResult can
     * pass the QQ activity result to it later.
     */
    private static IUiListener qqUiListener;
    /**
     * Instance from the latest loginSina, kept so handleActivityResult can reach its SSO handler.
     */
    private static IShare sinaShare;
    public static boolean loginEnabled = true;
    public static boolean loginInProgress = false;
    public final String nicknameKey = "nickname";
    public final String avatarKey = "figureurl_qq_1";

    public static void setLoginEnabled(boolean loginEnabled) {
        LoginManager.loginEnabled = loginEnabled;
    }

    /**
     * Sets the HAS_OTHER_LOGIN_RECORD preference for the third-party styles only: 2, 3 or 4 set it
     * to true. For example, state 3 stores true, while state 1 or any other value leaves the
     * preference as it was.
     */
    public static void markOtherLoginRecord(int state){
        switch (state){
            case 2:
            case 4:
            case 3:
                PrefsHelper.putBoolean2("HAS_OTHER_LOGIN_RECORD", true);
                break;
            default:
                break;
        }
    }

    /**
     * Starts QQ authorization. The SDK's result code is passed to handleLoginCallback with style
     * 2. If creating the API or starting login throws, a failure event (state 3) is posted and the
     * callback is never called.
     */
    public static void loginQQ(final Context context, final LoginCallback callback) {
        ShareBean shareBean = new ShareBean();
        shareBean.setAppId("YOUR_QQ_APP_ID");
        shareBean.setAppKey(new String(Helper.sa9f56()));
        try {
            IShare shareApi = ShareFactory.createShareApi(ShareFactory.Platform.QQ);
            // Stored before login so that an activity result arriving during login can reach the
            // listener.
            qqUiListener = shareApi.getIUiListener();
            shareApi.login(context, shareBean, new IResponseListener() {
                @Override
                public void onResult(int loginType, String json) {
                    handleLoginCallback(context, 2, loginType, callback);
                }
            });
        } catch (Exception e) {
            notifyLoginFailed();
        }
    }

    /**
     * Opens the login screen for a result under the given request code, finishing it after login.
     */
    public static void launchLoginForResult(Context context, int requestCode) {
        launchLoginActivity(context, requestCode, true);
    }

    /**
     * Same as launchLoginForResult with request code 0.
     */
    public static void launchLogin(Context context){
        launchLoginActivity(context, 0, true);
    }

    /**
     * The request code is sent twice: as the "login_to" extra, so the login screen can read it,
     * and as the Activity request code.
     */
    public static void launchLoginActivity(Context context, int requestCode,
                                           boolean isFinishAfterLogin) {
        Intent loginIntent = new Intent(context, LoginActivity.class);
        loginIntent.putExtra("login_to", requestCode);
        loginIntent.putExtra("is_finish_after_login", isFinishAfterLogin);
        // From an Activity the screen is started for result, so the caller can get a result; the
        // pending transition is cleared so no animation plays.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(loginIntent, requestCode);
            ((Activity) context).overridePendingTransition(0, 0);
        } else {
            // A non-Activity context has no task of its own, so Android requires
            // FLAG_ACTIVITY_NEW_TASK here, and no result comes back to the caller.
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(loginIntent);
        }
    }

    /**
     * Starts Sina authorization with style 4 and returns the share instance that is also kept in
     * sinaShare. If createShareApi throws, sinaShare keeps its previous value and that value is
     * returned.
     */
    public static IShare loginSina(Context context, final LoginCallback callback) {
        ShareBean shareBean = new ShareBean();
        shareBean.setAppId("YOUR_WEIBO_APP_KEY");
        shareBean.setAppKey(new String(Helper.sabeb6()));
        shareBean.setRedirect_url("http://login.example/api/userCenter/loginBack.do");
        try {
            sinaShare = ShareFactory.createShareApi(ShareFactory.Platform.SINA);
            sinaShare.login(context, shareBean, new IResponseListener() {
                @Override
                public void onResult(int loginType, String json) {
                    handleLoginCallback(context, 4, loginType, callback);
                }
            });
        } catch (Exception e) {
            notifyLoginFailed();
        }
        return sinaShare;
    }


    /**
     * Starts Weixin authorization with style 3. An Activity context is remembered in
     * currentActivity first, so a later account-choice dialog can still be shown if the original
     * screen finishes.
     */
    public static void loginWeixin(final Context context, final LoginCallback callback) {
        if (context != null && context instanceof Activity) {
            currentActivity = (Activity) context;
        }
        ShareBean shareBean = new ShareBean();
        shareBean.setAppId("YOUR_WEIXIN_APP_ID");
        shareBean.setAppKey(new String(Helper.saefa5()));
        try {
            IShare shareApi = ShareFactory.createShareApi(ShareFactory.Platform.WEIXIN);
            shareApi.login(context, shareBean, new IResponseListener() {
                @Override
                public void onResult(int loginType, String json) {
                    handleLoginCallback(context, 3, loginType, callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            notifyLoginFailed();
        }
    }

    /**
     * Asks the QQ SDK for the profile. The token and open id are not sent to the SDK here; they
     * are carried into handleQQUserInfo so they reach the server request.
     */
    public static void fetchQQUserInfo(final Context context, final String accessToken, final String outerOpenId) {
        ShareBean shareBean = new ShareBean();
        shareBean.setAppId("YOUR_QQ_APP_ID");
        shareBean.setAppKey(new String(Helper.sa9f56()));
        try {
            IShare shareApi = ShareFactory.createShareApi(ShareFactory.Platform.QQ);
            shareApi.getUserInfo(context, shareBean, new IResponseListener() {
                @Override
                public void onResult(int i, final String s) {
                    handleQQUserInfo(i, s, context, accessToken, outerOpenId);
                }
            });
        } catch (Exception e) {
            Logger.info("Login", " Exception e");
            notifyLoginFailed();
        }
    }

    /**
     * The code argument is ignored. An empty response or malformed JSON posts a failure. Missing
     * avatar or nickname keys leave those fields null but still count as success, and postQQLogin
     * supplies no default name.
     */
    public static void handleQQUserInfo(int code, final String s, Context context, String accessToken, String outerOpenId) {
        if (!TextUtils.isEmpty(s)) {
            String userIcon = null;
            String userNickName = null;
            UserInfoEvent event = new UserInfoEvent();
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.has("figureurl_qq_2")) {
                    userIcon = jsonObject.getString("figureurl_qq_2");
                }
                if (jsonObject.has("nickname")) {
                    userNickName = jsonObject.getString("nickname");
                }
                event.isSuccess = true;

                event.iconUrl = userIcon;
                event.nickName = userNickName;
                event.loginStyle = 2;
                event.accessToken = accessToken;
                event.outerOpenId = outerOpenId;
                Logger.info("Login", "s: " + s);
                dispatchLogin(context, event);
            } catch (JSONException e) {
                Logger.info("Login", "JSONException");
                notifyLoginFailed();
            }
        } else {
            Logger.info("Login", "TextUtils.isEmpty(s)");
            notifyLoginFailed();
        }
    }

    /**
     * Weixin takes its token and ids from the SDK reply itself, so nothing is passed in, unlike
     * the QQ and Sina fetches.
     */
    public static void fetchWeixinUserInfo(final Context context) {
        ShareBean shareBean = new ShareBean();
        shareBean.setAppId("YOUR_WEIXIN_APP_ID");
        shareBean.setAppKey(new String(Helper.saefa5()));
        try {
            IShare shareApi = ShareFactory.createShareApi(ShareFactory.Platform.WEIXIN);
            shareApi.getUserInfoViaToken(context, shareBean, new IResponseListener() {
                @Override
                public void onResult(int i, final String s) {
                    handleWeixinUserInfo(i, s, context);
                }
            });
        } catch (Exception e) {
            notifyLoginFailed();
        }
    }

    /**
     * A reply that contains "errcode" is a failure. getString throws JSONException when any of
     * headimgurl, nickname, access_token, openid or unionid is absent, which also ends in
     * notifyLoginFailed. isSuccess is not set on this path.
     */
    public static void handleWeixinUserInfo(int code, final String s, Context context) {
        Logger.info("Login", "weixin: " + (TextUtils.isEmpty(s) ? "empty" : "received"));
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject jObjectfinally = new JSONObject(s);
                if (jObjectfinally.has("errcode")) {
                    notifyLoginFailed();
                } else {
                    UserInfoEvent event = new UserInfoEvent();
                    event.loginStyle = 3;
                    event.iconUrl = jObjectfinally.getString("headimgurl");
                    if (!TextUtils.isEmpty(jObjectfinally.getString("nickname"))) {
                        try {
                            // Takes the nickname's characters as ISO-8859-1 bytes and decodes
                            // those bytes as UTF-8, turning a UTF-8 name that was read as Latin-1
                            // back into its real characters. If the conversion throws, the
                            // localized default Weixin name is used.
                            event.nickName = new String(jObjectfinally.getString("nickname").getBytes("iso-8859-1"), "utf-8");
                        } catch (Exception e) {
                            event.nickName = context.getResources().getString(R.string.weixin_user);
                        }
                    } else {
                        event.nickName = context.getResources().getString(R.string.weixin_user);
                    }
                    event.accessToken = jObjectfinally.getString("access_token");
                    event.outerOpenId = jObjectfinally.getString("openid");
                    event.outerUnionId = jObjectfinally.getString("unionid");
                    dispatchLogin(context, event);
                }
            } catch (JSONException e) {
                notifyLoginFailed();
            }
        } else {
            notifyLoginFailed();
        }
    }

    /**
     * Asks the Sina SDK for the profile; the token and uid pass through to handleSinaUserInfo in
     * the same way as for QQ.
     */
    public static void fetchSinaUserInfo(final Context context, final String accessToken, final String outerOpenId) {
        ShareBean shareBean = new ShareBean();
        shareBean.setAppId("YOUR_WEIBO_APP_KEY");
        shareBean.setAppKey(new String(Helper.sabeb6()));
        try {
            IShare shareApi = ShareFactory.createShareApi(ShareFactory.Platform.SINA);
            shareApi.getUserInfo(context, shareBean, new IResponseListener() {
                @Override
                public void onResult(int i, String s) {
                    handleSinaUserInfo(i, s, context, accessToken, outerOpenId);
                }
            });
        } catch (Exception e) {
            notifyLoginFailed();
        }
    }

    /**
     * Any exception from User.parse or from reading its fields posts a failure. The avatar falls
     * back in order: high-definition, then large, then the profile image. For example, an empty
     * avatar_hd with a set avatar_large gives avatar_large.
     */
    public static void handleSinaUserInfo(int i, final String s, Context context, String accessToken, String outerOpenId) {
        if (!TextUtils.isEmpty(s)) {
            try {
                User user = User.parse(s);
                UserInfoEvent event = new UserInfoEvent();
                event.isSuccess = true;
                event.nickName = user.name;
                if (!TextUtils.isEmpty(user.avatar_hd)) {
                    event.iconUrl = user.avatar_hd;
                } else if (!TextUtils.isEmpty(user.avatar_large)) {
                    event.iconUrl = user.avatar_large;
                } else {
                    event.iconUrl = user.profile_image_url;
                }
                event.loginStyle = 4;
                event.accessToken = accessToken;
                event.outerOpenId = outerOpenId;
                // This is the mobile that verifyThirdPartyLogin saved when Tianyi reported one.
                // submitLogin sends it as "phone" when it is not empty.
                event.mobileName = UserInfoUtil.getUserMobile();
                dispatchLogin(context, event);
            } catch (Exception e) {
                notifyLoginFailed();
            }

        } else {
            notifyLoginFailed();
        }
    }

    /**
     * Posts a logout event (state 7) before anything else. For Sina (4) and QQ (2) it reads the
     * token and id from the TOKENSP preferences, defaulting to empty strings, and verifies the
     * token with Tianyi before the profile fetch. Weixin (3) goes straight to its profile fetch,
     * and any other state does nothing more.
     */
    public static void verifyThirdPartyLogin(final Context context, int state) {
        notifyLogout();
        switch (state) {
            case 4:
                SharedPreferences sharePf = context.getSharedPreferences("TOKENSP",
                        Context.MODE_PRIVATE);
                final String sinaAccessToken = sharePf.getString("weibo_accesstoken", "");
                final String sinaOpenId = sharePf.getString("weibo_uid", "");
                TianyiVerifier.verifyWeibo(context, sinaAccessToken, new TianyiVerifier.WeiboVerifyCallback() {
                    @Override
                    public void onSuccess(WeiboVerifyResult weiboVerifyResult) {
                        if (!TextUtils.isEmpty(weiboVerifyResult.mobile)) {
                            UserInfoUtil.saveUserMobile(weiboVerifyResult.mobile);
                            UserInfoUtil.saveUserIsBindTianyi(true);
                        } else {
                            UserInfoUtil.saveUserIsBindTianyi(false);
                        }
                        // Saved before the profile fetch because submitLogin later reads the
                        // Tianyi user id back from UserInfoUtil into the tianyiUserId param.
                        UserInfoUtil.saveUserTianyiUserId(weiboVerifyResult.userId);
                        fetchSinaUserInfo(context, sinaAccessToken, sinaOpenId);
                    }

                    @Override
                    public void onFailure() {
                        notifyLoginFailed();
                    }
                });
                break;
            case 2:
                SharedPreferences sharePf2 = context.getSharedPreferences("TOKENSP",
                        Context.MODE_PRIVATE);
                final String qqAccessToken = sharePf2.getString("qq_accesstoken", "");
                final String qqOpenId = sharePf2.getString("qq_openid", "");
                TianyiVerifier.verifyQq(context, qqAccessToken, new TianyiVerifier.QqVerifyCallback() {
                    @Override
                    public void onSuccess(QQVerifyResult qqVerifyResult) {
                        if (!TextUtils.isEmpty(qqVerifyResult.mobile)) {
                            UserInfoUtil.saveUserMobile(qqVerifyResult.mobile);
                            Logger.info("login", "qqVerify: " + qqVerifyResult.mobile);
                            UserInfoUtil.saveUserIsBindTianyi(true);
                        } else {
                            UserInfoUtil.saveUserIsBindTianyi(false);
                        }
                        UserInfoUtil.saveUserTianyiUserId(qqVerifyResult.userId);
                        fetchQQUserInfo(context, qqAccessToken, qqOpenId);
                    }

                    @Override
                    public void onFailure() {
                        notifyLoginFailed();
                    }
                });
                break;
            case 3:
                fetchWeixinUserInfo(context);
                break;
            default:
                break;
        }
    }

    /**
     * Always posts the processing state (2) first, then routes by style: 1 Tianyi, 2 QQ, 3 Weixin,
     * 4 Sina. Any other style gets only the processing event and sends no request.
     */
    public static void dispatchLogin(Context context, UserInfoEvent event) {
        notifyLoginProcessing(event);
        switch (event.loginStyle) {
            case 1:
                postTianyiLogin(context, event);
                break;
            case 2:
                postQQLogin(context, event);
                break;
            case 4:
                postSinaLogin(context, event);
                break;
            case 3:
                postWeixinLogin(context, event);
                break;
            default:
                break;
        }
    }

    private static void postQQLogin(Context context, UserInfoEvent event) {
        submitLogin(context, event);
    }

    /**
     * Sina accounts with no name get the localized default Weibo user name before submitting.
     */
    private static void postSinaLogin(Context context, UserInfoEvent event) {
        if (TextUtils.isEmpty(event.nickName)) {
            event.nickName = context.getResources().getString(R.string.weibo_user);
        }
        submitLogin(context, event);
    }

    /**
     * Same defaulting as Sina, using the localized Weixin user name.
     */
    public static void postWeixinLogin(Context context, UserInfoEvent event) {
        if (TextUtils.isEmpty(event.nickName)) {
            event.nickName =
                    context.getResources()
                            .getString(R.string.weixin_user);
        }
        submitLogin(context, event);
    }

    /**
     * Tianyi logins take the access token and outer open id from the values UserInfoUtil already
     * holds, not from the event.
     */
    private static void postTianyiLogin(Context context, UserInfoEvent event) {
        String accessToken = UserInfoUtil.getUserAccessToken();
        String outerOpenId = UserInfoUtil.getOuterOpenId();
        event.accessToken = accessToken;
        event.outerOpenId = outerOpenId;
        submitLogin(context, event);
    }

    /**
     * -1 is the stored login style that means no one is logged in; any other value counts as
     * logged in.
     */
    public static boolean isLoggedIn(){
        return UserInfoUtil.getUserLoginedStyle() != -1;
    }

    /**
     * Must be called from the hosting Activity's onActivityResult. The Sina SSO handler gets every
     * result whatever its request code, but only when the last loginSina created a ShareToSina
     * whose handler is present.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {

        if (sinaShare != null && sinaShare instanceof ShareToSina) {
            SsoHandler sso = ((ShareToSina) sinaShare).getSSOHandler();
            if (sso != null) {
                sso.authorizeCallBack(requestCode, resultCode, data);
            }
        }

        Logger.info(TAG, "handleActivityResults mIUiListener->" + qqUiListener);
        // 11101 is the request code of the QQ login activity
        if (requestCode == 11101 && qqUiListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqUiListener);
        }
    }

    /**
     * Resets listeners on the BusProvider channel to state 0 and forgets the Weixin Activity;
     * unlike the other notifications, no LoginEvent is posted.
     */
    public static void notifyLoginReset() {
        currentActivity = null;
        UserInfoEvent event = new UserInfoEvent();
        event.state = 0;
        BusProvider.login(event);
    }

    /**
     * State 1 is the final success signal, posted only after persistUserInfo finishes. isBindPhone
     * is true when the event carries a mobile, which persistUserInfo has just refreshed.
     */
    private static void notifyLoginStarted(UserInfoEvent event) {
        event.state = 1;
        BusProvider.login(event);
        postLoginEvent(1, !TextUtils.isEmpty(event.mobileName), null);
    }

    /**
     * Reuses the caller's event, so listeners receive the profile data gathered so far along with
     * state 2.
     */
    public static void notifyLoginProcessing(UserInfoEvent event) {
        event.state = 2;
        BusProvider.login(event);
        postLoginEvent(2, false, null);
    }

    /**
     * Posts a fresh, empty event with state 3, so listeners get no details of the failure.
     */
    public static void notifyLoginFailed() {
        currentActivity = null;
        UserInfoEvent event = new UserInfoEvent();
        event.state = 3;
        BusProvider.login(event);
        postLoginEvent(3, false, null);
    }

    /**
     * Keeps the in-flight event and attaches the message, which also goes to the LoginEvent.
     */
    public static void notifyLoginError(String msg, UserInfoEvent event) {
        currentActivity = null;
        event.state = 5;
        event.msg = msg;
        BusProvider.login(event);
        postLoginEvent(5, false, msg);
    }

    public static void notifyLoginCancelled() {
        currentActivity = null;
        UserInfoEvent event = new UserInfoEvent();
        event.state = 6;
        BusProvider.login(event);
        postLoginEvent(6, false, null);
    }

    /**
     * Posts state 7 without clearing currentActivity; verifyThirdPartyLogin calls it at the start
     * of every verification.
     */
    public static void notifyLogout() {
        UserInfoEvent event = new UserInfoEvent();
        event.state = 7;
        BusProvider.login(event);
        postLoginEvent(7, false, null);
    }

    /**
     * The newer screens (package activity) listen on EventBusHelper for material.event.LoginEvent:
     * 1 signed in (loginState and type 1, isBindPhone when the account has a phone), 2 third-party
     * account fetched, 3 failed, 5 error with message, 6 cancelled, 7 third-party token got.
     */
    private static void postLoginEvent(int state, boolean isBindPhone, String message) {
        LoginEvent loginEvent = new LoginEvent();
        loginEvent.state = state;
        // Only the signed-in state marks loginState and type; other states leave those fields at
        // their defaults.
        if (state == 1) {
            loginEvent.loginState = 1;
            loginEvent.type = 1;
        }
        loginEvent.isBindPhone = isBindPhone;
        loginEvent.message = message;
        EventBusHelper.post(loginEvent);
    }


    /**
     * Builds the login form from the event. The platform token goes under both accessToken and
     * outerAccessToken. Union id, phone and Tianyi user id are added only when not empty, while
     * icon, nickname and open id are put even when null. The map is signed by SignUtil2 and sent.
     * A reply goes to handleLoginResult; a transport failure posts the localized login_fail error.
     */
    private static void submitLogin(final Context context, final UserInfoEvent event) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userType", String.valueOf(event.loginStyle));
        params.put("deviceId", AppUtils.getDeviceId(context));
        params.put("iconUrl", event.iconUrl);
        params.put("accessToken", event.accessToken);
        params.put("nickName", event.nickName);
        params.put("outerOpenid", event.outerOpenId);
        params.put("outerAccessToken", event.accessToken);
        params.put("timestamp",String.valueOf(System.currentTimeMillis()));
        if(!TextUtils.isEmpty(event.outerUnionId)){
            params.put("outerUnionid", event.outerUnionId);
        }
        if (!TextUtils.isEmpty(event.mobileName)) {
            params.put("phone", event.mobileName);
        }
        // Copied onto the event as well as into the params, so it travels with the event to later
        // listeners.
        event.userTianyiUserId = UserInfoUtil.getUserTianyiUserId();
        if (!TextUtils.isEmpty(event.userTianyiUserId)) {
            params.put("tianyiUserId", event.userTianyiUserId);
        }
        // Only Tianyi logins send their mode. The stored value "0" becomes nopwd, "1" becomes sms
        // and "2" becomes pwd; for example "1" sends tianyiLoginType=sms. Any other stored value
        // sends no tianyiLoginType.
        if (event.loginStyle == 1) {

            String tianyiLoginModeHtml = UserInfoUtil.getTianYiLoginMode();
            String tianyiLoginModeApi = "";
            if ("0".equals(tianyiLoginModeHtml)) {
                tianyiLoginModeApi = "nopwd";
            } else if ("2".equals(tianyiLoginModeHtml)) {
                tianyiLoginModeApi = "pwd";
            } else if ("1".equals(tianyiLoginModeHtml)) {
                tianyiLoginModeApi = "sms";
            }
            Logger.info("Login", "tianyiLoginModeApi: " + tianyiLoginModeApi);
            if (!TextUtils.isEmpty(tianyiLoginModeApi)) {
                params.put("tianyiLoginType", tianyiLoginModeApi);
            }
        }
        ApiService apiService = ApiClient.createService(ApiService.class);
        // The same ApiService is handed on so saveLoginResult can reuse it for the push open id
        // request.
        apiService.login(SignUtil2.sign(context, params)).enqueue(new ResponseCallback<UserLoginResultEntity>() {
            @Override
            public void onResponse(UserLoginResultEntity result) {
                handleLoginResult(context, event, apiService, result);
            }

            @Override
            public void onFailure() {
                notifyLoginError(context.getResources().getString(R.string.login_fail), event);
            }
        });
    }

    /**
     * Copies the server's account onto the event, replacing the nickname and icon that came from
     * the platform, and maps concernCount to userFollowNum. It stamps the profile's last-modified
     * time, records a "login" analytics event and starts the background save. It registers the new
     * openid for push under the fixed id also passed to getSubscribeState. The success event is
     * posted later, from persistUserInfo's onPostExecute, not here.
     */
    public static void saveLoginResult(Context context, ApiService apiService, UserInfoEvent event, UserLoginEntity result) {
        event.openid = result.openid;
        event.kjToken = result.kjToken;
        event.kcoin = result.kcoin;
        event.nickName = result.nickName;
        event.realname = result.realname;
        event.identityStatus = result.identityStatus;
        event.creditRank = result.creditRank;
        event.isAuthor = result.isAuthor;
        event.needCredit = result.needCredit;
        event.recommend = result.recommend;
        event.roles = result.roles;
        event.totalCredit = result.totalCredit;
        event.profit = result.profit;
        event.isVip = result.isVip;
        event.memo = result.memo;
        event.phone = result.phone;
        event.iconUrl = result.iconUrl;
        event.userFollowNum = result.concernCount;
        event.fansCount = result.fansCount;
        event.signature = result.signature;
        event.age = result.age;
        event.bgImgUrl = result.bgImgUrl;
        event.edu = result.edu;
        event.job = result.job;
        event.occupation = result.occupation;
        event.sex = result.sex;
        event.changeBgRole = result.changeBgRole;
        event.bindUserCount = result.bindUserCount;
        PrefsHelper.putLong2("key_user_info_last_modified", System.currentTimeMillis());
        UEDAgent.trackCustomKVEvent(context, "login", null, null);
        persistUserInfo(context, event);
        PushOpenIdHelper.submitPushOpenId(context,
                PushOpenIdHelper.LoginAction.LOG_IN,
                result.openid,
                3275649L,
                PushOpenIdHelper.getSubscribeState(context, 3275649L),
                apiService);

        currentActivity = null;
    }

    /**
     * A null result posts the login_fail error, and an unsuccessful one posts the server's msg. A
     * non-empty list means several accounts, and one of them becomes the login; otherwise
     * result.user is saved. The context is cast to Activity. Any exception thrown inside is only
     * printed, and no state event is posted for it.
     */
    public static void handleLoginResult(final Context context, final UserInfoEvent event,
                                          final ApiService apiService, final UserLoginResultEntity result) {
        try {
            if (result != null) {
                if (result.succeed()) {
                    if (result.list != null && result.list.size() > 0) {
                        // When the requesting Activity is finishing, the remembered Weixin
                        // Activity is used for the dialog if it is still alive. Otherwise the
                        // first account with accountType 3 is saved without asking, and if none
                        // has that type nothing is saved.
                        if (((Activity) context).isFinishing()) {

                            if (currentActivity != null && !currentActivity.isFinishing()) {
                                final OnekeyConcernDialog dialog = new OnekeyConcernDialog(currentActivity, result.list);
                                dialog.setListener(new OnekeyConcernDialog.OnConcernCommitListener() {

                                    @Override
                                    public void onCommit(int index) {
                                        // Entry 0's openid is the account used to log in, and the
                                        // picked entry becomes the server default and is saved.
                                        // For example, with list [A, B] and index 1 picked,
                                        // setDefault gets openid=B and loginOpenid=A, and B is
                                        // saved.
                                        if (result.list.get(index) != null) {
                                            String loginOpenid = result.list.get(0).openid;
                                            String openid = result.list.get(index).openid;
                                            Logger.debug("info", String.format("openid = %s loginOpenid = %s", openid, loginOpenid));
                                            bindDefaultUser(currentActivity,
                                                    openid,
                                                    loginOpenid);
                                            saveLoginResult(currentActivity, apiService, event, result.list.get(index));
                                        }
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                // For example, accountTypes [1, 3, 3] save index 1 and stop.
                                for (int i = 0; i < result.list.size(); i++) {
                                    if (result.list.get(i).accountType == 3) {
                                        saveLoginResult(context, apiService, event, result.list.get(i));
                                        break;
                                    }
                                }
                            }
                        } else {
                            // The requesting Activity is still alive, so the dialog uses it; the
                            // commit logic matches the branch above.
                            final OnekeyConcernDialog dialog = new OnekeyConcernDialog(context, result.list);
                            dialog.setListener(new OnekeyConcernDialog.OnConcernCommitListener() {

                                @Override
                                public void onCommit(int index) {
                                    if (result.list.get(index) != null) {
                                        String loginOpenid = result.list.get(0).openid;
                                        String openid = result.list.get(index).openid;
                                        Logger.debug("info", String.format("openid = %s loginOpenid = %s", openid, loginOpenid));
                                        bindDefaultUser(context,
                                                openid,
                                                loginOpenid);
                                        saveLoginResult(context, apiService, event, result.list.get(index));
                                    }
                                    dialog.dismiss();
                                }
                            });
                        }
                    } else {
                        saveLoginResult(context, apiService, event, result.user);
                    }
                } else {
                    notifyLoginError(result.msg, event);
                }
            } else {
                notifyLoginError(context.getResources()
                        .getString(R.string.login_fail), event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to make openid the default account for loginOpenid and reports the outcome
     * with a toast. A null reply body shows nothing, and a server refusal shows the server's msg.
     */
    public static void bindDefaultUser(final Context context, String openid, String loginOpenid) {
        ApiService apiService = ApiClient.createService(ApiService.class);
        Map<String, String> params = new HashMap<String, String>();
        params.put("openid", openid);
        params.put("loginOpenid", loginOpenid);
        params.put("timestamp", System.currentTimeMillis() + "");
        apiService.setDefault(SignUtil2.sign(context, params)).enqueue(new ResponseCallback<BaseEntity>() {
            @Override
            public void onResponse(BaseEntity object) {
                if (object != null) {
                    if (object.succeed()) {
                        ToastUtils.showShortToast(context, context.getResources().getString(R.string.default_user_success));
                    } else {
                        ToastUtils.showShortToast(context, object.msg);
                    }
                }
            }

            @Override
            public void onFailure() {
                ToastUtils.showShortToast(context, context.getResources().getString(R.string.default_user_error));
            }
        });
    }

    /**
     * Writes every profile field through UserInfoUtil on a background thread, then reads the
     * Tianyi bind flag and mobile back into the event. onPostExecute runs on the main thread: it
     * refreshes the concern remarks and only then posts the signed-in state, so listeners see it
     * after the writes are done.
     */
    private static void persistUserInfo(final Context context, final UserInfoEvent event) {
        new AsyncTask<Void, Void, UserInfoEvent>() {
            @Override
            protected UserInfoEvent doInBackground(Void... params) {
                UserInfoUtil.saveBindUserCount(event.bindUserCount);
                UserInfoUtil.saveUserLoginedTime(System.currentTimeMillis());
                UserInfoUtil.saveOpenId(event.openid);
                UserInfoUtil.saveKjToken(event.kjToken);
                UserInfoUtil.saveKcoin(event.kcoin);
                UserInfoUtil.saveUserLoginedType(event.loginStyle);
                UserInfoUtil.saveUserAccessToken(event.accessToken);
                UserInfoUtil.saveUserIconUrl(event.iconUrl);
                UserInfoUtil.saveUserNickName(event.nickName);
                UserInfoUtil.saveIdCardRealName(event.realname);
                UserInfoUtil.saveUserIsOriginal(event.isAuthor);
                UserInfoUtil.saveRevenue(event.profit);
                UserInfoUtil.saveIdentityStatus(event.identityStatus);
                UserInfoUtil.saveUserCreditRank(event.creditRank);
                UserInfoUtil.saveUserNeedCredit(event.needCredit);
                UserInfoUtil.saveUserTotalCredit(event.totalCredit);
                UserInfoUtil.saveUserRoles(event.roles);
                UserInfoUtil.saveUserRecommendNum(event.recommend);
                UserInfoUtil.saveUserIsVip(event.isVip);
                UserInfoUtil.saveUserMemoInfo(event.memo);
                UserInfoUtil.saveUserMobile(event.phone);

                UserInfoUtil.saveMyFollowNum(event.userFollowNum);
                UserInfoUtil.saveMyFansNum(event.fansCount);
                UserInfoUtil.saveUserSign(event.signature);
                UserInfoUtil.saveUserAge(event.age);
                UserInfoUtil.saveUserEdu(event.edu);
                UserInfoUtil.saveUserSex(event.sex);
                UserInfoUtil.saveUserOccupation(event.occupation);
                UserInfoUtil.saveUserJob(event.job);
                UserInfoUtil.saveBgRole(event.changeBgRole);
                UserInfoUtil.saveBgImgUrl(event.bgImgUrl);
                UserInfoUtil.saveOuterOpenID(event.outerOpenId);
                UserInfoUtil.saveOuterUnionId(event.outerUnionId);

                // Read back after the writes so the success event carries the bind flag and the
                // mobile as UserInfoUtil now reports them.
                event.isBindTianyi = UserInfoUtil.getUserIsBindTianyi();
                event.mobileName = UserInfoUtil.getUserMobile();
                return event;
            }

            @Override
            protected void onPostExecute(UserInfoEvent event) {
                super.onPostExecute(event);
                ConcernRemarkManager.getInstance().fetchConcernRemarks(context);
                notifyLoginStarted(event);
            }

        }.execute();
    }

    /**
     * Sets the profile's last-modified time to 0, the opposite of the stamp written in
     * saveLoginResult.
     */
    public static void clearLastModified() {
        PrefsHelper.putLong2("key_user_info_last_modified", 0);
    }

    // 4: authorized, 5: cancelled, 6: failed
    private static void handleLoginCallback(Context context, int loginStylePlatform, int code, LoginCallback callback) {
        // Code 4 calls onLoginRequired before verification begins. Code 5 posts the cancelled
        // event before onLogout, and code 6 calls onLoginFailed before posting failure. Code 13
        // only calls onLoginRetry and posts no bus event. Any other code is ignored.
        switch (code) {
            case 4:
                if (callback != null) {
                    callback.onLoginRequired();
                }
                verifyThirdPartyLogin(context, loginStylePlatform);
                break;
            case 5:
                notifyLoginCancelled();
                if (callback != null) {
                    callback.onLogout();
                }
                break;
            case 6:
                if (callback != null) {
                    callback.onLoginFailed();
                }
                notifyLoginFailed();
                break;
            case 13:
                if (callback != null) {
                    callback.onLoginRetry();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Optional hooks for the caller of loginQQ, loginSina or loginWeixin. Each method is called
     * from handleLoginCallback for one SDK result code, and a null callback is skipped.
     */
    public interface LoginCallback {
        void onLoginRequired();

        void onLogout();

        void onLoginFailed();

        void onLoginRetry();
    }

}
