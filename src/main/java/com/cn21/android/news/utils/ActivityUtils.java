/*
 * Launch facade over ActivityNavigator with many alias names. The three startActivity overloads
 * forward plain, class and bundle launches to ActivityNavigator, and the other alias methods call
 * back into those overloads. The two custom-animation methods pass caller animation ids straight
 * through. The for-result launches are the only ones that call the platform directly here, then
 * set the transition themselves.
 */
package com.cn21.android.news.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cn21.android.news.R;

/**
 * 页面跳转，以 ActivityNavigator 的默认动画打开新页面。
 */
public class ActivityUtils {

	public static void startActivity(Activity activity, Intent intent) {
		ActivityNavigator.startActivityWithAnim(activity, intent);
	}

	public static void startActivity(Activity activity, Class<?> clazz) {
		ActivityNavigator.startActivityByClass(activity, clazz);
	}

	public static void startActivity(Activity activity, Class<?> clazz, Bundle bundle) {
		ActivityNavigator.startActivityWithBundle(activity, clazz, bundle);
	}

	public static void start(Activity activity, Intent intent) {
		startActivity(activity, intent);
	}

	public static void start(Activity activity, Class<?> clazz) {
		startActivity(activity, clazz);
	}

	public static void startIntent(Activity activity, Intent intent) {
		startActivity(activity, intent);
	}

	public static void launchIntent(Activity activity, Intent intent) {
		startActivity(activity, intent);
	}

	public static void launchActivity(Activity activity, Class<?> clazz) {
		startActivity(activity, clazz);
	}

	public static void openActivity(Activity activity, Class<?> clazz, Bundle bundle) {
		startActivity(activity, clazz, bundle);
	}

	public static void startActivityWithExtras(Activity activity, Class<?> clazz, Bundle extras) {
		startActivity(activity, clazz, extras);
	}

	/**
	 * Same as startWithTransition: both pass caller-chosen enter and exit animation resource ids
	 * straight to ActivityNavigator.startActivityWithCustomAnim.
	 */
	public static void startActivityWithAnim(Activity activity, Intent intent, int inAnimId, int outAnimId) {
		ActivityNavigator.startActivityWithCustomAnim(activity, intent, inAnimId, outAnimId);
	}

	public static void startWithTransition(Activity activity, Intent intent, int inAnimId, int outAnimId) {
		ActivityNavigator.startActivityWithCustomAnim(activity, intent, inAnimId, outAnimId);
	}

	public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
		// overridePendingTransition must come right after the start call, because it applies to
		// the transition just begun: push_right_in for the new page, activity_notmove for the
		// current one.
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.activity_notmove);
	}

	public static void startActivityForResult(Activity activity, Class<?> clazz, int requestCode) {
		// Builds an explicit Intent for clazz, so a launch by class gets the same slide-in
		// transition as the Intent overload.
		startActivityForResult(activity, new Intent(activity, clazz), requestCode);
	}

	public static void startForResult(Activity activity, Intent intent, int requestCode) {
		startActivityForResult(activity, intent, requestCode);
	}
}
