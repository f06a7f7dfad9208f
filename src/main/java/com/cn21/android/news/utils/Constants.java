package com.cn21.android.news.utils;

/**
 * 主界面向服务器同步数据的时机。
 */
public class Constants {

	/** 主界面启动时 */
	public static final int TYPE_ON_START = 1;
	/** 退出应用时 */
	public static final int TYPE_ON_EXIT = 2;
}
