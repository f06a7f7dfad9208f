/*
 * Static typed reads, writes and a removal, each forwarded unchanged to DefaultShared. A value
 * written here is read back by the other wrappers over that store, such as PrefsUtils and
 * PreferencesUtil, under the same key.
 */
package com.cn21.android.news.utils;

/**
 * 设置读写，存于 DefaultShared 的同一份设置；带 2 的写法与不带的写法相同，都立即写入。
 */
public class PrefsHelper {

	public static String getString(String key, String defValue) {
		return DefaultShared.getString(key, defValue);
	}

	public static void putString(String key, String value) {
		DefaultShared.putString(key, value);
	}

	public static void putString2(String key, String value) {
		DefaultShared.putString(key, value);
	}

	/**
	 * Falls back to false, so an absent key and a stored false read the same.
	 */
	public static boolean getBoolean(String key) {
		return DefaultShared.getBoolean(key, false);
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

	/**
	 * The caller's default comes back whenever the key has no entry.
	 */
	public static int getInt(String key, int defValue) {
		return DefaultShared.getInt(key, defValue);
	}

	public static void putInt(String key, int value) {
		DefaultShared.putInt(key, value);
	}

	public static void putInt2(String key, int value) {
		DefaultShared.putInt(key, value);
	}

	public static long getLong(String key, long defValue) {
		return DefaultShared.getLong(key, defValue);
	}

	public static void putLong(String key, long value) {
		DefaultShared.putLong(key, value);
	}

	public static void putLong2(String key, long value) {
		DefaultShared.putLong(key, value);
	}

	/**
	 * Removes the entry outright, so a later getter returns its fallback instead of an old value.
	 */
	public static void remove2(String key) {
		DefaultShared.remove(key);
	}
}
