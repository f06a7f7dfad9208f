package com.cn21.android.news.utils;

/**
 * 事件code
 * 
 */
public class EventCode {

	/**
	 * 搜索
	 */
	public static final String SEARCH = "search";

	/**
	 * 阅读
	 */
	public static final String READ = "read";

	/**
	 * 收藏
	 */
	public static final String STORE = "store";

	/**
	 * 不感兴趣
	 */
	public static final String NOT_INTEREST = "not_interest";

	/**
	 * 评论
	 */
	public static final String REVIEW = "review";

}
