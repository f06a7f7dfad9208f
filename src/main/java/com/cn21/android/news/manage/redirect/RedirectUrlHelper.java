/*
 * Builds a redirect URL whose single query parameter is produced by ParamSigner from the user's
 * openid and, for login style 1, the access token. The URL is passed synchronously to the callback
 * on the calling thread. The callback must be set before requestRedirect; without one, the URL is
 * built and discarded.
 */
package com.cn21.android.news.manage.redirect;

import android.content.Context;
import android.text.TextUtils;

import com.cn21.android.news.utils.ParamSigner;
import com.cn21.android.news.utils.UserInfoUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成带加密用户信息参数的跳转url
 */
public class RedirectUrlHelper {

    private Context context;

    public RedirectUrlHelper(Context context) {
        this.context = context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private Callback callback;


    public void requestRedirect() {
        final String BASE_URL = "http://k.portal.example/api/userCenter/redirectIdentity.do?";//?encryptParams=...

        String accessToken = "";
        // Only login style 1 supplies a token. An empty token is left out of the map entirely.
        if (UserInfoUtil.getUserLoginedStyle() == 1) {
            accessToken = UserInfoUtil.getUserAccessToken();
        }

        Map<String, String> m = new HashMap<>();
        m.put("openid", UserInfoUtil.getOpenId());
        if (!TextUtils.isEmpty(accessToken)) {
            m.put("accessToken", accessToken);
        }
        String encrypParams = ParamSigner.sign(m);


        String finalUrl = BASE_URL + "encryptParams=" + encrypParams;

        // The callback runs immediately, before requestRedirect returns.
        if (callback != null) {
            callback.onUrlReady(finalUrl);
        }
    }

    /**
     * url生成后调用回调
     */
    public interface Callback {
        void onUrlReady(String url);
    }


}
