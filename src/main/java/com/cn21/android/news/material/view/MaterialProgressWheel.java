/*
 * Draws a 270-degree arc that advances 8 degrees per frame and redraws itself only while visible.
 */
package com.cn21.android.news.material.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Material 风格的加载圈：可见时一段圆弧不停旋转
 */
public class MaterialProgressWheel extends View {

    private static final int SPIN_DEGREES_PER_FRAME = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress = 0;

    public MaterialProgressWheel(Context context) {
        this(context, null);
    }

    public MaterialProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * density);
        paint.setColor(Color.parseColor("#FF5A5A"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = paint.getStrokeWidth() / 2;
        // Inset by half the stroke so the arc's outer edge stays inside the padded area; a 6px
        // stroke is inset 3px on each side.
        bounds.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        // Canvas angles start at 3 o'clock, so progress - 90 puts the start of the arc at 12
        // o'clock when progress is 0.
        canvas.drawArc(bounds, progress - 90, 270, false, paint);
        if (getVisibility() == VISIBLE) {
            // Wraps at 360, so one turn takes 45 frames. Once the view is hidden, no further frame
            // is requested and the arc stops.
            progress = (progress + SPIN_DEGREES_PER_FRAME) % 360;
            postInvalidateOnAnimation();
        }
    }
}
