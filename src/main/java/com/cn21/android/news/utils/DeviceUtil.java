/*
 * Pass-through facade for device and screen helpers. Apart from getDeviceName, which returns
 * Build.MODEL, each method delegates to AppUtils or DisplayUtils, so behavior changes belong in
 * those classes.
 */
package com.cn21.android.news.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;

/**
 * 设备与屏幕相关方法，由 AppUtils、DisplayUtils 完成。
 */
public class DeviceUtil {

	public static int dip2px(Context context, float dp) {
		return AppUtils.dpToPx(context, dp);
	}

	public static int dpToPx(Context context, float dp) {
		return AppUtils.dpToPx(context, dp);
	}

	public static int getScreenWidth(Context context) {
		return AppUtils.getScreenWidth(context);
	}

	public static int getScreenHeight(Context context) {
		return AppUtils.getScreenHeight(context);
	}

	public static String getDeviceId(Context context) {
		return AppUtils.getDeviceId(context);
	}

	public static String getRequestDeviceId(Context context) {
		// Same ANDROID_ID as getDeviceId, so an empty string when unavailable.
		return AppUtils.getDeviceId(context);
	}

	public static String getDeviceName(Context context) {
		return Build.MODEL;
	}

	public static String getAppChannel(Context context) {
		return AppUtils.getAppChannel(context);
	}

	public static String formatMoney(int fen) {
		return AppUtils.formatMoney(fen);
	}

	public static void hideKeyboard(Context context, View view) {
		AppUtils.hideKeyboard(context, view);
	}

	public static void showKeyboard(Context context, View view) {
		AppUtils.showKeyboard(context, view);
	}

	public static void saveVersionCode(Context context) {
		// Stores the current version code under VersionCode through DisplayUtils.recordLaunch.
		DisplayUtils.recordLaunch(context);
	}

	public static boolean hasShortcut() {
		// Reads the flag set by markShortcutCreated, not the launcher; hasLauncherShortcut asks
		// the launcher itself.
		return DisplayUtils.isShortcutCreated();
	}

	public static void markShortcutCreated() {
		DisplayUtils.setShortcutCreated();
	}

	public static boolean hasLauncherShortcut(Context context) {
		return DisplayUtils.hasShortcut(context);
	}
}
