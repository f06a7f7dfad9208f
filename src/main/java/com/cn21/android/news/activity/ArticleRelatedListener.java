/*
 * Passes related-info results and errors to ArticleDetailActivity; unlike ArticleLoadListener, it
 * never changes the state view and never checks whether the page is finishing.
 */
package com.cn21.android.news.activity;

import com.cn21.android.news.manage.article.ArticleLoader;
import com.cn21.android.news.model.ArticleRelatedInfoRes;

/**
 * 把文章相关信息的加载结果交给文章详情页。
 */
class ArticleRelatedListener implements ArticleLoader.RelatedInfoListener {

    private final ArticleDetailActivity activity;

    ArticleRelatedListener(ArticleDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRelatedLoaded(ArticleRelatedInfoRes relatedInfo, boolean fromCache, boolean refresh) {
        activity.onRelatedLoaded(relatedInfo, fromCache, refresh);
    }

    @Override
    public void onError(int status, String error, boolean networkError) {
        // Errors go to the same onErrorCode used for article loading.
        activity.onErrorCode(status, error, networkError);
    }
}
