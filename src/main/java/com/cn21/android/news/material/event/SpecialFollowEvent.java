/*
 * Plain data for a special-follow change; type 3 marks a special follow.
 */
package com.cn21.android.news.material.event;

/**
 * 特别关注状态变化事件
 */
public class SpecialFollowEvent {
	public String openId; //被特别关注用户
	public String userId;
	public String state;
	public int type; //3 特别关注
}
