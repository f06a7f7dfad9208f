/*
 * Posted after a comment is sent; reviewId names the comment replied to.
 */
package com.cn21.android.news.material.event;

/**
 * 评论发表事件
 */
public class CommentEvent {
	public String articleId;
	public String reviewId; //回复的评论id
}
