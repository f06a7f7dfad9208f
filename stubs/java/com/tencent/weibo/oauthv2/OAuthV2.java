/*
 * Plain stand-in for the Tencent Weibo SDK (com.tencent.weibo), a sign-in service that cannot be
 * had here. Called members only: API calls fail as unreachable.
 */
package com.tencent.weibo.oauthv2;

public class OAuthV2 {
    private String accessToken;
    private String expiresIn;
    private String openid;
    private String openkey;

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public String getOpenid() {
        return openid;
    }

    public String getOpenkey() {
        return openkey;
    }
}
