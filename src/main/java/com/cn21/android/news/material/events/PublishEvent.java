/*
 * Publish result flag, built and posted by BusProvider.publishSuccessEvent.
 */
package com.cn21.android.news.material.events;

public class PublishEvent {

	public boolean publishSuccess;
}
