package com.cn21.android.news.utils;

/**
 * 设置读写，存于 DefaultShared 的同一份设置。
 */
public class PrefUtil {

	public static String getString(String key, String defValue) {
		return DefaultShared.getString(key, defValue);
	}

	public static void putString(String key, String value) {
		DefaultShared.putString(key, value);
	}

	public static void putString2(String key, String value) {
		DefaultShared.putString(key, value);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return DefaultShared.getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		DefaultShared.putBoolean(key, value);
	}

	public static void putBoolean2(String key, boolean value) {
		DefaultShared.putBoolean(key, value);
	}

	public static void putLong(String key, long value) {
		DefaultShared.putLong(key, value);
	}
}
