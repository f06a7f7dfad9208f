/*
 * Callback for article content delivered to a detail page tab, noting cache origin.
 */
package com.cn21.android.news.listener;

import com.cn21.android.news.model.ArticleContentEntity;

/**
 * 文章详情页的分页收到文章内容
 */
public interface ArticleContentListener {

    void onArticleLoaded(ArticleContentEntity content, boolean fromCache);
}
