/*
 * Each method returns what android.util.Log returns.
 */
package com.cn21.android.news.utils;

/**
 * 应用内日志：转发到 android.util.Log。p() 为打印调试信息，与 d() 同级。
 */
public final class Log {

	public static int v(String tag, String msg) {
		// String.valueOf turns a null message into "null" before it reaches android.util.Log.
		return android.util.Log.v(tag, String.valueOf(msg));
	}

	public static int d(String tag, String msg) {
		return android.util.Log.d(tag, String.valueOf(msg));
	}

	public static int p(String tag, String msg) {
		return android.util.Log.d(tag, String.valueOf(msg));
	}

	public static int i(String tag, String msg) {
		return android.util.Log.i(tag, String.valueOf(msg));
	}

	public static int w(String tag, String msg) {
		return android.util.Log.w(tag, String.valueOf(msg));
	}

	public static int e(String tag, String msg) {
		return android.util.Log.e(tag, String.valueOf(msg));
	}
}
