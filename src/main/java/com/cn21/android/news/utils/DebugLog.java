/*
 * Static logging facade: each method forwards to the Logger method of the same level, and logi is
 * the same as info with no tag.
 */
package com.cn21.android.news.utils;

/**
 * 调试日志，由 Logger 输出。
 */
public class DebugLog {

	public static void verbose(String tag, String msg) {
		Logger.verbose(tag, msg);
	}

	public static void debug(String msg) {
		Logger.debug(msg);
	}

	public static void debug(String tag, String msg) {
		Logger.debug(tag, msg);
	}

	public static void info(String msg) {
		Logger.info(msg);
	}

	public static void info(String tag, String msg) {
		Logger.info(tag, msg);
	}

	public static void logi(String msg) {
		Logger.info(msg);
	}

	public static void warn(String tag, String msg) {
		Logger.warn(tag, msg);
	}

	public static void error(String tag, String msg) {
		Logger.error(tag, msg);
	}
}
