/*
 * Plain stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), a sign-in and share service that
 * cannot be had here. Called members only. Authorisation signs in a Weibo user made from the app
 * key and this install (see SsoHandler; tests may switch it to "cancelled" or "failed"), and
 * users/show answers that user; shares are not sent and the other API calls end in onWeiboException.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {

    private final Oauth2AccessToken accessToken;

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * users/show, answered on the main thread: the user of that uid when the token was handed out
     * for it by a sign-in, otherwise Weibo's error 21332 (invalid access token).
     */
    public void show(long uid, final RequestListener listener) {
        final String id = String.valueOf(uid);
        String token = accessToken == null ? null : accessToken.getToken();
        final boolean valid = token != null && id.equals(SsoHandler.ISSUED.get(token));
        final JSONObject answer = new JSONObject();
        try {
            if (valid) {
                String avatar = "http://images.example/weibo/" + id + "/";
                String name = "微博用户" + id.substring(id.length() - 6);
                answer.put("id", uid).put("idstr", id).put("screen_name", name).put("name", name)
                        .put("profile_image_url", avatar + "50").put("avatar_large", avatar + "180")
                        .put("avatar_hd", avatar + "1024").put("gender", "n");
            } else {
                answer.put("error", "invalid_access_token").put("error_code", 21332)
                        .put("request", "/2/users/show.json");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (valid) {
                    listener.onComplete(answer.toString());
                } else {
                    listener.onWeiboException(new WeiboException(answer.toString()));
                }
            }
        });
    }
}
