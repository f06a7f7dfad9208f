/*
 * Takes one ratio from the display at construction, screen width over design width; scale
 * multiplies by that ratio and rounds.
 */
package com.cn21.android.news.utils;

import android.content.Context;

/**
 * 按设计稿宽度换算到屏幕像素：设计稿为 designWidth × designHeight（如 750 × 1334）。
 */
public class ScreenAdaptUtil {

	private final float scale;

	private ScreenAdaptUtil(Context context, int designWidth, int designHeight) {
		// Example: a 1080-pixel-wide screen with designWidth 750 gives 1.44, so scale(100) is 144.
		scale = (float) context.getResources().getDisplayMetrics().widthPixels / designWidth;
	}

	public static ScreenAdaptUtil getInstance(Context context, int designWidth, int designHeight) {
		return new ScreenAdaptUtil(context, designWidth, designHeight);
	}

	public int scale(int designPx) {
		return Math.round(designPx * scale);
	}
}
