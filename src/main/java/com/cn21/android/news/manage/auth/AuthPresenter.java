/*
 * Builds the real-name authentication page address through RedirectUrlHelper and passes it to the
 * registered AuthCallback. requestAuth installs the helper's listener on each call, before asking
 * for the redirect.
 */
package com.cn21.android.news.manage.auth;

import android.content.Context;

import com.cn21.android.news.manage.redirect.RedirectUrlHelper;

/**
 * 实名认证入口：由 {@link RedirectUrlHelper} 生成认证页地址，再交给页面打开。
 */
public class AuthPresenter {

    private final RedirectUrlHelper redirectHelper;

    private AuthCallback callback;

    public AuthPresenter(Context context) {
        redirectHelper = new RedirectUrlHelper(context);
    }

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    public void requestAuth() {
        redirectHelper.setCallback(new RedirectUrlHelper.Callback() {
            @Override
            public void onUrlReady(String url) {
                // With no page callback set, the ready address is dropped.
                if (callback != null) {
                    callback.openAutoAuth(url);
                }
            }
        });
        redirectHelper.requestRedirect();
    }
}
