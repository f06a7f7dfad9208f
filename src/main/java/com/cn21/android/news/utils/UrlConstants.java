/*
 * Fixed addresses of in-app H5 pages, each made by joining one host constant with a page file
 * name, with no query string attached. EXCHANGE_CENTER_URL builds the same address as
 * WebUrls.exchangeCenterUrl, since both use the same host and page name.
 */
package com.cn21.android.news.utils;

/**
 * 应用内打开的 H5 页面地址。
 */
public class UrlConstants {

	private static final String H5_HOST = "http://k.portal.example/h5/";

	public static final String REGISTER_URL = H5_HOST + "register.html";
	public static final String MY_TASK_URL = H5_HOST + "myTask.html";
	public static final String DAILY_SIGN_URL = H5_HOST + "dailySign.html";
	public static final String DATE_SIGN_URL = H5_HOST + "dateSign.html";
	public static final String RANKING_URL = H5_HOST + "ranking.html";
	public static final String EXCHANGE_URL = H5_HOST + "exchange.html";
	public static final String EXCHANGE_CENTER_URL = H5_HOST + "exchangeCenter.html";
	public static final String CASH_RULE_URL = H5_HOST + "cashRule.html";
	public static final String CREDIT_RULE_URL = H5_HOST + "creditRule.html";
	public static final String CREDIT_DETAIL_URL = H5_HOST + "creditDetail.html";
	public static final String CREDIT_RECORD_URL = H5_HOST + "creditRecord.html";
	public static final String BLACK_BOARD_RULE_URL = H5_HOST + "blackBoardRule.html";
	public static final String PUBLISH_USER_PROTOCOL_URL = H5_HOST + "publishProtocol.html";
	public static final String levelUrl = H5_HOST + "level.html";
}
