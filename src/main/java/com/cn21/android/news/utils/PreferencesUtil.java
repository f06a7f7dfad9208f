/*
 * Reads from DefaultShared with fixed fallbacks. The resource-id boolean turns the id into its
 * string through the application context, so it needs no Context from the caller.
 */
package com.cn21.android.news.utils;

import com.cn21.android.news.AppApplication;

/**
 * 设置读取，存于 DefaultShared 的同一份设置；未设置时为 false、-1 或空串。
 */
public class PreferencesUtil {

	public static boolean getBoolean(String key) {
		return DefaultShared.getBoolean(key, false);
	}

	public static boolean getBoolean(int keyResId) {
		return getBoolean(AppApplication.getAppContext().getString(keyResId));
	}

	public static int getInt(String key) {
		// The fallback is -1 rather than 0, so a stored 0 can be told apart from an absent key.
		return DefaultShared.getInt(key, -1);
	}

	public static String getString(String key) {
		return DefaultShared.getString(key, "");
	}
}
