/*
 * Sends messages to Logger at debug, info or error level.
 */
package com.cn21.android.news.utils;

/**
 * 日志，由 Logger 输出；log、logWithTag、d 为调试级。
 */
public class LogUtils {

	public static void log(String msg) {
		// The one-argument form logs without a tag.
		Logger.debug(msg);
	}

	public static void log(String tag, String msg) {
		Logger.debug(tag, msg);
	}

	public static void logWithTag(String tag, String msg) {
		Logger.debug(tag, msg);
	}

	public static void d(String tag, String msg) {
		Logger.debug(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Logger.debug(tag, msg);
	}

	public static void info(String tag, String msg) {
		Logger.info(tag, msg);
	}

	public static void error(String tag, String msg) {
		Logger.error(tag, msg);
	}
}
