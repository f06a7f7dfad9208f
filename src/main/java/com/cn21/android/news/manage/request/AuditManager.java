/*
 * Sends a signed audit request (approve or reject) for a submitted article and maps the reply onto
 * AuditCallback. auditArticle fires onStart synchronously, then passes an adapting
 * ResponseCallback to send, which builds the parameter map and enqueues the call. Callers that
 * want the raw AuditTopicEntity reply can call send directly.
 */
package com.cn21.android.news.manage.request;

import android.content.Context;

import com.cn21.android.news.model.AuditTopicEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.SignUtil2;

import java.util.HashMap;
import java.util.Map;

/**
 * 黑板报管理员审核投稿文章
 */
public class AuditManager {

    private static AuditManager instance;

    private AuditManager() {
    }

    /**
     * Lazily created singleton; the class keeps no per-request state.
     */
    public static synchronized AuditManager getInstance() {
        if (instance == null) {
            instance = new AuditManager();
        }
        return instance;
    }

    /**
     * @param status     1 通过，2 拒绝
     * @param reason     拒绝理由，可为空
     * @param typeId     拒绝理由类型
     * @param actionType 拒绝方式
     */
    public void auditArticle(Context context, String articleId, String tpId, String submitId, final int status,
                             String reason, int typeId, int actionType, final AuditCallback callback) {
        // onStart runs on the caller's thread before the request is enqueued. A null callback
        // skips every notification, but the request is still sent.
        if (callback != null) {
            callback.onStart(status);
        }
        send(context, articleId, tpId, submitId, status, reason, typeId, actionType,
                new ResponseCallback<AuditTopicEntity>() {
                    @Override
                    public void onResponse(AuditTopicEntity entity) {
                        if (callback == null) {
                            return;
                        }
                        if (entity != null && entity.succeed()) {
                            callback.onSuccess(entity.msg, entity.ret);
                        } else if (entity != null) {
                            callback.onFailure(entity, entity.msg, entity.ret);
                        } else {
                            // A reply with no body is reported the same way as a transport
                            // failure: null entity, null msg, errorCode -1.
                            callback.onFailure(null, null, -1);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (callback != null) {
                            callback.onFailure(null, null, -1);
                        }
                    }
                });
    }

    /**
     * 发出审核请求，结果原样交给 callback
     */
    public void send(Context context, String articleId, String tpId, String submitId, int status,
                     String reason, int typeId, int actionType, ResponseCallback<AuditTopicEntity> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("openid", AccountUtils.getOpenId());
        // Null ids and a null reason become empty strings; int fields are sent as decimal text, so
        // status 2 is sent as "2".
        params.put("articleId", articleId == null ? "" : articleId);
        params.put("tpId", tpId == null ? "" : tpId);
        params.put("submitId", submitId == null ? "" : submitId);
        params.put("status", String.valueOf(status));
        params.put("reason", reason == null ? "" : reason);
        params.put("typeId", String.valueOf(typeId));
        params.put("actionType", String.valueOf(actionType));
        ApiClient.createService(ApiService.class).auditArticle(SignUtil2.sign(context, params)).enqueue(callback);
    }
}
