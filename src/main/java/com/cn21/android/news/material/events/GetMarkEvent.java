/*
 * Request signal posted by BusProvider.getMarkEvent, which always sets id to 1.
 */
package com.cn21.android.news.material.events;

public class GetMarkEvent {

	public int id;
}
