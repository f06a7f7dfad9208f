/*
 * Draws one bitmap at a fixed offset within this view. The offset never changes after
 * construction, so any movement must come from moving or animating the view itself.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 拖动/飞入动画中的浮动副本：在 (x, y) 处画出被拖动项的截图，加到覆盖层上后由页面对它做位移动画
 */
public class DragView extends View {

    private final Bitmap bitmap;
    private final int x;
    private final int y;

    public DragView(Context context, Bitmap bitmap, int x, int y) {
        super(context);
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
    }

    public DragView(Context context, Bitmap bitmap, float x, float y) {
        // Float coordinates are truncated toward zero, so 12.9 becomes 12.
        this(context, bitmap, (int) x, (int) y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips a null or recycled bitmap, since drawing a recycled one throws.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, x, y, null);
        }
    }
}
