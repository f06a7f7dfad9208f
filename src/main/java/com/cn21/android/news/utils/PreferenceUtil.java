/*
 * Static string get, put and remove calls, each forwarded unchanged to DefaultShared, so they
 * share its one store.
 */
package com.cn21.android.news.utils;

/**
 * 设置读写，存于 DefaultShared 的同一份设置。
 */
public class PreferenceUtil {

	public static String getString(String key, String defValue) {
		return DefaultShared.getString(key, defValue);
	}

	public static void putString(String key, String value) {
		DefaultShared.putString(key, value);
	}

	public static void remove(String key) {
		DefaultShared.remove(key);
	}
}
