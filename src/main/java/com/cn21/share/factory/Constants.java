/*
 * Holds per-platform app ids and keys, the Weibo redirect URL and scope, and the WeChat OAuth
 * endpoints. They are public static fields that are not final, so code can reassign them at run
 * time.
 */
package com.cn21.share.factory;

/**
 * 分享库使用的各平台应用参数与接口地址。
 */
public class Constants {

	public static String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

	public static String WEIBO_APP_ID = "YOUR_WEIBO_APP_KEY";
	public static String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	/**
	 * Weibo permission scopes, joined by commas into one string.
	 */
	public static String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog,invitation_write";

	public static String WEIXIN_APP_ID = "YOUR_WX_APP_ID";
	public static String WEIXIN_APP_KEY = "YOUR_WX_APP_KEY";
	/**
	 * Each WeChat endpoint ends in '?', so callers can append the query string directly.
	 */
	public static String WEIXIN_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?";
	public static String WEIXIN_REFRESH_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/refresh_token?";
	public static String WEIXIN_USERINFO_URL = "https://api.weixin.qq.com/sns/userinfo?";

	public static String TIANYI_APP_ID = "YOUR_TIANYI_APP_ID";
	public static String TIANYI_APP_KEY = "YOUR_TIANYI_APP_KEY";
}
