/*
 * Plain stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), a sign-in and share service that
 * cannot be had here. Called members only. Authorisation signs in a Weibo user made from the app
 * key and this install (see SsoHandler; tests may switch it to "cancelled" or "failed"), and
 * users/show answers that user; shares are not sent and the other API calls end in onWeiboException.
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONObject;

public class ErrorInfo {
    public String error;
    public String error_code;
    public String request;

    public static ErrorInfo parse(String json) {
        ErrorInfo info = new ErrorInfo();
        try {
            JSONObject o = new JSONObject(json);
            info.error = o.optString("error");
            info.error_code = o.optString("error_code");
            info.request = o.optString("request");
        } catch (Exception e) {
            info.error = json;
        }
        return info;
    }
}
