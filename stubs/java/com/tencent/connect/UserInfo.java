/*
 * Plain stand-in for the QQ open SDK (com.tencent.tauth / com.tencent.connect / com.tencent.open),
 * a sign-in and share service that cannot be had here. Called members only. Sign-in answers a
 * signed-in QQ user made from the app id and this install (see Tencent; tests may switch it to
 * "not installed" or "cancelled"); shares end in onError and API requests other than
 * get_user_info fail as unreachable.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * Answers get_user_info for the token's openid on the main thread: nickname and figure urls of
     * that user, or ret 100013 when the token is not a valid session.
     */
    public void getUserInfo(final IUiListener listener) {
        final JSONObject info = answerFor(token);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(info);
                }
            }
        });
    }

    /** The get_user_info answer for a token (also what Tencent.request answers for that path). */
    public static JSONObject answerFor(QQToken token) {
        JSONObject info = new JSONObject();
        try {
            if (token == null || !token.isSessionValid() || token.getOpenId() == null) {
                info.put("ret", 100013).put("msg", "access token非法");
            } else {
                String openId = token.getOpenId();
                String figure = "http://images.example/qq/" + token.getAppId() + "/" + openId + "/";
                info.put("ret", 0).put("msg", "").put("is_lost", 0)
                        .put("nickname", "QQ用户" + openId.substring(openId.length() - 6))
                        .put("gender", "男").put("figureurl", figure + "30").put("figureurl_1", figure + "50")
                        .put("figureurl_2", figure + "100").put("figureurl_qq_1", figure + "40")
                        .put("figureurl_qq_2", figure + "100").put("is_yellow_vip", "0").put("vip", "0");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return info;
    }
}
