/*
 * Judges cache age by forwarding to TimeUtils with a fixed one-day limit, and formats milliseconds
 * as date-time text in the default locale and time zone.
 */
package com.cn21.android.news.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间判断与格式化。
 */
public class TimeUtil {

	/** 缓存的有效期：一天 */
	public static final long EXPIRE_MILLIS = 24 * 60 * 60 * 1000L;

	/** 距 time 已超过一天 */
	public static boolean isExpired(long time) {
		return TimeUtils.isExpired(time, EXPIRE_MILLIS);
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String timeLong2String(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
	}
}
