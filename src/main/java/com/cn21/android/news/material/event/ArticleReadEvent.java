package com.cn21.android.news.material.event;

/**
 * 文章已读事件
 */
public class ArticleReadEvent {
	public String id; //文章id
	public int position; //文章在列表中的位置
	public int from; //打开文章的页面
	public boolean hasRead;
}
