/*
 * Passes each ArticleManager.LoadListener callback through to the method of the same name on
 * MyRecommendActivity, with the page arguments unchanged.
 */
package com.cn21.android.news.activity;

import com.cn21.android.news.manage.ArticleManager;
import com.cn21.android.news.model.ArticleItem;

import java.util.ArrayList;

/**
 * 把推荐文章的加载结果交给“我的推荐”页。
 */
class RecommendLoadListener implements ArticleManager.LoadListener {

    private final MyRecommendActivity activity;

    RecommendLoadListener(MyRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefreshStart(int page) {
        activity.onRefreshStart(page);
    }

    @Override
    public void onArticlesLoaded(ArrayList<ArticleItem> articles, int page, int pageIndex) {
        // Result callbacks are dropped once the activity is finishing. onRefreshStart has no such
        // check and is always forwarded.
        if (activity.isFinishing()) return;
        activity.onArticlesLoaded(articles, page, pageIndex);
    }

    @Override
    public void onLoadFailed(int page) {
        if (activity.isFinishing()) return;
        activity.onLoadFailed(page);
    }

    @Override
    public void onLoadComplete(int page) {
        if (activity.isFinishing()) return;
        activity.onLoadComplete(page);
    }
}
