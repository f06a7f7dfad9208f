/*
 * Wraps the app's default SharedPreferences for typed reads and writes. Each int-key overload
 * turns a string resource id into its text and calls the string-key overload, so both forms reach
 * the same entry. Every string-key put builds its own editor and calls commit, which writes to
 * disk on the calling thread before returning. The boolean result of commit is dropped.
 */
package com.cn21.android.news.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 应用设置：读写应用的默认 SharedPreferences（与设置页同一份），键可为字符串或字符串资源 id。
 */
public class Preferences {

	/** 最近一次保存的客户端版本号 */
	static final String KEY_VERSION_CODE = "VersionCode";

	/**
	 * Kept only to turn resource ids into key strings.
	 */
	private final Context mContext;
	private final SharedPreferences mPrefs;

	public Preferences(Context context) {
		mContext = context;
		// Resolved once here; every later call reuses this instance instead of looking it up
		// again.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * 启动页保存过的客户端版本号，没有保存过时为 0。
	 */
	public static int getVersionCode(Context context) {
		// Static and instance-free; it opens the same default file that the instance methods use.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_VERSION_CODE, 0);
	}

	public String getString(String key, String defValue) {
		// As with each typed getter here, a key that holds a value of another type makes this
		// throw ClassCastException.
		return mPrefs.getString(key, defValue);
	}

	public String getString(int keyResId, String defValue) {
		// Example: if the resource's text is "push_on", this reads the same entry as
		// getString("push_on", defValue).
		return getString(mContext.getString(keyResId), defValue);
	}

	public void putString(String key, String value) {
		// A put replaces whatever the key held before, even a value of another type.
		mPrefs.edit().putString(key, value).commit();
	}

	public void putString(int keyResId, String value) {
		putString(mContext.getString(keyResId), value);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public boolean getBoolean(int keyResId, boolean defValue) {
		return getBoolean(mContext.getString(keyResId), defValue);
	}

	public void putBoolean(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).commit();
	}

	public void putBoolean(int keyResId, boolean value) {
		putBoolean(mContext.getString(keyResId), value);
	}

	public int getInt(String key, int defValue) {
		return mPrefs.getInt(key, defValue);
	}

	public int getInt(int keyResId, int defValue) {
		return getInt(mContext.getString(keyResId), defValue);
	}

	public void putInt(String key, int value) {
		mPrefs.edit().putInt(key, value).commit();
	}

	public void putInt(int keyResId, int value) {
		putInt(mContext.getString(keyResId), value);
	}

	public long getLong(String key, long defValue) {
		return mPrefs.getLong(key, defValue);
	}

	public long getLong(int keyResId, long defValue) {
		return getLong(mContext.getString(keyResId), defValue);
	}

	public void putLong(String key, long value) {
		mPrefs.edit().putLong(key, value).commit();
	}

	public void putLong(int keyResId, long value) {
		putLong(mContext.getString(keyResId), value);
	}
}
