/*
 * Data holder for one push message: type and action codes, display text and image, an SMS body
 * with one port per carrier, ad fields, an encrypted string and an error code. All fields are
 * private and can only be set; this class defines no getters.
 */
package com.cn21.android.news.weibohui.model;

/**
 * 推送消息
 */
public class PushMessage {

	private int msgId;
	private int msgType;
	/**
	 * confirmAction and closeAction are int codes stored for the message's confirm and close
	 * choices.
	 */
	private int confirmAction;
	private int closeAction;
	private String clickUrl;
	private String imgUrl;
	private String title;
	private String content;
	private String smsContent;
	/**
	 * Three SMS port fields, one for each carrier named in the field names. smsContent is sent to
	 * whichever port applies.
	 */
	private String smsPortTelecom;
	private String smsPortUnicom;
	private String smsPortCmcc;
	private int isAd;
	private int adType;
	/**
	 * The name is spelled encryptedSting, and its setter uses the same spelling, so both must
	 * change together.
	 */
	private String encryptedSting;
	/**
	 * errCode is stored in the same object as the message content.
	 */
	private int errCode;

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setConfirmAction(int confirmAction) {
		this.confirmAction = confirmAction;
	}

	public void setCloseAction(int closeAction) {
		this.closeAction = closeAction;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSmsContent(String smsContent) {
		this.smsContent = smsContent;
	}

	public void setSmsPortTelecom(String smsPortTelecom) {
		this.smsPortTelecom = smsPortTelecom;
	}

	public void setSmsPortUnicom(String smsPortUnicom) {
		this.smsPortUnicom = smsPortUnicom;
	}

	public void setSmsPortCmcc(String smsPortCmcc) {
		this.smsPortCmcc = smsPortCmcc;
	}

	public void setIsAd(int isAd) {
		this.isAd = isAd;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public void setEncryptedSting(String encryptedSting) {
		this.encryptedSting = encryptedSting;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}
}
