package com.cn21.android.news.material.event;

/**
 * 新朋友提示红点事件
 */
public class NewFriendFollowEvent {
	public int show; //1 显示红点
	public int type; //2 已打开新朋友列表
}
