/*
 * Tab badge style that keeps the small attached dot style of its parent but overrides its offset
 * to (6, 5).
 */
package com.cn21.ui.library.tab;

import android.content.Context;
import android.graphics.Point;

import com.cn21.ui.library.badge.design.DotBadgeStyleAttachSmall;

/**
 * Tab角标样式
 *
 */
public class TabDotStyle extends DotBadgeStyleAttachSmall {
	public TabDotStyle(Context context){
		super(context);
	}
	
	@Override
	public Point getOffset() {
		return new Point(6, 5);
	}

}
