package com.cn21.android.news.utils;

import android.content.Context;

/**
 * 进入主界面时的登录：还没有 openid（游客也没有）时向服务器申请游客 openid，由 OpenIdUtils 完成。
 */
public class LoginHelper {

	public static void login(Context context) {
		OpenIdUtils.requestOpenId(context);
	}
}
