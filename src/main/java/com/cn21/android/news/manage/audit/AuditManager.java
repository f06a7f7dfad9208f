/*
 * Singleton front end for audit requests. It reports the start, forwards every argument to the
 * request-layer AuditManager, and turns its response into a success or failure callback. An
 * approval without a reason takes the same path with an empty reason and zero type ids.
 */
package com.cn21.android.news.manage.audit;

import android.content.Context;

import com.cn21.android.news.model.AuditTopicEntity;
import com.cn21.android.news.net.api.ResponseCallback;

/**
 * 审核详情页使用的审核入口，请求由 {@link com.cn21.android.news.manage.request.AuditManager} 发出。
 * 成功时带回服务器返回的审核状态。
 */
public class AuditManager {

    private static AuditManager instance;

    private AuditManager() {
    }

    public static synchronized AuditManager getInstance() {
        if (instance == null) {
            instance = new AuditManager();
        }
        return instance;
    }

    /**
     * 不带理由的审核（通过）
     */
    public void audit(Context context, String articleId, String tpId, String submitId, int action,
                      AuditCallback callback) {
        // Because actionType is 0 here, onAuditSuccess reports actionType 0 for plain approvals.
        auditWithReason(context, articleId, tpId, submitId, action, "", 0, 0, callback);
    }

    public void auditWithReason(Context context, String articleId, String tpId, String submitId, int status,
                                String reason, int typeId, final int actionType, final AuditCallback callback) {
        // onAuditStart fires synchronously before the request is sent, with the status value as
        // the action.
        callback.onAuditStart(status);
        com.cn21.android.news.manage.request.AuditManager.getInstance().send(context, articleId, tpId, submitId,
                status, reason, typeId, actionType, new ResponseCallback<AuditTopicEntity>() {
                    @Override
                    public void onResponse(AuditTopicEntity entity) {
                        // A succeeding entity gives success with its msg. A non-succeeding entity
                        // gives failure with the server msg and ret. A null entity is treated like
                        // a network failure: null message and -1.
                        if (entity != null && entity.succeed()) {
                            callback.onAuditSuccess(entity, entity.msg, actionType);
                        } else if (entity != null) {
                            callback.onAuditFailed(entity.msg, entity.ret);
                        } else {
                            callback.onAuditFailed(null, -1);
                        }
                    }

                    @Override
                    public void onFailure() {
                        callback.onAuditFailed(null, -1);
                    }
                });
    }
}
