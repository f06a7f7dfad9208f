/*
 * Data holder for one user in a fans or following list, together with that user's latest post.
 * Every field is private and is written only through a matching setter; this class defines no
 * getters.
 */
package com.cn21.android.news.weibohui.model;

/**
 * 粉丝/关注列表中的一个用户及其最新一条微博
 */
public class Fans {

	private String id;
	private String userId;
	private String screenName;
	/**
	 * Stored as an int rather than a boolean. Its setter is named setVerified, not setIsVerified.
	 */
	private int isVerified;
	private String clientUserUrl;
	private String profileImageUrl;
	private String text;
	private String from;
	private String createdAt;
	/**
	 * following and followedBy are separate int fields, each with its own setter.
	 */
	private int following;
	private int followedBy;
	/**
	 * fansCount and followersCount are two separate counts, each set on its own.
	 */
	private int fansCount;
	private int followersCount;

	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void setVerified(int isVerified) {
		this.isVerified = isVerified;
	}

	public void setClientUserUrl(String clientUserUrl) {
		this.clientUserUrl = clientUserUrl;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setFollowing(int following) {
		this.following = following;
	}

	public void setFollowedBy(int followedBy) {
		this.followedBy = followedBy;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	public void setFollowersCount(int followersCount) {
		this.followersCount = followersCount;
	}
}
