/*
 * Response wrapper that carries a single article detail record.
 */
package com.cn21.android.news.model;

/**
 * 根据文章id获取文章
 *
 */
public class ArticleContentRes extends BaseEntity {

	public ArticleContentEntity article;


}
