package com.cn21.android.news.material.event;

/**
 * 红点事件：type 1-4 消息，6-9、16 我的，18 黑板报
 */
public class MaterialEvent2 {
	public int type;
	public int value;
	public int state;
}
