package com.cn21.android.news.manage.data;

/**
 * 文章列表处理，见 {@link com.cn21.android.news.manage.article.ArticleRepository}
 */
public class ArticleRepository extends com.cn21.android.news.manage.article.ArticleRepository {
}
