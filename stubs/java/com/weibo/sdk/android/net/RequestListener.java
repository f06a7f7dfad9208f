/*
 * Plain stand-in for the old Sina Weibo SDK (com.weibo.sdk.android), a sign-in service that
 * cannot be had here. Called members only: users/show answers the user a sign-in through the
 * com.sina.weibo.sdk stand-in handed this token to (com.sina.weibo.sdk.auth.sso.SsoHandler.ISSUED),
 * and ends in onError for any other token.
 */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {
    void onComplete(String response);

    void onIOException(IOException e);

    void onError(WeiboException e);
}
