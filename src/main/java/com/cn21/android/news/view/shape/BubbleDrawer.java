package com.cn21.android.news.view.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 在 width x height 的区域里用 paint（已带图片着色器）画出图片的外形
 */
public interface BubbleDrawer {
    void draw(Canvas canvas, Paint paint, int width, int height);
}
