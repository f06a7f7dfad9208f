/*
 * Drives SpecialSubjectActivity's state from SubjectManager callbacks, writing its loading flag,
 * articles list and adapter directly.
 */
package com.cn21.android.news.activity;

import com.cn21.android.news.manage.SubjectManager;
import com.cn21.android.news.model.ArticleItem;

import java.util.List;

/**
 * 把专题文章的加载结果交给专题页: 加载中(还没有文章时)显示加载态, 到达后显示文章。
 */
class SubjectListener implements SubjectManager.Listener {

    private final SpecialSubjectActivity activity;

    SubjectListener(SpecialSubjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadStart() {
        activity.loading = true;
        // The loading view covers only an empty page. During a refresh, articles already on screen
        // stay visible.
        if (activity.articles == null || activity.articles.isEmpty()) {
            activity.showLoading();
        }
    }

    @Override
    public void onArticlesLoaded(List<ArticleItem> articles) {
        if (activity.isFinishing()) return;
        // The list is refilled in place rather than replaced, so the adapter gets the same
        // instance again.
        activity.articles.clear();
        activity.articles.addAll(articles);
        activity.adapter.setData(activity.articles);
        activity.showContent();
        activity.onLoadResult(1);
    }

    @Override
    public void onLoadFailed() {
        if (activity.isFinishing()) return;
        // A failure still shows content and reports onLoadResult(1), so the articles already
        // loaded remain on screen.
        activity.showContent();
        activity.onLoadResult(1);
    }
}
