/*
 * Wraps one private SharedPreferences file; the one-argument constructor opens
 * <package>_preferences, the name Android uses for an app's default preferences.
 */
package com.cn21.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 推送库的 SharedPreferences 读写；可指定文件名，默认用应用的默认文件。
 */
public class Preferences {

	private final SharedPreferences sp;

	public Preferences(Context context) {
		this(context, context.getPackageName() + "_preferences");
	}

	public Preferences(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putString(String key, String value) {
		// commit() writes synchronously on the calling thread before returning.
		sp.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
