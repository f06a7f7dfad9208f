/*
 * Holds the id and title of a picked article; BusProvider.chooseArticleEvent fills and posts it.
 */
package com.cn21.android.news.material.events;

public class ChooseArticleEvent {

	public String articleId;
	public String articleTitle;

}
