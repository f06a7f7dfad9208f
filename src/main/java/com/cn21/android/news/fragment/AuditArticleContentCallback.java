/*
 * Receives the loaded content of an article under review. It forwards a successful, non-null
 * result to the fragment and otherwise switches the fragment's state view to the failure state.
 */
package com.cn21.android.news.fragment;

import com.cn21.android.news.manage.core.AuditArticleDetailPresenter;
import com.cn21.android.news.model.AuditArticleContentEntity;

/**
 * 待审文章内容到达: 成功时交给页面显示, 失败时显示出错页。
 */
class AuditArticleContentCallback implements AuditArticleDetailPresenter.Callback {

    private final AuditArticleDetailFragment fragment;

    AuditArticleContentCallback(AuditArticleDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onContentLoaded(AuditArticleContentEntity content, int status, boolean loadSuccess) {
        // Drops the result if the fragment is no longer attached or its views were never built, so
        // no detached view is touched.
        if (!fragment.isAdded() || fragment.stateView == null) {
            return;
        }
        if (loadSuccess && content != null) {
            fragment.onContentLoaded(content, status, true);
        } else {
            // Failure, or success with null content, both end here.
            fragment.stateView.setPageState(3);
        }
    }
}
