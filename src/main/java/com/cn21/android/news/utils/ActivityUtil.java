/*
 * Static launch helpers with no logic of their own: each method forwards its arguments to the
 * matching ActivityNavigator method, so the transition animation and the handling of the bundle
 * are decided there.
 */
package com.cn21.android.news.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 页面跳转，由 ActivityNavigator 完成。
 */
public class ActivityUtil {

	public static void startActivity(Activity activity, Intent intent) {
		ActivityNavigator.startActivityWithAnim(activity, intent);
	}

	public static void startActivity(Activity activity, Class<?> clazz) {
		ActivityNavigator.startActivityByClass(activity, clazz);
	}

	public static void startActivityWithBundle(Activity activity, Class<?> clazz, Bundle bundle) {
		ActivityNavigator.startActivityWithBundle(activity, clazz, bundle);
	}
}
