/*
 * Small working replacement of the badge-view library (com.badge), not served by any registry.
 * Called members only: a RelativeLayout that draws dot and number badges at the top-right corner
 * of its child views, placed and coloured by a style class.
 */
package com.badge.layout.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;

/** 角标样式：相对目标视图右上角的偏移(dp)与颜色。子类须有 (Context) 构造方法。 */
public abstract class BadgeStyle {

    protected final Context context;

    public BadgeStyle(Context context) {
        this.context = context;
    }

    public Point getOffset() {
        return new Point(0, 0);
    }

    public int getColor() {
        return Color.RED;
    }

    protected int dp(float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
