/*
 * Fixed dot-badge style: radius 3, color #FF4A4A, offset (-2, 2), against 4 and (-3, 3) in the
 * medium variant; getOffset returns a new Point on each call.
 */
package com.cn21.ui.library.badge.design;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;

import com.badge.layout.item.DotBadgeStyle;

/**
 * 红点角标，半径 3dp，贴在目标右上角。
 */
public class DotBadgeStyleAttachSmall extends DotBadgeStyle {

	public DotBadgeStyleAttachSmall(Context context) {
		super(context);
	}

	@Override
	public float getRadius() {
		return 3;
	}

	@Override
	public int getColor() {
		return Color.parseColor("#FF4A4A");
	}

	@Override
	public Point getOffset() {
		return new Point(-2, 2);
	}
}
