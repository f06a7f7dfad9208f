/*
 * Small working replacement of the badge-view library (com.badge), not served by any registry.
 * Called members only: a RelativeLayout that draws dot and number badges at the top-right corner
 * of its child views, placed and coloured by a style class.
 */
package com.badge.layout.item;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class DotBadge extends Badge<DotBadgeStyle> {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DotBadge(View host, View target, DotBadgeStyle style) {
        super(host, target, style);
        paint.setColor(style.getColor());
    }

    @Override
    public void draw(Canvas canvas, float x, float y) {
        canvas.drawCircle(x, y, style.dp(style.getRadius()), paint);
    }
}
