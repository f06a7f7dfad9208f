/*
 * Holds one weibo site and the account bound to it, matching one row of the site table. Every
 * field except info has both a getter and a setter; info can only be set.
 */
package com.cn21.android.news.weibohui.model;

/**
 * 微博站点（新浪、腾讯、搜狐、网易）及其绑定的账号，对应 site 表一行
 */
public class Site {

	private long id;
	private String name;
	private String screenName;
	private String account;
	private String userId;
	private int isVerified;
	private String profileImage;
	/**
	 * isBind, isAvailable and isDefault are int flags rather than booleans, so callers compare
	 * their values instead of testing them directly.
	 */
	private int isBind;
	private int isAvailable;
	private int isDefault;
	/**
	 * sinceId and maxId are kept as strings.
	 */
	private String sinceId;
	private String maxId;
	private String info;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Despite the "is" prefix, this getter returns the int flag, not a boolean. isBind,
	 * isAvailable and isDefault work the same way.
	 */
	public int isVerified() {
		return isVerified;
	}

	public void setVerified(int isVerified) {
		this.isVerified = isVerified;
	}

	public String getProfileImage() {
		return profileImage;
	}

	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}

	public int isBind() {
		return isBind;
	}

	public void setBind(int isBind) {
		this.isBind = isBind;
	}

	public int isAvailable() {
		return isAvailable;
	}

	public void setAvailable(int isAvailable) {
		this.isAvailable = isAvailable;
	}

	public int isDefault() {
		return isDefault;
	}

	public void setDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	public String getSinceId() {
		return sinceId;
	}

	public void setSinceId(String sinceId) {
		this.sinceId = sinceId;
	}

	public String getMaxId() {
		return maxId;
	}

	public void setMaxId(String maxId) {
		this.maxId = maxId;
	}

	/**
	 * info is the one field with no getter in this class.
	 */
	public void setInfo(String info) {
		this.info = info;
	}
}
