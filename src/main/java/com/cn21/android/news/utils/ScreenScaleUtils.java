/*
 * Returns a new ScreenAdaptUtil on each call, with the design sizes passed through as given.
 */
package com.cn21.android.news.utils;

import android.content.Context;

/**
 * 按设计稿宽度换算到屏幕像素，由 ScreenAdaptUtil 完成。
 */
public class ScreenScaleUtils {

	public static ScreenAdaptUtil getInstance(Context context, int designWidth, int designHeight) {
		return ScreenAdaptUtil.getInstance(context, designWidth, designHeight);
	}
}
