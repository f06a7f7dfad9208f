/*
 * Read state for an item; BusProvider.markRead fills it and always sets hasRead true.
 */
package com.cn21.android.news.material.events;

public class MarkReadEvent {

	public String id;
	public int position;
	public boolean hasRead;
	public int viewId;
}
