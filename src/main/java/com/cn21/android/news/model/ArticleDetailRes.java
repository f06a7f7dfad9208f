/*
 * Wraps one article's detail alongside BaseEntity's ret and msg.
 */
package com.cn21.android.news.model;

/**
 * 文章内容接口的应答，按网页版详情页的字段读（含作者与评论数）
 */
public class ArticleDetailRes extends BaseEntity {

    public ArticleDetailEntity article;
}
