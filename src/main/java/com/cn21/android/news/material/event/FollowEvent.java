/*
 * Plain data for a follow-state change; openId, openid and userId are separate fields, each set on
 * its own.
 */
package com.cn21.android.news.material.event;

/**
 * 关注状态变化事件
 */
public class FollowEvent {
	public String openId; //被关注用户
	public String openid;
	public String userId;
	public String followType;
	public String state;
	public int type; //1 关注
	public int isFollow; //1 已关注
	public String source; //发出事件的页面
}
