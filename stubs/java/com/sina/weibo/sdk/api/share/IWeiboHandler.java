/*
 * Plain stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), a sign-in and share service that
 * cannot be had here. Called members only: Weibo is never installed and its API is unreachable,
 * so authorisation is cancelled, shares are not sent and API calls end in onWeiboException.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse baseResponse);
    }
}
