/*
 * Login success flag, built and posted by BusProvider.weixinLoginEvent.
 */
package com.cn21.android.news.material.events;

/**
 * 微信登录成功事件
 *
 */

public class WeixinLoginSuccess {

	public boolean loginSuccess;
}
