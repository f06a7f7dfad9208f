/*
 * Plain stand-in for the old Sina Weibo SDK (com.weibo.sdk.android), a sign-in service that
 * cannot be had here. Called members only: API calls end in onError.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public class UsersAPI {

    public UsersAPI(Oauth2AccessToken accessToken) {
    }

    public void show(long uid, RequestListener listener) {
        if (listener != null) {
            listener.onError(new WeiboException("Weibo API unavailable"));
        }
    }
}
