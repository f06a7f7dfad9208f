/*
 * Data holder for a weibo account bound to a device. Its private fields can only be written,
 * through setters; this class defines no getters.
 */
package com.cn21.android.news.weibohui.model;

/**
 * 设备绑定的微博账号
 */
public class Account {

	private String imsi;
	private String site;
	private String userId;
	private String userName;

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
