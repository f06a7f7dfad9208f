/*
 * ImageView base class that clips its drawable to the alpha of a mask bitmap that subclasses
 * provide through createMask(). Each draw happens in an offscreen layer. The drawable is stretched
 * to the view bounds, then the mask is drawn over it with DST_IN, which keeps drawable pixels only
 * where the mask is opaque. The mask is created lazily and reused until it is recycled.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public abstract class MaskImageView extends ImageView {

    private Bitmap maskBitmap;
    private Paint paint;
    /**
     * One static mode object is shared by all instances; DST_IN scales destination alpha by source
     * alpha.
     */
    private static final Xfermode maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    public MaskImageView(Context context) {
        super(context);
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Drawable drawable = this.getDrawable();
        if (drawable != null) {
            int saveCount = canvas.getSaveCount();
            try {
                // The paint is built once, on the first draw that has a drawable.
                if (paint == null) {
                    paint = new Paint();
                    paint.setFilterBitmap(false);
                    paint.setXfermode(maskXfermode);
                }

                // The layer confines DST_IN to the drawable's pixels. Without it, the mask would
                // also cut into whatever the parent had already drawn underneath.
                int layerId = canvas.saveLayer(0.0f, 0.0f, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

                // Forcing the bounds to the full view size bypasses the scale type, so the
                // drawable always fills the view.
                drawable.setBounds(0, 0, getWidth(), getHeight());
                drawable.draw(canvas);

                if (maskBitmap == null || maskBitmap.isRecycled()) {
                    maskBitmap = createMask();
                }

                // The mask is drawn unscaled at the origin, so pixels outside its area stay
                // unmasked.
                canvas.drawBitmap(maskBitmap, 0, 0, paint);

                canvas.restoreToCount(layerId);
            } catch (Exception e) {
                // Unwinds back to the depth saved before the layer, which keeps the canvas save
                // stack balanced for the parent after a failure.
                canvas.restoreToCount(saveCount);
                StringBuilder sb = new StringBuilder();
                sb.append("Attempting to draw with recycled bitmap. View ID = ");
                sb.append(getId());
                Log.e("MaskImageView", sb.toString(), e);
            }
        }
    }

    public abstract Bitmap createMask();

}
