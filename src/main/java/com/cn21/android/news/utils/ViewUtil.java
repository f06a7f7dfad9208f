/*
 * Forwards to ViewUtils.postOnLayout with the same view, once flag and task.
 */
package com.cn21.android.news.utils;

import android.view.View;

/**
 * 布局完成后执行，由 ViewUtils 完成。
 */
public class ViewUtil {

	public static void runAfterLayout(View view, boolean once, Runnable runnable) {
		ViewUtils.postOnLayout(view, once, runnable);
	}
}
