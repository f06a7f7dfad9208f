/*
 * Fixed dot-badge style: radius 4, color #FF4A4A, offset (-3, 3), against 3 and (-2, 2) in the
 * small variant; getOffset returns a new Point on each call.
 */
package com.cn21.ui.library.badge.design;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;

import com.badge.layout.item.DotBadgeStyle;

/**
 * 红点角标，半径 4dp，贴在目标右上角。
 */
public class DotBadgeStyleAttachMedium extends DotBadgeStyle {

	public DotBadgeStyleAttachMedium(Context context) {
		super(context);
	}

	@Override
	public float getRadius() {
		return 4;
	}

	@Override
	public int getColor() {
		return Color.parseColor("#FF4A4A");
	}

	@Override
	public Point getOffset() {
		return new Point(-3, 3);
	}
}
