/*
 * Serializable holder of a few user settings. The fixed serialVersionUID lets stored instances be
 * read back as long as the field layout stays compatible.
 */
package com.cn21.android.news.entity;

import java.io.Serializable;

/**
 * 描述  用户保存祝贺页返回的用户定制信息
 *
 */
public class InitParams implements Serializable {

	private static final long serialVersionUID = 7682944580792282915L;

	public String weixinApk;

	public int coinsNum;

	public String taskTime;
	
	/**用户选取推送的频率**/
	public int pushSpacer;
}
