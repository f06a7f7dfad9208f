package com.cn21.android.news.manage.request;

import com.cn21.android.news.model.AuditTopicEntity;

/**
 * 文章审核回调
 */
public interface AuditCallback {

    /**
     * @param status 审核操作（1 通过，2 拒绝）
     */
    void onStart(int status);

    /**
     * @param tips      服务器提示
     * @param errorCode 服务器返回的 ret
     */
    void onSuccess(String tips, int errorCode);

    /**
     * @param topicEntity 服务器返回的结果，请求失败时为 null
     * @param msg         服务器提示
     * @param errorCode   服务器返回的 ret，请求失败时为 -1
     */
    void onFailure(AuditTopicEntity topicEntity, String msg, int errorCode);
}
