/*
 * Names a picked list and mark; BusProvider.chooseMarkEvent fills and posts it.
 */
package com.cn21.android.news.material.events;

public class ChooseMarkEvent {

	public String listId;
	public String listName;
	public String markId;
	public int listType;//0我创建的1我订阅订阅
}
