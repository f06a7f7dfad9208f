/*
 * Describes one search hit: title, type, article id, and links to the article and its first
 * picture.
 */
package com.cn21.android.news.entity;

public class SearchNewsListItemEntity {

	public String isSpecial;
	public String title;
	public String articleType;
	public String articleId;
	public String firstPicUrl;
	public String articleUrl;

}
