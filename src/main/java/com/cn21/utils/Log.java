/*
 * String.valueOf turns a null message into the text "null", and the public static debug flag can
 * be switched by any caller at runtime.
 */
package com.cn21.utils;

/**
 * 推送库的日志开关：debug 为 false 时只输出错误。
 */
public class Log {

	public static boolean debug = false;

	public static void i(String tag, String msg) {
		if (debug) {
			android.util.Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg, Throwable t) {
		android.util.Log.e(tag, String.valueOf(msg), t);
	}
}
