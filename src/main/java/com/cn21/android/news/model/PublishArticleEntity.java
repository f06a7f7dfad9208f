/*
 * Response returned after publishing, carrying the resulting article.
 */
package com.cn21.android.news.model;

public class PublishArticleEntity extends BaseEntity {
    public ArticleItem articleResult;
}
