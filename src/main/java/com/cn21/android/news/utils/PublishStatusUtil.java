/*
 * Reports a finished publish by sending a broadcast with the success action through the
 * application context, so no Activity is needed to call it.
 */
package com.cn21.android.news.utils;

import android.content.Intent;

import com.cn21.android.news.AppApplication;

/**
 * 发布状态的通知。
 */
public class PublishStatusUtil {

	/** 发布成功的广播，主界面收到后刷新 */
	public static final String ACTION_PUBLISH_SUCCESS = "com.cn21.breaking.news.publish.success_.broadcast";

	public static void onArticlePublished() {
		AppApplication.getAppContext().sendBroadcast(new Intent(ACTION_PUBLISH_SUCCESS));
	}
}
