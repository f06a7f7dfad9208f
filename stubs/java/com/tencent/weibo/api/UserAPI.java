/*
 * Plain stand-in for the Tencent Weibo SDK (com.tencent.weibo), a sign-in service that cannot be
 * had here. Called members only: API calls fail as unreachable.
 */
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

public class UserAPI {

    public UserAPI(String oauthVersion) {
    }

    public String info(OAuthV2 oauth, String format) throws Exception {
        throw new java.io.IOException("Tencent Weibo API unavailable");
    }
}
