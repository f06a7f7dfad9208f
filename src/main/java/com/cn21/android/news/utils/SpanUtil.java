/*
 * Wraps the text in a SpannableString with one foreground color span. start and end must lie
 * within the text, or setSpan throws.
 */
package com.cn21.android.news.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 文字着色。
 */
public class SpanUtil {

	/** text 中 [start, end) 一段显示为 color */
	public static CharSequence colorSpan(int color, int start, int end, String text) {
		SpannableString span = new SpannableString(text);
		span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}
