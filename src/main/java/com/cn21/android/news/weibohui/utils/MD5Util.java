package com.cn21.android.news.weibohui.utils;

import com.cn21.android.news.utils.Md5Util;

/**
 * MD5 摘要（小写十六进制），由 Md5Util 计算。
 */
public class MD5Util {

	public static String md5(String text) {
		return Md5Util.md5(text);
	}
}
