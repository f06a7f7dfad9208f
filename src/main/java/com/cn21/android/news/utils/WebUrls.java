/*
 * More in-app H5 addresses on the same host as UrlConstants, each made from the host plus a page
 * file name. exchangeCenterUrl gives the same address as UrlConstants.EXCHANGE_CENTER_URL.
 */
package com.cn21.android.news.utils;

/**
 * 应用内打开的 H5 页面地址。
 */
public class WebUrls {

	private static final String H5_HOST = "http://k.portal.example/h5/";

	public static final String copyActivityUrl = H5_HOST + "howToCopy.html";
	public static final String earnIncomeUrl = H5_HOST + "earnIncome.html";
	public static final String exchangeCenterUrl = H5_HOST + "exchangeCenter.html";
	public static final String exchangeOrderUrl = H5_HOST + "exchangeOrder.html";
	public static final String markListJoinUrl = H5_HOST + "markListJoin.html";
	public static final String withdrawCashUrl = H5_HOST + "withdrawCash.html";
}
