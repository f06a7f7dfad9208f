/*
 * Carries the new list of subscribed channels and which one is selected.
 */
package com.cn21.android.news.material.event;

import com.cn21.android.news.model.GroupEntity;

import java.util.List;

/**
 * 频道订阅变化事件
 */
public class MaterialGroupEvent {
	public List<GroupEntity> subscribeGroups; //订阅的频道
	public int currentSelection; //当前选中的频道
}
