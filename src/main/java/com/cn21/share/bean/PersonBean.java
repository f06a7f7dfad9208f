/*
 * Serializable holder for three strings from a third-party login, each with a plain getter and
 * setter and no validation; any of them stays null until it is set.
 */
package com.cn21.share.bean;

/**
 * 第三方登录得到的用户资料。
 */
public class PersonBean implements java.io.Serializable {

	private String openId;
	private String nickname;
	private String headimgurl;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}
}
