/*
 * Plain stand-in for the Tencent Weibo SDK (com.tencent.weibo), a sign-in service that cannot be
 * had here. Its authorisation page shows no page: it signs in a Tencent Weibo user at once and hands
 * the OAuthV2 it was given (extra "oauth") back with the token, openid and openkey filled in, as
 * result RESULT_CODE. The openid is made from the client id and a random id kept per install in the
 * app's preferences "qqweibo_stand_in"; the token is new at each sign-in.
 */
package com.tencent.weibo.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.weibo.oauthv2.OAuthV2;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

public class OAuthV2AuthorizeWebView extends Activity {

    public static final int RESULT_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OAuthV2 oauth = (OAuthV2) getIntent().getSerializableExtra("oauth");
        SharedPreferences prefs = getSharedPreferences("qqweibo_stand_in", MODE_PRIVATE);
        String install = prefs.getString("install_id", null);
        if (install == null) {
            install = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", install).commit();
        }
        String openid = hex(oauth.getClientId() + ":" + install);
        String token = hex(openid + ":" + UUID.randomUUID());
        oauth.setAccessToken(token);
        oauth.setExpiresIn("604800");
        oauth.setOpenid(openid);
        oauth.setOpenkey(hex(token));
        setResult(RESULT_CODE, new Intent().putExtra("oauth", oauth));
        finish();
    }

    private static String hex(String text) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032X", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
