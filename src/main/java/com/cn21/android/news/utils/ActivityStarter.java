/*
 * Two static entry points that hand an activity launch unchanged to ActivityNavigator; one takes a
 * ready Intent, the other only the target class.
 */
package com.cn21.android.news.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 页面跳转，由 ActivityNavigator 完成。
 */
public class ActivityStarter {

	public static void start(Activity activity, Intent intent) {
		ActivityNavigator.startActivityWithAnim(activity, intent);
	}

	public static void startActivity(Activity activity, Class<?> clazz) {
		ActivityNavigator.startActivityByClass(activity, clazz);
	}
}
