/*
 * Plain stand-in for the old Sina Weibo SDK (com.weibo.sdk.android), a sign-in service that
 * cannot be had here. Called members only: users/show answers the user a sign-in through the
 * com.sina.weibo.sdk stand-in handed this token to (com.sina.weibo.sdk.auth.sso.SsoHandler.ISSUED),
 * and ends in onError for any other token.
 */
package com.weibo.sdk.android;

public class Oauth2AccessToken {
    private final String token;
    private final String expiresIn;

    public Oauth2AccessToken(String token, String expiresIn) {
        this.token = token;
        this.expiresIn = expiresIn;
    }

    public String getToken() {
        return token;
    }
}
