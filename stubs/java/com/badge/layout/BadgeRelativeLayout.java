/*
 * Small working replacement of the badge-view library (com.badge), not served by any registry.
 * Called members only: a RelativeLayout that draws dot and number badges at the top-right corner
 * of its child views, placed and coloured by a style class.
 */
package com.badge.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.badge.layout.item.Badge;
import com.badge.layout.item.BadgeStyle;
import com.badge.layout.item.DotBadge;
import com.badge.layout.item.DotBadgeStyle;
import com.badge.layout.item.FigureBadge;
import com.badge.layout.item.FigureBadgeStyle;

import java.util.ArrayList;
import java.util.List;

public class BadgeRelativeLayout extends RelativeLayout {

    private final List<Badge<?>> badges = new ArrayList<Badge<?>>();

    public BadgeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BadgeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public BadgeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWillNotDraw(false);
    }

    private <S extends BadgeStyle> S newStyle(Class<?> styleClass) {
        try {
            @SuppressWarnings("unchecked")
            S style = (S) styleClass.getConstructor(Context.class).newInstance(getContext());
            return style;
        } catch (Exception e) {
            throw new IllegalArgumentException("badge style needs a public (Context) constructor: " + styleClass, e);
        }
    }

    public DotBadge createDotBadge(int viewId, Class<?> styleClass) {
        return createDotBadge(findViewById(viewId), styleClass);
    }

    public DotBadge createDotBadge(View view, Class<?> styleClass) {
        DotBadge badge = new DotBadge(this, view, this.<DotBadgeStyle>newStyle(styleClass));
        badges.add(badge);
        return badge;
    }

    public FigureBadge createFigureBadge(int viewId, Class<?> styleClass) {
        return createFigureBadge(findViewById(viewId), styleClass);
    }

    public FigureBadge createFigureBadge(View view, Class<?> styleClass) {
        FigureBadge badge = new FigureBadge(this, view, this.<FigureBadgeStyle>newStyle(styleClass));
        badges.add(badge);
        return badge;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int[] self = new int[2];
        int[] pos = new int[2];
        getLocationInWindow(self);
        float density = getResources().getDisplayMetrics().density;
        for (Badge<?> badge : badges) {
            View target = badge.getTarget();
            if (!badge.isShowing() || target == null || target.getVisibility() != VISIBLE) {
                continue;
            }
            target.getLocationInWindow(pos);
            Point offset = badge.getStyle().getOffset();
            float x = pos[0] - self[0] + target.getWidth() + offset.x * density;
            float y = pos[1] - self[1] + offset.y * density;
            badge.draw(canvas, x, y);
        }
    }
}
