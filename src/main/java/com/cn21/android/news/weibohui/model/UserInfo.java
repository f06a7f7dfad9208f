package com.cn21.android.news.weibohui.model;

/**
 * 微博用户资料
 */
public class UserInfo {

	private String id;
	private String screenName;
	private String userUrl;
	private String profileImageUrl;
	private int isVerified;
	private String gender;
	private int friendsCount;
	private int statusesCount;
	private int followersCount;
	private int favouritesCount;
	private String description;
	private String location;

	public void setId(String id) {
		this.id = id;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void setUserUrl(String userUrl) {
		this.userUrl = userUrl;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public void setIsVerified(int isVerified) {
		this.isVerified = isVerified;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setFriendsCount(int friendsCount) {
		this.friendsCount = friendsCount;
	}

	public void setStatusesCount(int statusesCount) {
		this.statusesCount = statusesCount;
	}

	public void setFollowersCount(int followersCount) {
		this.followersCount = followersCount;
	}

	public void setFavouritesCount(int favouritesCount) {
		this.favouritesCount = favouritesCount;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
