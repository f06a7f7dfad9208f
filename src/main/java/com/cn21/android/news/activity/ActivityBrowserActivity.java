/*
 * Entry points that launch this activity through BrowserActivity.startBrowser with its own class.
 */
package com.cn21.android.news.activity;

import android.content.Context;

/**
 * 活动类网页（任务、兑换、排行、规则等）：与 BrowserActivity 相同，返回键先在网页历史中后退。
 */
public class ActivityBrowserActivity extends BrowserActivity {

	public static void start(Context context, String title, String url) {
		startBrowser(context, title, url, ActivityBrowserActivity.class, true);
	}

	/**
	 * Same as start.
	 */
	public static void open(Context context, String title, String url) {
		start(context, title, url);
	}
}
