/*
 * Forwards to ToastUtils. show and showShortToast make the same call; showLongToast uses the
 * long-duration method.
 */
package com.cn21.android.news.utils;

import android.content.Context;

/**
 * 提示条，由 ToastUtils 显示。
 */
public class ToastUtil {

	public static void show(Context context, String text) {
		ToastUtils.showShortToast(context, text);
	}

	public static void showShortToast(Context context, String text) {
		ToastUtils.showShortToast(context, text);
	}

	public static void showLongToast(Context context, String text) {
		ToastUtils.showLongToast(context, text);
	}
}
