/*
 * Plain stand-in for the old Sina Weibo SDK (com.weibo.sdk.android), a sign-in service that
 * cannot be had here. Called members only: users/show answers the user a sign-in through the
 * com.sina.weibo.sdk stand-in handed this token to (com.sina.weibo.sdk.auth.sso.SsoHandler.ISSUED),
 * and ends in onError for any other token.
 */
package com.weibo.sdk.android.api;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

public class UsersAPI {

    private final Oauth2AccessToken accessToken;

    public UsersAPI(Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /** Answers on a worker thread, as the old SDK's request runner did. */
    public void show(final long uid, final RequestListener listener) {
        if (listener == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                answer(uid, listener);
            }
        }, "weibo-users-show").start();
    }

    private void answer(long uid, RequestListener listener) {
        String id = String.valueOf(uid);
        String token = accessToken == null ? null : accessToken.getToken();
        if (token == null || !id.equals(SsoHandler.ISSUED.get(token))) {
            listener.onError(new WeiboException("{\"error\":\"invalid_access_token\",\"error_code\":21332}"));
            return;
        }
        try {
            String avatar = "http://images.example/weibo/" + id + "/";
            String name = "微博用户" + id.substring(id.length() - 6);
            listener.onComplete(new JSONObject().put("id", uid).put("idstr", id).put("screen_name", name)
                    .put("name", name).put("profile_image_url", avatar + "50").put("avatar_large", avatar + "180")
                    .put("avatar_hd", avatar + "1024").put("gender", "n").toString());
        } catch (Exception e) {
            listener.onError(new WeiboException(e.getMessage()));
        }
    }
}
