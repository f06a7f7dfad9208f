package com.cn21.android.news.material.events;

/**
 * 绑定结果事件
 */

public class BindEvent {
	/**
	 * 跳转来源
	 * 0：黑板报
	 *
	 */
	public int fromPage;
	/**
	 * 跳转到黑板报哪一个页面
	 * 0：首页
	 * 1：发布
	 * 2：我的稿件
	 */
	public int toAction;

	/**
	 * results holds BIND_SUCCESS (0) or BIND_ERROR (-1).
	 */
	public static final int BIND_SUCCESS = 0;
	public static final int BIND_ERROR = -1;
	/**
	 * 0：成功
	 * -1：失败
	 */
	public int results;

}
