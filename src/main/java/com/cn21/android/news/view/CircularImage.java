/*
 * Gives MaskImageView a mask bitmap holding an anti-aliased, opaque black oval that fills the
 * view's bounds, with transparent corners outside it.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircularImage extends MaskImageView {

    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @Description: 绘制自定义掩码
     */
    @Override
    public Bitmap createMask() {

        // 自定义View的大小（掩码的大小）
        int width = getWidth();
        // Uses the view's current size, so it needs a laid-out view, because Bitmap.createBitmap
        // throws on a zero width or height; a view that is not square gives an ellipse.
        int height = getHeight();

        // 生成掩码位图
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // 为掩码位图创建画布
        Canvas canvas = new Canvas(mask);

        // 创建画笔
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // 设置画笔的颜色为黑色
        paint.setColor(0xff000000);

        // 创建掩码区域
        RectF rect = new RectF(0, 0, width, height);

        // 绘制圆形掩码
        canvas.drawOval(rect, paint);

        return mask;

    }

}
