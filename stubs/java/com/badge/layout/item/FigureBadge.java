/*
 * Small working replacement of the badge-view library (com.badge), not served by any registry.
 * Called members only: a RelativeLayout that draws dot and number badges at the top-right corner
 * of its child views, placed and coloured by a style class.
 */
package com.badge.layout.item;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

public class FigureBadge extends Badge<FigureBadgeStyle> {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int number;

    public FigureBadge(View host, View target, FigureBadgeStyle style) {
        super(host, target, style);
        bgPaint.setColor(style.getColor());
        textPaint.setColor(style.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, style.getTextSize(),
                host.getResources().getDisplayMetrics()));
    }

    public int getNumber() {
        return number;
    }

    /** 超过 99 显示 "99+"。 */
    public void setNumber(int number) {
        this.number = number;
        invalidate();
    }

    public String getText() {
        return number > 99 ? "99+" : String.valueOf(number);
    }

    @Override
    public void draw(Canvas canvas, float x, float y) {
        String text = getText();
        float h = textPaint.getTextSize() * 1.3f;
        float w = Math.max(h, textPaint.measureText(text) + h / 2);
        RectF r = new RectF(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
        canvas.drawRoundRect(r, h / 2, h / 2, bgPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(text, x, y - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
