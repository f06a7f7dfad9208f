/*
 * Audit request callbacks: a start notice with the requested action, then either success with the
 * server entity or failure with a code.
 */
package com.cn21.android.news.manage.audit;

import com.cn21.android.news.model.AuditTopicEntity;

/**
 * 审核详情页的审核回调
 */
public interface AuditCallback {

    void onAuditStart(int action);

    /**
     * @param actionType 发起审核时传入的拒绝方式
     */
    void onAuditSuccess(AuditTopicEntity auditTopicEntity, String msg, int actionType);

    /**
     * @param errorCode 服务器返回的 ret，请求失败时为 -1
     */
    void onAuditFailed(String msg, int errorCode);
}
