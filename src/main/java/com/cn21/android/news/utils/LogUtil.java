/*
 * Sends debug and error messages to Logger with a tag.
 */
package com.cn21.android.news.utils;

/**
 * 日志，由 Logger 输出。
 */
public class LogUtil {

	public static void debug(String tag, String msg) {
		Logger.debug(tag, msg);
	}

	public static void error(String tag, String msg) {
		Logger.error(tag, msg);
	}
}
