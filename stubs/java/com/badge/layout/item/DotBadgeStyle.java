/*
 * Small working replacement of the badge-view library (com.badge), not served by any registry.
 * Called members only: a RelativeLayout that draws dot and number badges at the top-right corner
 * of its child views, placed and coloured by a style class.
 */
package com.badge.layout.item;

import android.content.Context;

public abstract class DotBadgeStyle extends BadgeStyle {

    public DotBadgeStyle(Context context) {
        super(context);
    }

    /** 圆点半径(dp) */
    public abstract float getRadius();
}
