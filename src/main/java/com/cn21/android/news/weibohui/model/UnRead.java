package com.cn21.android.news.weibohui.model;

/**
 * 未读数：新微博、新粉丝、私信、@我的与评论
 */
public class UnRead {

	private int newStatus;
	private int followers;
	private int dm;
	private int mentions;
	private int comments;

	public void setNewStatus(int newStatus) {
		this.newStatus = newStatus;
	}

	public void setFollowers(int followers) {
		this.followers = followers;
	}

	public void setDm(int dm) {
		this.dm = dm;
	}

	public void setMentions(int mentions) {
		this.mentions = mentions;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}
}
