/*
 * Adapts AlipayAuthManager.AuthCallback for subclasses: onSuccess and onFailure pass their
 * argument unchanged to the abstract onAuthSuccess and onAuthFailure, so subclasses implement only
 * those two.
 */
package com.cn21.android.news.manage;

import com.cn21.android.news.model.ZhifubaoUserInfoEntityRes;

/**
 * 支付宝授权回调：{@link AlipayAuthManager.AuthCallback} 的结果转到 onAuthSuccess / onAuthFailure。
 */
public abstract class AlipayAuthCallback implements AlipayAuthManager.AuthCallback {

    public abstract void onAuthSuccess(ZhifubaoUserInfoEntityRes.ZhifubaoUserInfo info);

    public abstract void onAuthFailure(String errorMessage);

    @Override
    public void onSuccess(ZhifubaoUserInfoEntityRes.ZhifubaoUserInfo zhifubaoUserInfo) {
        onAuthSuccess(zhifubaoUserInfo);
    }

    @Override
    public void onFailure(String failureMsg) {
        onAuthFailure(failureMsg);
    }
}
