package com.cn21.android.news.material.events;

public class LoginEvent {

	/**
	 * 登陆的来源
	 * 需小于0X11111111
	 * 用二进制的每一位1表示Activity
	 */
	public int resultData;
	/**
	 * 是否成功 -1失败 1成功
	 */
	public int loginState;
}
