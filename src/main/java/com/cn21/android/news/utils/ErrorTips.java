/*
 * Turns string resources into error-tip text; calls without a resource id fall back to the
 * network-unavailable message.
 */
package com.cn21.android.news.utils;

import android.content.Context;

import com.cn21.android.news.R;

/**
 * 列表页顶部的出错提示文字。
 */
public class ErrorTips {

	/** 默认提示：网络不可用 */
	public static String getDefaultTip(Context context) {
		return context.getString(R.string.network_invalidate_message);
	}

	/**
	 * Gives the same result as getDefaultTip.
	 */
	public static String getTip(Context context) {
		return getDefaultTip(context);
	}

	/** 字符串资源 id 对应的提示 */
	public static String getTip(Context context, int resId) {
		return context.getString(resId);
	}
}
