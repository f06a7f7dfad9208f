/*
 * Typed get and put wrappers over the app's default SharedPreferences, fetched through
 * AppApplication's context on each call, so that context must exist before any use. Every write
 * uses commit, which writes to disk synchronously and blocks the calling thread.
 */
package com.cn21.android.news.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cn21.android.news.AppApplication;

/**
 * 不需要传 Context 的设置读写：应用的默认 SharedPreferences（与 Preferences 同一份）。
 */
public class DefaultShared {

	private static SharedPreferences prefs() {
		// getDefaultSharedPreferences returns the same cached instance within a process, so
		// fetching it on every call is cheap.
		return PreferenceManager.getDefaultSharedPreferences(AppApplication.getAppContext());
	}

	public static boolean isContainKey(String key) {
		return prefs().contains(key);
	}

	public static String getString(String key, String defValue) {
		// Reading a key that was stored with another type throws ClassCastException.
		return prefs().getString(key, defValue);
	}

	public static void putString(String key, String value) {
		// commit reports success or failure, but that result is not returned to the caller.
		prefs().edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}

	public static void putInt(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public static long getLong(String key, long defValue) {
		return prefs().getLong(key, defValue);
	}

	public static void putLong(String key, long value) {
		prefs().edit().putLong(key, value).commit();
	}

	public static float getFloat(String key, float defValue) {
		return prefs().getFloat(key, defValue);
	}

	public static void putFloat(String key, float value) {
		prefs().edit().putFloat(key, value).commit();
	}

	public static void remove(String key) {
		// Removing a key that does not exist changes nothing.
		prefs().edit().remove(key).commit();
	}
}
