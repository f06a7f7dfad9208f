/*
 * Receives article info for ArticleDetailUrlActivity, stores it in articleInfo and passes it to
 * onInfoLoaded. Both paths require articleDetail to be loaded, so info that arrives before the
 * detail is dropped.
 */
package com.cn21.android.news.activity;

import com.cn21.android.news.manage.article.ArticleDetailManager;
import com.cn21.android.news.model.ArticleInfoEntity;

/**
 * 文章信息到达网页版文章详情页: 记下作者的关注状态, 再交给页面的 onInfoLoaded。
 */
class InfoLoadCallback implements ArticleDetailManager.InfoCallback {

    private final ArticleDetailUrlActivity activity;

    InfoLoadCallback(ArticleDetailUrlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInfo(ArticleInfoEntity info) {
        // Info only counts once the detail is shown; if it comes first, it is discarded rather
        // than kept for later.
        if (activity.isFinishing() || activity.articleDetail == null) return;
        activity.articleInfo = info;
        activity.onInfoLoaded(info);
    }

    @Override
    public void onFailed() {
        if (activity.isFinishing() || activity.articleDetail == null) return;
        // On failure the hook still runs with the info stored earlier, which is null if none has
        // arrived yet.
        activity.onInfoLoaded(activity.articleInfo);
    }
}
