/*
 * Turns a millisecond timestamp into a relative label (minutes, hours or days ago), falling back
 * to a date string from ClientUtil for old times. getRefreshShowTime reads a per-key refresh time
 * from DataCache, and getReviewTime parses a comment timestamp; both end in getRefreshTimeByMs.
 */
package com.cn21.android.news.utils;

import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.helper.DataCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatUtil {

	/**
	 * 根据本地缓存的刷新时间，格式化显示最新刷新时间
	 * 刷新时间格式化显示规则：
	 * 1、1分钟内返回：1分钟前。
	 * 2、1分钟以外，一小时内返回: n分钟前。
	 * 3、一小时外，一天内返回:n小时前。 
	 * 4、一天外，一个月内：n天前。
	 * 5、一个月外：日期
	 * 
	 * @param key
	 *            --类型
	 * @return 刷新时间，如：2分钟前
	 */
	public static String getRefreshShowTime(String key) {
		long lastRefreshTime = DataCache.getRefreshTime(key);
		// A cached value of 0 means no refresh was recorded and yields an empty string.
		return lastRefreshTime == 0 ? "" : getRefreshTimeByMs(lastRefreshTime);
	}

	public static String getRefreshTimeByMs(long lastRefreshTime) {
		String refreshShowTime;
		// Counts round up by adding one after the division, and the limits are 59 minutes, 23
		// hours and 29 days. Example: 61 s gives "2分钟前" and 3540 s gives "1小时前". A time in the
		// future gives a negative count and lands on "1分钟前".
		long mTimeSeconds = (System.currentTimeMillis() - lastRefreshTime) / 1000;
		if (mTimeSeconds <= 60) {
			return "1分钟前";
		} else if (mTimeSeconds < 59 * 60) {
			refreshShowTime = (int) (mTimeSeconds / 60) + 1 + "分钟前";
		} else if (mTimeSeconds < 23 * 3600) {
			refreshShowTime = (int) (mTimeSeconds / 3600) + 1 + "小时前";
		} else if (mTimeSeconds < 29 * 86400) {
			refreshShowTime = (int) (mTimeSeconds / 86400) + 1 + "天前";
		} else {
			refreshShowTime = ClientUtil.timeMsToDate(lastRefreshTime);
		}
		return refreshShowTime;
	}
	
	
	/**
	 * 获取评论时间的显示文字
	 * @param timeStr
	 * @return
	 */
	public static String getReviewTime(String timeStr) {
		long timeLong = 0;
		// The pattern uses the device's default time zone. If parsing fails, timeLong stays 0, so
		// the elapsed time spans decades and the date branch formats 0.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date timeDate;
			timeDate = format.parse(timeStr);
			timeLong = timeDate.getTime();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return getRefreshTimeByMs(timeLong);
	}

}
