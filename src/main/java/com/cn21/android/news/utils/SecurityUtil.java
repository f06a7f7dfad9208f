package com.cn21.android.news.utils;

/**
 * 摘要计算，由 Md5Util 完成。
 */
public class SecurityUtil {

	public static String md5(String text) {
		return Md5Util.md5(text);
	}
}
