/*
 * Topic subscription change; subscribeState 1 means subscribed, and senderId names the sender.
 */
package com.cn21.android.news.material.event;

/**
 * 话题订阅状态变化事件
 */
public class SubscribeEvent {
	public String senderId; //发出事件的用户
	public String topicId;
	public int subscribeState; //1 已订阅
}
