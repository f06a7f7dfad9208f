/*
 * Fixed figure-badge style: text size 12, color #FF4A4A, offset (-6, 6), against 10 and (-4, 4) in
 * the small variant; getOffset returns a new Point on each call.
 */
package com.cn21.ui.library.badge.design;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;

import com.badge.layout.item.FigureBadgeStyle;

/**
 * 数字角标，字号 12sp，贴在目标右上角。
 */
public class FigureBadgeStyleAttachMedium extends FigureBadgeStyle {

	public FigureBadgeStyleAttachMedium(Context context) {
		super(context);
	}

	@Override
	public float getTextSize() {
		return 12;
	}

	@Override
	public int getColor() {
		return Color.parseColor("#FF4A4A");
	}

	@Override
	public Point getOffset() {
		return new Point(-6, 6);
	}
}
