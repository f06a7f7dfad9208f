/*
 * Static typed reads and writes plus a removal over DefaultShared, each forwarded unchanged, so it
 * shares entries with PrefsHelper and PreferenceUtil under the same keys.
 */
package com.cn21.android.news.utils;

/**
 * 设置读写，存于 DefaultShared 的同一份设置。
 */
public class PrefsUtils {

	public static String getString(String key, String defValue) {
		return DefaultShared.getString(key, defValue);
	}

	public static void putString(String key, String value) {
		DefaultShared.putString(key, value);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return DefaultShared.getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		DefaultShared.putBoolean(key, value);
	}

	public static int getInt(String key, int defValue) {
		return DefaultShared.getInt(key, defValue);
	}

	public static void putInt(String key, int value) {
		DefaultShared.putInt(key, value);
	}

	public static long getLong(String key, long defValue) {
		return DefaultShared.getLong(key, defValue);
	}

	public static void putLong(String key, long value) {
		DefaultShared.putLong(key, value);
	}

	/**
	 * After removal, each getter here returns the default passed in by its caller.
	 */
	public static void remove(String key) {
		DefaultShared.remove(key);
	}
}
