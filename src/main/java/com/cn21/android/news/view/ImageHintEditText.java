/*
 * An EditText that draws its own hint while empty: a pen icon followed by a text string. onDraw
 * paints them after the normal EditText content. The constructor converts 14 dp to pixels for both
 * sizes. The icon is loaded on attach and released on detach. setHint replaces the string and
 * redraws.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.EditText;

import com.cn21.android.news.R;

public class ImageHintEditText extends EditText {
    float iconSize = 14;
    float hintTextSize = 14;
    int hintColor = 0xFF999999;
    Drawable icon;
    Paint paint;
    String hint = "你的每一个字，都有意义～";

    public ImageHintEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Converts dp to pixels with rounding. For example, density 2 gives 14*2+0.5 = 28.5, and
        // the icon bounds later truncate this to 28.
        iconSize = 14 * metrics.density + 0.5f;
        hintTextSize = 14 * metrics.density + 0.5f;

        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(hintColor);
        paint.setTextSize(hintTextSize);
    }

    public void setHint(String hint) {
        this.hint = hint;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawHint(canvas);
    }

    private void drawHint(Canvas canvas) {
        // The hint is drawn only when the field has no text.
        if (getText().toString().length() == 0) {
            float textHeight = getTextHeight(paint);
            float leftPadding = 4;
            float iconPadding = 12;
            // Centres the icon vertically. For example, a height of 100 with iconSize 28.5 gives
            // an offset of 35.75.
            float textVerticalPadding = (getHeight() - iconSize) / 2f;
            canvas.save();
            // Adding the scroll offsets keeps the hint fixed in the visible area when the content
            // is scrolled.
            canvas.translate(10 + getScrollX() + leftPadding, getScrollY() +
                    textVerticalPadding);
            if (icon != null) {
                icon.draw(canvas);
            }

            // The text starts after the icon plus a 12-pixel gap. The y value is measured in the
            // translated coordinates.
            canvas.drawText(hint, iconSize + iconPadding,
                    getHeight() - textVerticalPadding - (paint.getFontMetrics().bottom + (getHeight() - textHeight) / 2),
                    paint);

            canvas.restore();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The icon is loaded only once. If loading throws, icon stays null and only the text hint
        // is drawn.
        if (icon == null) {
            try {
                icon = getContext().getResources().getDrawable(R.mipmap.icon_pen);
                icon.setBounds(0, 0, (int) iconSize, (int) iconSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the callback and the reference, so the next attach loads the icon again.
        if (icon != null) {
            icon.setCallback(null);
            icon = null;
        }
        super.onDetachedFromWindow();
    }

    public float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.bottom - fm.top;
    }
}
