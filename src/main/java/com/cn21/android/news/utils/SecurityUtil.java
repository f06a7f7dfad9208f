/*
 * Returns null for null or empty text instead of calling Md5Util.
 */
package com.cn21.android.news.utils;

/**
 * 摘要计算，由 Md5Util 完成；空串（如未保存的头像地址）没有摘要，得 null。
 */
public class SecurityUtil {

	public static String md5(String text) {
		return text == null || text.length() == 0 ? null : Md5Util.md5(text);
	}
}
