/*
 * Holds the title, body and SMS body of a registration push. The fields are private, have setters
 * only and have no getters here.
 */
package com.cn21.android.news.weibohui.model;

/**
 * 注册推送消息：标题、正文与短信正文
 */
public class RegisterPushMsg {

	private String title;
	private String content;
	private String smsContent;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSmsContent(String smsContent) {
		this.smsContent = smsContent;
	}
}
