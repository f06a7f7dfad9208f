/*
 * Plain stand-in for the Tencent Weibo SDK (com.tencent.weibo), a sign-in service that cannot be
 * had here. Called members only: the authorisation of a client id, filled in by the stand-in's
 * authorisation page (com.tencent.weibo.webview.OAuthV2AuthorizeWebView).
 */
package com.tencent.weibo.oauthv2;

import java.io.Serializable;

public class OAuthV2 implements Serializable {
    private String clientId;
    private String accessToken;
    private String expiresIn;
    private String openid;
    private String openkey;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getOpenkey() {
        return openkey;
    }

    public void setOpenkey(String openkey) {
        this.openkey = openkey;
    }
}
