package com.cn21.android.news.activity;

import android.text.TextUtils;

import com.cn21.android.news.manage.audit.AuditCallback;
import com.cn21.android.news.model.AuditArticleEntity;
import com.cn21.android.news.model.AuditTopicEntity;
import com.cn21.android.news.utils.ToastUtils;

class AuditArticleDetailActivity$2 implements AuditCallback {
    final AuditArticleDetailActivity activity;
    final int actionType;
    final AuditArticleEntity article;
    final int position;

    AuditArticleDetailActivity$2(AuditArticleDetailActivity this$0, int i, int i2, AuditArticleEntity auditArticleEntity) {
        this.activity = this$0;
        this.position = i;
        this.actionType = i2;
        this.article = auditArticleEntity;
    }

    @Override
    public void onAuditStart(int i) {
        if (!this.activity.isFinishing()) {
            this.activity.loading = true;
            this.activity.showLoadingDialog();
        }
    }

    @Override
    public void onAuditSuccess(AuditTopicEntity auditTopicEntity, String msg, int actionType) {
        if (!this.activity.isFinishing()) {
            this.activity.loading = false;
            this.activity.dismissLoadingDialog();
            ToastUtils.show(this.activity, msg);
            this.activity.onAuditSuccess(this.position, actionType, auditTopicEntity);
        }
    }

    @Override
    public void onAuditFailed(String msg, int errorCode) {
        if (!this.activity.isFinishing()) {
            this.activity.loading = false;
            this.activity.dismissLoadingDialog();
            // A reject with actionType 1 (no reason), for an article with a known author, removes
            // all of that author's articles. Otherwise only this one is removed, filed by
            // errorCode.
            if (this.actionType != 1 || TextUtils.isEmpty(this.article.openId)) {
                this.activity.markAndRemove(this.position, errorCode);
            } else {
                this.activity.removeByOpenId(this.article.openId);
            }
        }
    }
}
