package com.cn21.android.news.activity;

import com.cn21.android.news.manage.audit.AuditCallback;
import com.cn21.android.news.model.AuditTopicEntity;

/**
 * Forwards adopt results to the activity. It uses the page index captured when the request was
 * made, not the page shown when the reply arrives.
 */
class AuditArticleDetailActivity$1 implements AuditCallback {
    final AuditArticleDetailActivity activity;
    final int position;

    AuditArticleDetailActivity$1(AuditArticleDetailActivity this$0, int i) {
        this.activity = this$0;
        this.position = i;
    }

    @Override
    public void onAuditStart(int i) {
        this.activity.onAuditStart(i);
    }

    @Override
    public void onAuditSuccess(AuditTopicEntity auditTopicEntity, String msg, int actionType) {
        this.activity.onAuditFinished(auditTopicEntity, msg, actionType, this.position);
    }

    @Override
    public void onAuditFailed(String msg, int errorCode) {
        this.activity.onAuditFailed(msg, errorCode, this.position);
    }
}
