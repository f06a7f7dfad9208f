/*
 * Runs Alipay account authorization on a new background thread. It builds and RSA-signs an auth
 * request string, passes it to the Alipay SDK's AuthTask, and on a 9000/200 result exchanges the
 * auth code for an access token and then the token for user info, both through the open API
 * gateway. Every outcome reaches AuthCallback on that worker thread, not the main thread. Along
 * the way the token expiry, user id and nickname are stored through PrefsHelper, and static
 * getters read them back later.
 */
package com.cn21.android.news.manage;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.cn21.android.news.model.AliPayAuthResult;
import com.cn21.android.news.model.ZhifubaoTokenEntityRes;
import com.cn21.android.news.model.ZhifubaoUserInfoEntityRes;
import com.cn21.android.news.utils.AppUtils;
import com.cn21.android.news.utils.GsonUtils;
import com.cn21.android.news.utils.Logger;
import com.cn21.android.news.utils.PrefsHelper;
import com.cn21.android.news.utils.SignUtil;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.crypto.RsaSigner;
import com.cn21.msclib.Helper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class AlipayAuthManager {

    /**
     * Tag for every Logger call in this class.
     */
    private static final String TAG = AlipayAuthManager.class.getSimpleName();

    /**
     * 支付宝API
     */
    public final String appId = "YOUR_ALIPAY_PID";

    public final String sellerEmail = "alipay-test08@alipay.com";


    private static AlipayAuthManager instance = null;

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static AlipayAuthManager getInstance() {
        if (instance == null) {
            synchronized (AlipayAuthManager.class) {
                instance = new AlipayAuthManager();
            }
        }
        return instance;
    }


    /**
     * 支付宝认证回调
     */
    public interface AuthCallback {

        /**
         * Called only when the user-info response carried a non-empty alipay_user_id.
         */
        void onSuccess(ZhifubaoUserInfoEntityRes.ZhifubaoUserInfo zhifubaoUserInfo);

        /**
         * Receives either the gateway's sub_msg text or one of the fixed Chinese messages; it can
         * be null when a response has neither a user id nor an error body.
         */
        void onFailure(String failureMsg);
    }


    /**
     * 支付宝授权并获取用户信息
     *
     * @param activity {@link Activity}
     * @param callback {@link AuthCallback}
     */
    public void authenticate(final Activity activity, final AuthCallback callback) {

        // Everything here blocks: authV2 waits for the Alipay UI and both gateway calls are
        // synchronous HTTP, which is why the chain runs on its own thread.
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // 拼接授权参数
                StringBuilder stringBuilder = new StringBuilder();
                // Keys are appended in ascending order, as Alipay's signing scheme expects; the
                // exact string built here is what gets signed, so any change after signing would
                // break verification.
                stringBuilder.append("apiname=").append("com.alipay.account.auth").append("&");
                stringBuilder.append("app_id=").append("YOUR_ALIPAY_APP_ID").append("&");
                stringBuilder.append("app_name=").append("mc").append("&");
                stringBuilder.append("auth_type=").append("AUTHACCOUNT").append("&");
                stringBuilder.append("biz_type=").append("openservice").append("&");
                stringBuilder.append("method=").append("alipay.open.auth.sdk.code.get").append("&");
                stringBuilder.append("pid=").append("YOUR_ALIPAY_PID").append("&");
                stringBuilder.append("product_id=").append("APP_FAST_LOGIN").append("&");
                stringBuilder.append("scope=").append("kuaijie").append("&");
                stringBuilder.append("sign_type=").append("RSA").append("&");
                // A fresh 15-character id is generated for each authorization attempt.
                stringBuilder.append("target_id=").append(generateRequestId());// 商户标识ID
                String orderInfo = stringBuilder.toString();
                String sign = null;
                try {
                    // The signature is URL-encoded so that characters such as '+' or '=' stay
                    // inside the single sign value of the &-joined string.
                    sign = URLEncoder.encode(signParams(orderInfo), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The sign parameter is appended after signing, so it is not part of the signed
                // content.
                String info = orderInfo + "&" + "sign=" + sign;
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(activity);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(info, true);
                AliPayAuthResult authResult = new AliPayAuthResult(result, true);
                // 判断resultStatus 为“9000”且result_code 为“200”则代表授权成功
                String resultStatus = authResult.getResultStatus();
                String resultCode = authResult.getResultCode();
                Logger.info(TAG, "AuthTask result received");
                Logger.info(TAG, "AuthTask resultStatus : " + resultStatus);
                Logger.info(TAG, "AuthTask resultCode : " + resultCode);
                // A status other than 9000 fails at once; with 9000, code 200 continues, 1005
                // reports a frozen account, and any other code gives the generic failure.
                if (TextUtils.equals(resultStatus, "9000")) {
                    if (TextUtils.equals(resultCode, "200")) {
                        // 获取授权码
                        String authCode = authResult.getAuthCode();
                        Logger.info(TAG, "AuthTask auth_code received");

                        // Note that we can only get the protected account information with the
                        // correct token.
                        ZhifubaoTokenEntityRes.ZhifubaoTokenEntity tokenInfo = fetchToken(
                                authCode);
                        // fetchToken returns null for an empty or unparseable reply. Otherwise it
                        // returns an entity holding either access_token or the server's sub_msg.
                        if (tokenInfo != null) {
                            // Without a token, the server's sub_msg is shown if present. Otherwise
                            // the generic "授权失败" is used.
                            if (!TextUtils.isEmpty(tokenInfo.access_token)) {
                                ZhifubaoUserInfoEntityRes.ZhifubaoUserInfo userInfo = fetchUserInfo(
                                        tokenInfo.access_token);
                                // A null here means no usable reply. A non-null object without
                                // alipay_user_id means the gateway returned an error, or a success
                                // body that lacked the id.
                                if (userInfo != null) {
                                    if (!TextUtils.isEmpty(userInfo.alipay_user_id)) {
                                        if (callback != null) {
                                            callback.onSuccess(userInfo);
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.onFailure(userInfo.sub_msg);
                                        }
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFailure("获取用户信息失败");
                                    }
                                }
                            } else {
                                if (!TextUtils.isEmpty(tokenInfo.sub_msg)) {
                                    if (callback != null) {
                                        callback.onFailure(tokenInfo.sub_msg);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFailure("授权失败");
                                    }
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure("授权失败");
                            }
                        }
                    } else if (TextUtils.equals(resultCode, "1005")) {
                        if (callback != null) {
                            callback.onFailure("账户已冻结，如有疑问，请联系支付宝技术支持");
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure("授权失败");
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure("授权失败");
                    }
                }
            }
        };
        // Each call starts a separate thread with no cancellation, so the callback must post to
        // the UI thread itself before touching views.
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * Exchanges an authorization code for an access token via alipay.system.oauth.token. It posts
     * the signed form to the gateway and maps the JSON reply to an entity holding either the token
     * or the error sub_msg.
     */
    private ZhifubaoTokenEntityRes.ZhifubaoTokenEntity fetchToken(String authCode) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("app_id=").append("YOUR_ALIPAY_APP_ID").append("&");
            stringBuilder.append("charset=").append("GBK").append("&");
            stringBuilder.append("code=").append(authCode).append("&");
            stringBuilder.append("format=").append("JSON").append("&");
            stringBuilder.append("grant_type=").append("authorization_code").append("&");
            stringBuilder.append("method=").append("alipay.system.oauth.token").append("&");
            stringBuilder.append("sign_type=").append("RSA").append("&");
            // The timestamp is the current time at second precision, taken when the request is
            // built.
            stringBuilder.append("timestamp=").append(AppUtils.formatDateSecond(System.currentTimeMillis())).append("&");
            stringBuilder.append("version=").append("1.0");
            String params = stringBuilder.toString();
            String sign = URLEncoder.encode(signParams(params), "UTF-8");
            String fullParams = params + "&sign=" + sign;

            // Both gateway calls share this URL; the method parameter selects the API.
            String url = "https://openapi.alipay.com/gateway.do";
            String result = SignUtil2.postRequest(url, fullParams);
            Logger.info(TAG, "getToken result received");
            // An empty body returns null, and authenticate then reports the generic failure.
            if (TextUtils.isEmpty(result)) {
                return null;
            }

            ZhifubaoTokenEntityRes tokenEntityRes = GsonUtils.fromJsonClass(result,
                    ZhifubaoTokenEntityRes.class);
            ZhifubaoTokenEntityRes.ZhifubaoTokenEntity tokenEntity = new ZhifubaoTokenEntityRes.ZhifubaoTokenEntity();
            // The success envelope is checked first. If it is present but has no access_token, an
            // empty entity is returned, and authenticate shows "授权失败" because sub_msg is also
            // empty.
            if (tokenEntityRes != null &&
                    tokenEntityRes.alipay_system_oauth_token_response != null) {
                if (tokenEntityRes.alipay_system_oauth_token_response.access_token != null) {
                    // The expiry is stored before the token is handed back, so isTokenExpired
                    // reflects this token as soon as authenticate sees it.
                    saveTokenExpiry(tokenEntityRes.alipay_system_oauth_token_response.expires_in);
                    tokenEntity.access_token = tokenEntityRes.alipay_system_oauth_token_response.access_token;
                }
            } else if (tokenEntityRes != null &&
                    tokenEntityRes.error_response != null) {
                tokenEntity.sub_msg = tokenEntityRes.error_response.sub_msg;
            } else {
                return null;
            }
            return tokenEntity;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches the user profile via alipay.user.userinfo.share using the access token as
     * auth_token. The request building and reply mapping mirror fetchToken.
     */
    private ZhifubaoUserInfoEntityRes.ZhifubaoUserInfo fetchUserInfo(String token) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("app_id=").append("YOUR_ALIPAY_APP_ID").append("&");
            stringBuilder.append("auth_token=").append(token).append("&");
            stringBuilder.append("charset=").append("GBK").append("&");
            stringBuilder.append("format=").append("JSON").append("&");
            stringBuilder.append("method=").append("alipay.user.userinfo.share").append("&");
            stringBuilder.append("sign_type=").append("RSA").append("&");
            stringBuilder.append("timestamp=").append(AppUtils.formatDateSecond(System.currentTimeMillis())).append("&");
            stringBuilder.append("version=").append("1.0");
            String params = stringBuilder.toString();
            String sign = URLEncoder.encode(signParams(params), "UTF-8");
            String fullParams = params + "&sign=" + sign;

            String url = "https://openapi.alipay.com/gateway.do";
            String result = SignUtil2.postRequest(url, fullParams);
            Logger.info(TAG, "getUserInfo result : " + result);
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            ZhifubaoUserInfoEntityRes.ZhifubaoUserInfo zhifubaoUserInfo =
                    new ZhifubaoUserInfoEntityRes.ZhifubaoUserInfo();
            ZhifubaoUserInfoEntityRes resEntity = GsonUtils.fromJsonClass(result,
                    ZhifubaoUserInfoEntityRes.class);
            // Only a non-empty alipay_user_id fills the result and persists both id and nickname.
            // A success envelope without one returns an empty object.
            if (resEntity != null && resEntity.alipay_user_userinfo_share_response != null) {
                if (!TextUtils.isEmpty(resEntity.alipay_user_userinfo_share_response.alipay_user_id)) {
                    zhifubaoUserInfo.alipay_user_id = resEntity.alipay_user_userinfo_share_response.alipay_user_id;
                    zhifubaoUserInfo.nick_name = resEntity.alipay_user_userinfo_share_response.nick_name;
                    saveZhifubaoId(resEntity.alipay_user_userinfo_share_response.alipay_user_id);
                    saveZhifubaoName(resEntity.alipay_user_userinfo_share_response.nick_name);
                }
            } else if (resEntity != null && resEntity.error_response != null) {
                zhifubaoUserInfo.sub_msg = resEntity.error_response.sub_msg;
            } else {
                return null;
            }
            return zhifubaoUserInfo;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The id is ten digits of the local MMddHHmmss time followed by a random int, cut to 15
     * characters. For example, a random value of -482137 contributes "-4821", since a negative int
     * keeps its minus sign.
     */
    private static String generateRequestId() {
        return (new SimpleDateFormat("MMddHHmmss", Locale.getDefault()).format(new Date()) +
                (new Random().nextInt())).substring(0, 15);
    }

    /**
     * Decrypts the private key through SignUtil on every call and signs the exact parameter string
     * with RsaSigner, matching the sign_type=RSA sent in each request.
     */
    private String signParams(String params) {
        String privateKey = SignUtil.decrypt(new String(Helper.sa8410()), "kanjian_alipay_rsa");
        String sign = RsaSigner.sign(params, privateKey);
        return sign;
    }

    private void saveTokenExpiry(String expiryTime) {
        // expires_in is in seconds and is stored as an absolute epoch-millisecond deadline. For
        // example, "7200" becomes now + 7,200,000. A null or non-numeric value throws
        // NumberFormatException, which fetchToken's catch does not cover.
        PrefsHelper.putLong2("expires_in", Long.parseLong(expiryTime) * 1000l + System.currentTimeMillis());
    }

    /**
     * Returns 0 when no expiry was ever saved.
     */
    private static long getTokenExpiry() {
        return PrefsHelper.getLong("expires_in", 0L);
    }

    /**
     * With no saved expiry the deadline is 0, so this returns true.
     */
    public static boolean isTokenExpired() {
        return System.currentTimeMillis() > getTokenExpiry();
    }

    /**
     * Written by fetchUserInfo after a successful profile lookup.
     */
    public static void saveZhifubaoName(String zhifubaoName) {
        PrefsHelper.putString2("zhifubao_name", zhifubaoName);
    }

    /**
     * Returns "" when no name has been saved.
     */
    public static String getZhifubaoName() {
        return PrefsHelper.getString("zhifubao_name", "");
    }

    public static void saveZhifubaoId(String zhifubaoId) {
        PrefsHelper.putString2("zhifubao_id", zhifubaoId);
    }

    /**
     * Returns "" when no id has been saved.
     */
    public static String getZhifubaoId() {
        return PrefsHelper.getString("zhifubao_id", "");
    }
}
