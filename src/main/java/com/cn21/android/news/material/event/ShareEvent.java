/*
 * Names the shared article by id and carries nothing else.
 */
package com.cn21.android.news.material.event;

/**
 * 文章分享事件
 */
public class ShareEvent {
	public String articleId;
}
