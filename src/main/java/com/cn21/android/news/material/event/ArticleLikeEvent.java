package com.cn21.android.news.material.event;

/**
 * 文章点赞/踩事件：type 0 取消赞，1 赞，2 踩，3 取消踩
 */
public class ArticleLikeEvent {
	public String senderId; //发出事件的用户
	public String articleId;
	public int type;
	public int likeCount;
}
