/*
 * Receives the article detail for ArticleDetailUrlActivity, fills the page through showDetail and
 * then passes the result to onDetailLoaded; a failure shows the error view.
 */
package com.cn21.android.news.activity;

import com.cn21.android.news.manage.article.ArticleDetailManager;
import com.cn21.android.news.model.ArticleDetailEntity;

/**
 * 文章内容到达网页版文章详情页: 先显示, 再交给页面的 onDetailLoaded。
 */
class DetailLoadCallback implements ArticleDetailManager.DetailCallback {

    private final ArticleDetailUrlActivity activity;

    DetailLoadCallback(ArticleDetailUrlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDetail(ArticleDetailEntity detail, boolean fromCache) {
        // Results that arrive after the page began closing are dropped, so no views of a finishing
        // page are touched.
        if (activity.isFinishing()) return;
        // Must run before onDetailLoaded: it stores articleDetail, which the subclass hook and
        // InfoLoadCallback depend on.
        activity.showDetail(detail);
        activity.onDetailLoaded(detail, fromCache);
    }

    @Override
    public void onFailed() {
        if (activity.isFinishing()) return;
        activity.showError();
    }
}
