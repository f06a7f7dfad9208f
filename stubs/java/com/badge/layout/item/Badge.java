/*
 * Small working replacement of the badge-view library (com.badge), not served by any registry.
 * Called members only: a RelativeLayout that draws dot and number badges at the top-right corner
 * of its child views, placed and coloured by a style class.
 */
package com.badge.layout.item;

import android.graphics.Canvas;
import android.view.View;

public abstract class Badge<S extends BadgeStyle> {

    protected final View target;
    protected final S style;
    private final View host;
    private boolean showing;

    protected Badge(View host, View target, S style) {
        this.host = host;
        this.target = target;
        this.style = style;
    }

    public View getTarget() {
        return target;
    }

    public S getStyle() {
        return style;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        showing = true;
        host.invalidate();
    }

    public void hide() {
        showing = false;
        host.invalidate();
    }

    protected void invalidate() {
        host.invalidate();
    }

    /** 在 (x, y) 即目标右上角加偏移处画出角标。 */
    public abstract void draw(Canvas canvas, float x, float y);
}
