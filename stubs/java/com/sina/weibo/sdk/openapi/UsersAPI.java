/*
 * Plain stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), a sign-in and share service that
 * cannot be had here. Called members only: Weibo is never installed and its API is unreachable,
 * so authorisation is cancelled, shares are not sent and API calls end in onWeiboException.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
    }

    public void show(long uid, RequestListener listener) {
        if (listener != null) {
            listener.onWeiboException(new WeiboException("Weibo API unavailable"));
        }
    }
}
