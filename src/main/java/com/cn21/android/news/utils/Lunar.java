/*
 * Reads the Chinese calendar month, day and leap flag through ICU's ChineseCalendar (available on
 * Android 7.0 and later) and formats them in traditional words.
 */
package com.cn21.android.news.utils;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * 公历日期对应的农历月日，如 "正月初一"、"闰四月十五"、"腊月廿三"。
 */
public class Lunar {

	/** 星期名，按 Calendar.DAY_OF_WEEK - 1 取 */
	public static final String[] dayNames = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	/**
	 * Indexed by month - 1, so month 1 is 正 and month 12 is 腊.
	 */
	private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
	private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
	private static final String[] DAY_UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

	private final int month;
	private final int day;
	private final boolean leapMonth;

	public Lunar(Calendar calendar) {
		ChineseCalendar chinese = new ChineseCalendar(calendar.getTime());
		// ChineseCalendar months start at 0, so 1 is added to get 1 to 12.
		month = chinese.get(ChineseCalendar.MONTH) + 1;
		day = chinese.get(ChineseCalendar.DAY_OF_MONTH);
		// IS_LEAP_MONTH is 1 for a leap month, which adds the 闰 prefix.
		leapMonth = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
	}

	static String dayName(int day) {
		// 10, 20 and 30 need fixed words; the formula would give 十十, 廿十 and 三十 with the wrong
		// prefix.
		if (day == 10) {
			return "初十";
		}
		if (day == 20) {
			return "二十";
		}
		if (day == 30) {
			return "三十";
		}
		// The tens word comes from day / 10 and the unit from (day - 1) % 10. For example, 23
		// gives 廿 and 三, 1 gives 初一, and 15 gives 十五.
		return DAY_TENS[day / 10] + DAY_UNITS[(day - 1) % 10];
	}

	@Override
	public String toString() {
		// For example, a leap fourth month on day 15 gives 闰四月十五.
		return (leapMonth ? "闰" : "") + MONTH_NAMES[month - 1] + "月" + dayName(day);
	}
}
