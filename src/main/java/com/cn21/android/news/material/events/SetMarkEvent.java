/*
 * New reading preferences as a JSON string, posted by BusProvider.setMarkEvent.
 */
package com.cn21.android.news.material.events;

/**
 * 修改阅读爱好
 */

public class SetMarkEvent {

	public String markJson;
}
