/*
 * Draws a speech-bubble path, a rounded rectangle plus a small left-pointing triangle, filled with
 * the caller's paint.
 */
package com.cn21.android.news.view.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * 聊天气泡外形：圆角矩形，左侧上方带一个小三角
 */
public class BubbleShapeDrawer implements BubbleDrawer {

    private static final float RADIUS_RATIO = 0.08f;
    private static final float ARROW_RATIO = 0.06f;

    private final Path path = new Path();
    private final RectF rect = new RectF();

    @Override
    public void draw(Canvas canvas, Paint paint, int width, int height) {
        float arrow = Math.min(width, height) * ARROW_RATIO;
        float radius = Math.min(width, height) * RADIUS_RATIO;
        path.reset();
        // E.g. 200 x 100 gives arrow 6 and radius 8: the body spans x 6 to 200, and the triangle
        // runs from (6, 14) to (0, 20) to (6, 26), below the corner curve.
        rect.set(arrow, 0, width, height);
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // 左侧小三角
        float top = radius + arrow;
        path.moveTo(arrow, top);
        path.lineTo(0, top + arrow);
        path.lineTo(arrow, top + arrow * 2);
        path.close();
        canvas.drawPath(path, paint);
    }
}
