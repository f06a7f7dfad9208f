/*
 * Forwards URL matching to UrlUtil. The pattern constant is copied when the class loads, and both
 * clipboard methods make the same call, so they return identical results.
 */
package com.cn21.android.news.utils;

import android.content.Context;

import java.util.Map;

/**
 * 网址的识别与解析，由 UrlUtil 完成。
 */
public class RegexUtils {

	public static final String URL_REGEX = UrlUtil.URL_PATTERN;

	/** 剪贴板里的网址 */
	public static String getClipboardUrl(Context context) {
		return UrlUtil.getClipboardUrl(context);
	}

	public static String extractUrl(Context context) {
		return UrlUtil.getClipboardUrl(context);
	}

	public static Map<String, String> parseQueryParams(String url) {
		return UrlUtil.parseQueryParams(url);
	}
}
