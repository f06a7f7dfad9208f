package com.cn21.android.news.activity;

import com.cn21.android.news.view.article.RejectListener;

/**
 * Maps reject-dialog choices onto auditWithReason as (reason, typeId, actionType). Back from the
 * dialog opens the full reject-reason page for the same position.
 */
class AuditArticleDetailActivity$3 implements RejectListener {
    final AuditArticleDetailActivity activity;
    final int position;

    AuditArticleDetailActivity$3(AuditArticleDetailActivity this$0, int i) {
        this.activity = this$0;
        this.position = i;
    }

    @Override
    public void onBackClick() {
        this.activity.openRejectPage(this.position);
    }

    @Override
    public void onReasonSelected(int reasonId, String reasonName) {
        this.activity.auditWithReason(this.position, reasonName, 0, 0);
    }

    @Override
    public void onRejectNoReason() {
        this.activity.auditWithReason(this.position, "", 0, 1);
    }

    @Override
    public void onRejectOther() {
        this.activity.auditWithReason(this.position, "", 1, 0);
    }
}
