/*
 * Forwards article load results and errors to ArticleDetailActivity, reading its articleContent
 * and stateView to decide whether an error replaces the page.
 */
package com.cn21.android.news.activity;

import com.cn21.android.news.manage.article.ArticleLoader;
import com.cn21.android.news.model.ArticleContentEntity;

/**
 * 把文章内容的加载结果交给文章详情页; 还没有内容时出错显示状态页(网络出错为 3, 服务器答文章不在为 4)。
 */
class ArticleLoadListener implements ArticleLoader.ArticleListener {

    private final ArticleDetailActivity activity;

    ArticleLoadListener(ArticleDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onArticleLoaded(ArticleContentEntity content, boolean fromCache, boolean refresh) {
        activity.onArticleLoaded(content, fromCache, refresh);
    }

    @Override
    public void onError(int status, String error, boolean networkError) {
        // A finishing page gets no error handling at all, not even onErrorCode.
        if (activity.isFinishing()) return;
        // When content is already shown, a failed refresh keeps it on screen and only reports the
        // error.
        if (activity.articleContent == null) {
            activity.stateView.setPageState(networkError ? 3 : 4);
        }
        activity.onErrorCode(status, error, networkError);
    }
}
