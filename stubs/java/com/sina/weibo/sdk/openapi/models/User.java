/*
 * Plain stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), a sign-in and share service that
 * cannot be had here. Called members only. Authorisation signs in a Weibo user made from the app
 * key and this install (see SsoHandler; tests may switch it to "cancelled" or "failed"), and
 * users/show answers that user; shares are not sent and the other API calls end in onWeiboException.
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONObject;

public class User {
    public String id;
    public String name;
    public String screen_name;
    public String profile_image_url;
    public String avatar_large;
    public String avatar_hd;

    public static User parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            User u = new User();
            u.id = o.optString("idstr", o.optString("id"));
            u.name = o.optString("name");
            u.screen_name = o.optString("screen_name");
            u.profile_image_url = o.optString("profile_image_url");
            u.avatar_large = o.optString("avatar_large");
            u.avatar_hd = o.optString("avatar_hd");
            return u;
        } catch (Exception e) {
            return null;
        }
    }
}
