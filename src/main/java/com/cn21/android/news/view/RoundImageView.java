/*
 * Lets CircularImage draw the round avatar, then overlays a progress arc on its edge when the
 * stored rate is positive. setCreditProgressRate stores the rate and invalidates, so onDraw
 * repaints with the new value.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 圆形头像，同 CircularImage
 */
public class RoundImageView extends CircularImage {

    // 积分进度（0 到 1），画成头像外沿从十二点起顺时针的圆弧
    private float mCreditProgressRate = 0;
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCreditProgressRate(float rate) {
        mCreditProgressRate = rate;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCreditProgressRate <= 0) {
            return;
        }
        // The stroke is 3 dp in pixels, e.g. 6 px at density 2. The rect is inset by half the
        // stroke so the whole line stays inside the view.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(stroke);
        mArcPaint.setColor(Color.rgb(0xff, 0x99, 0x00));
        RectF rect = new RectF(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        // A start angle of -90 points straight up and the sweep is rate × 360, so a rate of 0.25
        // sweeps 90 degrees to the three o'clock point.
        canvas.drawArc(rect, -90, mCreditProgressRate * 360, false, mArcPaint);
    }
}
