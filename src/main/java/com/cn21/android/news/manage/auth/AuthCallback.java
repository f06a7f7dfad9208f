package com.cn21.android.news.manage.auth;

/**
 * 实名认证入口的回调
 */
public interface AuthCallback {

    /**
     * 认证页地址已生成
     */
    void openAutoAuth(String callbackUrl);
}
