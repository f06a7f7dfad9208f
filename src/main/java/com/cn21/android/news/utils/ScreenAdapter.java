/*
 * Keeps separate width and height ratios taken from the Activity's display at construction. create
 * and getInstance each build a fresh instance, so the metrics are read at that moment.
 */
package com.cn21.android.news.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 按设计稿尺寸换算到屏幕像素：设计稿为 designHeight × designWidth（竖屏，如 1280 × 720）。
 */
public class ScreenAdapter {

	private final float widthScale;
	private final float heightScale;

	/**
	 * Parameters come height first, then width; swapping them mixes up the two ratios. Example: a
	 * 1080×1920 screen with a 1280 × 720 design gives 1.5 for both, so scaleWidth(100) is 150.
	 */
	private ScreenAdapter(Activity activity, int designHeight, int designWidth) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		widthScale = (float) dm.widthPixels / designWidth;
		heightScale = (float) dm.heightPixels / designHeight;
	}

	public static ScreenAdapter create(Activity activity, int designHeight, int designWidth) {
		return new ScreenAdapter(activity, designHeight, designWidth);
	}

	public static ScreenAdapter getInstance(Activity activity, int designHeight, int designWidth) {
		return create(activity, designHeight, designWidth);
	}

	public int scaleWidth(int designPx) {
		return Math.round(designPx * widthScale);
	}

	public int scaleHeight(int designPx) {
		return Math.round(designPx * heightScale);
	}

	/** 按宽度换算 */
	public int adapt(int designPx) {
		return scaleWidth(designPx);
	}
}
