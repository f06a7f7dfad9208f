/*
 * Holds review, article and mark ids plus a comment count; posted through setCommentEvent.
 */
package com.cn21.android.news.material.events;

public class CommentEvent {

	public String reviewId;

	/**
	 * markId|articleId
	 */
	public String articleId;
	public int commentNum;
	public String markId;
}
