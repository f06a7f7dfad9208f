/*
 * Adds a single openId string to the fields inherited from ShareBean.
 */
package com.cn21.share.bean;

/**
 * 天翼账号的参数，登出时还需要账号的 openId。
 */
public class TianYiShareBean extends ShareBean {

	private String openId;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
