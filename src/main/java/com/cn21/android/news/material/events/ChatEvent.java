package com.cn21.android.news.material.events;

/**
 * 聊天
 *
 */
public class ChatEvent {

	/**
	 * 内容
	 */
	public String content;
	/**
	 * 聊天头部位置
	 */
	public int position;
	/**
	 * 聊天时间
	 */
	public long createTime;

}
