package com.cn21.android.news.manage.article;

/**
 * 转发文章的信息，见 {@link com.cn21.android.news.manage.a.ArticleShareInfo}
 */
public class ArticleShareInfo extends com.cn21.android.news.manage.a.ArticleShareInfo {
}
