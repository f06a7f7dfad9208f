/*
 * Renders the drawable through a BitmapShader so the subclass's BubbleDrawer can paint it into any
 * outline. Each onDraw rasterizes the drawable with toBitmap, scales and centres it to cover the
 * view, then hands the paint and view size to the drawer.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cn21.android.news.view.shape.BubbleDrawer;

/**
 * 按子类给出的外形（BubbleDrawer）裁剪显示图片的 ImageView，图片居中裁剪铺满
 */
public abstract class ShapedImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private BubbleDrawer drawer;

    public ShapedImageView(Context context) {
        super(context);
    }

    public ShapedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShapedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract BubbleDrawer createDrawer();

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        // With no drawable or a zero size, nothing is drawn, not even the default ImageView
        // content.
        if (drawable == null || width == 0 || height == 0) {
            return;
        }
        Bitmap bitmap = toBitmap(drawable);
        // If the drawable has no usable size, plain ImageView drawing is used instead of the
        // shaped one.
        if (bitmap == null) {
            super.onDraw(canvas);
            return;
        }
        // createDrawer runs once, on the first successful draw, and that drawer is reused
        // afterwards.
        if (drawer == null) {
            drawer = createDrawer();
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The larger ratio makes the bitmap cover both dimensions. E.g. a 200×100 bitmap in a
        // 100×100 view gets scale max(0.5, 1) = 1, and the x shift of (100 − 200)/2 = −50 shows
        // its middle 100 pixels.
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        drawer.draw(canvas, paint, width, height);
    }

    /**
     * Each dimension falls back to the view size when the drawable reports it as zero or negative,
     * and null is returned if it is still not positive.
     */
    private Bitmap toBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(c);
        return bitmap;
    }
}
