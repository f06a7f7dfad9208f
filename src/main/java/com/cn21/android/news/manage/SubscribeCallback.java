/*
 * Receives one of three outcomes of SubscribeManager.subscribe; onSuccess gets a non-null entity
 * whose succeed() was true.
 */
package com.cn21.android.news.manage;

import com.cn21.android.news.model.BaseEntity;

/**
 * 分组订阅的回调
 */
public interface SubscribeCallback {

    void onSuccess(BaseEntity entity);

    /**
     * 请求失败
     */
    void onError();

    /**
     * 服务器返回失败或空数据（entity 可能为 null）
     */
    void onFailed(BaseEntity entity);
}
