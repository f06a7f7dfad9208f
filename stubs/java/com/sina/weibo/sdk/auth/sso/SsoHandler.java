/*
 * Plain stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), a sign-in and share service that
 * cannot be had here. Called members only. Authorisation signs in a Weibo user made from the app
 * key and this install (see SsoHandler; tests may switch it to "cancelled" or "failed"), and
 * users/show answers that user (friendships/friends/bilateral, over https, is answered by the
 * news-server stand-in from the users signed in here); shares are not sent and the other API calls end in onWeiboException.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SsoHandler {

    /** What authorize() answers; only tests change it. */
    public enum AuthAnswer { SIGNED_IN, CANCELLED, FAILED }

    public static volatile AuthAnswer authAnswer = AuthAnswer.SIGNED_IN;

    /**
     * Tokens handed out by authorize(), with the uid each one belongs to (read by UsersAPI and by the
     * news-server stand-in's Weibo answers, which may run in another class loader: so the map is kept
     * in the JVM-wide system properties under "weibo.issued").
     */
    public static final Map<String, String> ISSUED = issued();

    @SuppressWarnings("unchecked")
    private static Map<String, String> issued() {
        synchronized (System.getProperties()) {
            Object map = System.getProperties().get("weibo.issued");
            if (map == null) {
                map = new ConcurrentHashMap<String, String>();
                System.getProperties().put("weibo.issued", map);
            }
            return (Map<String, String>) map;
        }
    }

    private final Activity activity;
    private final AuthInfo authInfo;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    /**
     * The user answers on Weibo's own screen; the answer comes back on the main thread afterwards.
     * A sign-in gives the Bundle the SDK gives: uid, access_token, expires_in, remind_in and
     * refresh_token. The uid is made from the app key and a random id kept per install in the
     * app's preferences "weibo_stand_in"; the token is new at each sign-in.
     */
    public void authorize(final WeiboAuthListener listener) {
        this.listener = listener;
        final AuthAnswer answer = authAnswer;
        final Bundle values = new Bundle();
        if (answer == AuthAnswer.SIGNED_IN) {
            SharedPreferences prefs = activity.getApplicationContext()
                    .getSharedPreferences("weibo_stand_in", Context.MODE_PRIVATE);
            String install = prefs.getString("install_id", null);
            if (install == null) {
                install = UUID.randomUUID().toString();
                prefs.edit().putString("install_id", install).commit();
            }
            String appKey = authInfo == null ? "" : authInfo.getAppKey();
            String uid = String.valueOf(1000000000L + digest(appKey + ":" + install).mod(BigInteger.valueOf(9000000000L)).longValue());
            String token = "2.00" + digest(uid + ":" + UUID.randomUUID()).toString(16);
            ISSUED.put(token, uid);
            values.putString("uid", uid);
            values.putString("access_token", token);
            values.putString("expires_in", "157679999");
            values.putString("remind_in", "157679999");
            values.putString("refresh_token", "2.00" + digest(token).toString(16));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (answer == AuthAnswer.SIGNED_IN) {
                    listener.onComplete(values);
                } else if (answer == AuthAnswer.CANCELLED) {
                    listener.onCancel();
                } else {
                    listener.onWeiboException(new WeiboException("auth failed"));
                }
            }
        });
    }

    private static BigInteger digest(String text) {
        try {
            return new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
