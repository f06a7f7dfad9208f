/*
 * Plain stand-in for the QQ open SDK (com.tencent.tauth / com.tencent.connect / com.tencent.open),
 * a sign-in and share service that cannot be had here. Called members only. Sign-in answers as the
 * SDK hands it to the caller: login() gives the listener onComplete with a JSONObject
 * {ret, openid, access_token, expires_in, pay_token, pf, msg} on the main thread, and
 * com.tencent.connect.UserInfo.getUserInfo answers the nickname and figure urls of that openid.
 * The openid is made from the app id and a random id this stand-in keeps per install (in the app's
 * own preferences "qq_stand_in"); the token is new at each sign-in. A test may set {@link #loginAnswer}
 * to NOT_INSTALLED (onError) or CANCELLED (onCancel); the default is SIGNED_IN. Shares still end in
 * onError; of the API requests only get_user_info answers (as UserInfo does), the others fail as unreachable.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.open.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

public class Tencent {

    /** What login() answers; only tests change it. */
    public enum LoginAnswer { SIGNED_IN, CANCELLED, NOT_INSTALLED }

    public static volatile LoginAnswer loginAnswer = LoginAnswer.SIGNED_IN;

    private final QQToken token = new QQToken();
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
        token.setAppId(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** The openid QQ gives this install for this app: the same at each sign-in. */
    static String openIdFor(Context context, String appId) {
        android.content.SharedPreferences prefs =
                context.getApplicationContext().getSharedPreferences("qq_stand_in", Context.MODE_PRIVATE);
        String install = prefs.getString("install_id", null);
        if (install == null) {
            install = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", install).commit();
        }
        return hex(appId + ":" + install);
    }

    static String hex(String text) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032X", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void unavailable(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ 服务不可用", null));
        }
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final LoginAnswer answer = loginAnswer;
        if (answer == LoginAnswer.NOT_INSTALLED) {
            unavailable(listener);
            return -1;
        }
        final JSONObject values = new JSONObject();
        if (answer == LoginAnswer.SIGNED_IN) {
            String openId = openIdFor(activity, appId);
            String accessToken = hex(openId + ":" + UUID.randomUUID());
            try {
                values.put("ret", 0).put("openid", openId).put("access_token", accessToken)
                        .put("pay_token", hex(accessToken)).put("expires_in", 7776000)
                        .put("pf", "desktop_m_qq-10000144-android-2002-").put("msg", "");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            setAccessToken(accessToken, "7776000");
            setOpenId(openId);
        }
        // The user answers on QQ's own screen; the answer comes back on the main thread afterwards.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (answer == LoginAnswer.SIGNED_IN) {
                    listener.onComplete(values);
                } else {
                    listener.onCancel();
                }
            }
        });
        return 0;
    }

    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public QQToken getQQToken() {
        return token;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        unavailable(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        unavailable(listener);
    }

    public boolean joinQQGroup(Context context, String key) {
        return false;
    }

    public JSONObject request(String graphPath, Bundle params, String httpMethod)
            throws IOException, JSONException, HttpUtils.NetworkUnavailableException, HttpUtils.HttpStatusException {
        if (graphPath != null && graphPath.endsWith("get_user_info")) {
            return com.tencent.connect.UserInfo.answerFor(token);
        }
        throw new HttpUtils.NetworkUnavailableException("QQ open API unavailable");
    }
}
