/*
 * Compares elapsed wall-clock time against an interval, optionally reading the last time from
 * DefaultShared.
 */
package com.cn21.android.news.utils;

/**
 * 定时更新的判断：距上次更新已超过给定的间隔（毫秒）。
 */
public class UpdateUtil {

	/**
	 * The test is strictly greater, so exactly interval milliseconds after the last update still
	 * returns false.
	 */
	public static boolean isNeedToUpdate(long lastUpdateTime, long interval) {
		return System.currentTimeMillis() - lastUpdateTime > interval;
	}

	/** 上次更新时间存于 DefaultShared 的 key 下，没有时视为从未更新 */
	public static boolean isNeedToUpdate(String key, long interval) {
		return isNeedToUpdate(DefaultShared.getLong(key, 0), interval);
	}
}
