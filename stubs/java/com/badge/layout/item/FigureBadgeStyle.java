/*
 * Small working replacement of the badge-view library (com.badge), not served by any registry.
 * Called members only: a RelativeLayout that draws dot and number badges at the top-right corner
 * of its child views, placed and coloured by a style class.
 */
package com.badge.layout.item;

import android.content.Context;
import android.graphics.Color;

public abstract class FigureBadgeStyle extends BadgeStyle {

    public FigureBadgeStyle(Context context) {
        super(context);
    }

    /** 数字字号(sp) */
    public abstract float getTextSize();

    public int getTextColor() {
        return Color.WHITE;
    }
}
