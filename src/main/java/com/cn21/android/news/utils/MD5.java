package com.cn21.android.news.utils;

/**
 * MD5 摘要（小写十六进制），由 Md5Util 计算。
 */
public class MD5 {

	public static String crypt(String text) {
		return Md5Util.md5(text);
	}
}
