/*
 * Follow-state change, built by BusProvider.follow from its four arguments and posted.
 */
package com.cn21.android.news.material.events;

public class FollowEvent {

	public int isFollow;
	public String pageId;
	public boolean isRefresh;
	public String userOpenId;
	public String pageFlag;

}
