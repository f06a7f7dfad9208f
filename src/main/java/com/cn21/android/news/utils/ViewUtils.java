/*
 * Builds ObjectAnimators for alpha, scale and vertical translation, which the caller still has to
 * start. Also registers a global layout listener that runs a task after layout.
 */
package com.cn21.android.news.utils;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 视图动画与布局完成后执行。
 */
public class ViewUtils {

	public static ObjectAnimator alphaAnim(View view, float from, float to) {
		return ObjectAnimator.ofFloat(view, "alpha", from, to);
	}

	public static ObjectAnimator ofAlpha(View view, float from, float to) {
		return alphaAnim(view, from, to);
	}

	public static ObjectAnimator scaleXAnim(View view, float from, float to) {
		return ObjectAnimator.ofFloat(view, "scaleX", from, to);
	}

	public static ObjectAnimator scaleYAnim(View view, float from, float to) {
		return ObjectAnimator.ofFloat(view, "scaleY", from, to);
	}

	public static ObjectAnimator ofTranslationY(View view, float from, float to) {
		return ObjectAnimator.ofFloat(view, "translationY", from, to);
	}

	/**
	 * 视图下一次布局完成后执行 runnable；once 为 true 时只执行一次，否则每次布局后都执行。
	 */
	public static void postOnLayout(final View view, final boolean once, final Runnable runnable) {
		// The listener stays registered until removed; with once false, it runs after every layout
		// pass for as long as this observer is alive.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (once) {
					// Removed before running, so a layout triggered by the task itself does not
					// call it a second time.
					view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				runnable.run();
			}
		});
	}

	public static void runAfterLayout(View view, boolean once, Runnable runnable) {
		postOnLayout(view, once, runnable);
	}
}
