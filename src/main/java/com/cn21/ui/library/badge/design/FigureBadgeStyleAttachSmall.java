/*
 * Fixed figure-badge style: text size 10, color #FF4A4A, offset (-4, 4), against 12 and (-6, 6) in
 * the medium variant; getOffset returns a new Point on each call.
 */
package com.cn21.ui.library.badge.design;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;

import com.badge.layout.item.FigureBadgeStyle;

/**
 * 数字角标，字号 10sp，贴在目标右上角。
 */
public class FigureBadgeStyleAttachSmall extends FigureBadgeStyle {

	public FigureBadgeStyleAttachSmall(Context context) {
		super(context);
	}

	@Override
	public float getTextSize() {
		return 10;
	}

	@Override
	public int getColor() {
		return Color.parseColor("#FF4A4A");
	}

	@Override
	public Point getOffset() {
		return new Point(-4, 4);
	}
}
