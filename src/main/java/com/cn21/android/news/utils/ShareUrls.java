/*
 * Prefixes made by joining one fixed share host with a page name and its id parameter; callers
 * append the id value.
 */
package com.cn21.android.news.utils;

/**
 * 分享出去的页面地址前缀，后接对应的 id。
 */
public class ShareUrls {

	private static final String SHARE_HOST = "http://k.portal.example/share/";

	public static final String markUrl = SHARE_HOST + "mark.html?markId=";
	public static final String markListUrl = SHARE_HOST + "markList.html?listId=";
	public static final String personalUrl = SHARE_HOST + "personal.html?openid=";
}
