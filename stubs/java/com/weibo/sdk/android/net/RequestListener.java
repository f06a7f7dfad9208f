/*
 * Plain stand-in for the old Sina Weibo SDK (com.weibo.sdk.android), a sign-in service that
 * cannot be had here. Called members only: API calls end in onError.
 */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {
    void onComplete(String response);

    void onIOException(IOException e);

    void onError(WeiboException e);
}
