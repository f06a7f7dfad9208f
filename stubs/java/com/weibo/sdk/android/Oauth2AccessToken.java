/*
 * Plain stand-in for the old Sina Weibo SDK (com.weibo.sdk.android), a sign-in service that
 * cannot be had here. Called members only: API calls end in onError.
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
