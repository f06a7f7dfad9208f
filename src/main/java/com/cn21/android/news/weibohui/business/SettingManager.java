/*
 * Reads and writes typed settings in the app-private SharedPreferences file "TY_WEIBO". Each
 * getParam overload returns the stored value or the given default. Each saveParam overload writes
 * one key and commits it synchronously, returning whether the commit succeeded. The preferences
 * object is looked up again on every call.
 */
package com.cn21.android.news.weibohui.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * 设置项管理
 * 
 */
public class SettingManager {

	private static final String TAG = SettingManager.class.getSimpleName();

	/**
	 * Kept for as long as this manager lives; if an Activity is passed in, it stays referenced
	 * that long.
	 */
	private Context mCtx;
	/**
	 * Reassigned on every call, so it carries no state from one call to the next.
	 */
	private SharedPreferences mSettings;

	public SettingManager(Context ctx) {
		Log.i(TAG, "SettingManager()");

		mCtx = ctx;
	}

	/**
	 * 获取布尔类型设置项
	 * 
	 * @param key
	 * @param val
	 * @return
	 */
	public boolean getParam(String key, boolean val) {
		Log.i(TAG, "getParam()");

		// The stored type must match the overload; reading a key saved as another type makes
		// SharedPreferences throw ClassCastException.
		mSettings = mCtx.getSharedPreferences("TY_WEIBO", Context.MODE_PRIVATE);

		boolean ret = mSettings.getBoolean(key, val);

		Log.d(TAG, "key:" + key + ", value:" + ret);

		return ret;
	}

	/**
	 * 获取整型类型设置项
	 * 
	 * @param key
	 * @param val
	 * @return
	 */
	public int getParam(String key, int val) {
		Log.i(TAG, "getParam()");

		mSettings = mCtx.getSharedPreferences("TY_WEIBO", Context.MODE_PRIVATE);

		// For example, getParam(k, 0) returns 0 when k was never saved.
		int ret = mSettings.getInt(key, val);

		Log.d(TAG, "key:" + key + ", value:" + ret);

		return ret;
	}

	/**
	 * 获取长整型类型设置项
	 * 
	 * @param key
	 * @param val
	 * @return
	 */
	public long getParam(String key, long val) {
		Log.i(TAG, "getParam()");

		mSettings = mCtx.getSharedPreferences("TY_WEIBO", Context.MODE_PRIVATE);

		long ret = mSettings.getLong(key, val);

		Log.d(TAG, "key:" + key + ", value:" + ret);

		return ret;
	}

	/**
	 * 获取字符串类型设置项
	 * 
	 * @param key
	 * @param val
	 * @return
	 */
	public String getParam(String key, String val) {
		Log.i(TAG, "getParam()");

		mSettings = mCtx.getSharedPreferences("TY_WEIBO", Context.MODE_PRIVATE);

		String ret = mSettings.getString(key, val);

		Log.d(TAG, "key:" + key + ", value:" + ret);

		return ret;
	}

	/**
	 * 保存布尔类型设置项
	 * 
	 * @param key
	 * @param val
	 * @return
	 */
	public boolean saveParam(String key, boolean val) {
		Log.i(TAG, "saveParam()");

		Log.d(TAG, "key:" + key + ", value:" + val);

		mSettings = mCtx.getSharedPreferences("TY_WEIBO", Context.MODE_PRIVATE);

		SharedPreferences.Editor se = mSettings.edit();

		se.putBoolean(key, val);

		// commit blocks until the value is written and returns false if the write fails.
		return se.commit();
	}

	/**
	 * 保存整型类型设置项
	 * 
	 * @param key
	 * @param val
	 * @return
	 */
	public boolean saveParam(String key, int val) {
		Log.i(TAG, "saveParam()");

		Log.d(TAG, "key:" + key + ", value:" + val);

		mSettings = mCtx.getSharedPreferences("TY_WEIBO", Context.MODE_PRIVATE);

		SharedPreferences.Editor se = mSettings.edit();

		se.putInt(key, val);

		return se.commit();
	}

	/**
	 * 保存长整型类型设置项
	 * 
	 * @param key
	 * @param val
	 * @return
	 */
	public boolean saveParam(String key, long val) {
		Log.i(TAG, "saveParam()");

		Log.d(TAG, "key:" + key + ", value:" + val);

		mSettings = mCtx.getSharedPreferences("TY_WEIBO", Context.MODE_PRIVATE);

		SharedPreferences.Editor se = mSettings.edit();

		se.putLong(key, val);

		return se.commit();
	}

	/**
	 * 保存字符串类型设置项
	 * 
	 * @param key
	 * @param val
	 * @return
	 */
	public boolean saveParam(String key, String val) {
		Log.i(TAG, "saveParam()");

		Log.d(TAG, "key:" + key + ", value:" + val);

		mSettings = mCtx.getSharedPreferences("TY_WEIBO", Context.MODE_PRIVATE);

		SharedPreferences.Editor se = mSettings.edit();

		se.putString(key, val);

		// Saving a null string removes the key, so a later getParam returns the default.
		boolean ret = se.commit();

		Log.d(TAG, "ret:" + ret);

		return ret;
	}
}
