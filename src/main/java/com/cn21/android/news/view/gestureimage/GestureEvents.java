/*
 * Turns touch events on an ImageView into an image matrix. updateBase fits the drawable into the
 * padded view by scale type and gravity, and applyMatrix layers zoom and pan from pinch, double
 * tap and drag on top of that base. Taps, long presses and double taps are first offered to an
 * optional GestureListener. Pinch zoom stays between 1 and the settings' maximum, pan only works
 * while zoomed, and clampPan keeps a zoomed image's edges from pulling inside the view. While
 * zoomed, a linked ViewPager is told not to intercept touches, so dragging moves the image instead
 * of changing page.
 */
package com.cn21.android.news.view.gestureimage;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 手势图片视图的控制器：按设置把图片放进视图（INSIDE 或 CROP，按 gravity 对齐），处理拖动、双指缩放、
 * 双击放大/还原，把单击、长按等手势转给 GestureListener。放大后拖动时不让所在的 ViewPager 翻页。
 */
public class GestureEvents {

    /**
     * Receives gestures before the built-in handling; returning true from onDoubleTap skips the
     * built-in zoom toggle.
     */
    public interface GestureListener {
        void onDown(MotionEvent event);

        boolean onSingleTapUp(MotionEvent e);

        boolean onSingleTapConfirmed(MotionEvent e);

        void onLongPress(MotionEvent event);

        boolean onDoubleTap(MotionEvent e);
    }

    private final ImageView imageView;
    private final GestureSettings settings = new GestureConfig();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix matrix = new Matrix();
    /**
     * Extra zoom on top of baseMatrix; 1 means the fitted size, and every path that sets it keeps
     * it at 1 or above.
     */
    private float zoom = 1f;
    /**
     * Translation applied after zoom, in view pixels; reset to 0 whenever zoom returns to 1.
     */
    private float panX;
    private float panY;
    private boolean gesturesEnabled = true;
    private GestureListener gestureListener;
    private ViewPager viewPager;

    public GestureEvents(ImageView view) {
        this.imageView = view;
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onDown(e);
                }
                // Returning true from onDown is needed for GestureDetector to keep reporting
                // scrolls and taps for this gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return gestureListener != null && gestureListener.onSingleTapUp(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return gestureListener != null && gestureListener.onSingleTapConfirmed(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onLongPress(e);
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (gestureListener != null && gestureListener.onDoubleTap(e)) {
                    return true;
                }
                if (!gesturesEnabled || !settings.doubleTapEnabled || !settings.zoomEnabled) {
                    return false;
                }
                // Double tap toggles: any zoom above 1 goes back to the fitted state, otherwise it
                // zooms to 2 around the tapped point.
                if (zoom > 1f) {
                    resetState();
                } else {
                    zoomAt(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging only moves the image while zoomed; the distances are subtracted because
                // GestureDetector reports them as previous minus current position.
                if (!gesturesEnabled || !settings.panEnabled || zoom <= 1f) {
                    return false;
                }
                panX -= distanceX;
                panY -= distanceY;
                applyMatrix();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!gesturesEnabled || !settings.zoomEnabled) {
                    return false;
                }
                // Clamps the new zoom to the range 1 to maxZoom: at zoom 2.5, a pinch factor of
                // 1.5 gives 3.75, which becomes 3 with the default maximum.
                float target = Math.max(1f, Math.min(settings.maxZoom, zoom * detector.getScaleFactor()));
                zoomAt(target, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public GestureSettings getSettings() {
        return settings;
    }

    public void setGestureListener(GestureListener listener) {
        this.gestureListener = listener;
    }

    public void setGesturesEnabled(boolean enabled) {
        this.gesturesEnabled = enabled;
    }

    public void attachViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /** 回到未缩放、未拖动的初始状态 */
    public void resetState() {
        zoom = 1f;
        panX = 0;
        panY = 0;
        applyMatrix();
    }

    /** 图片或视图大小变化后重新计算初始位置 */
    public void updateBase() {
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        baseMatrix.reset();
        // With no drawable or no size yet, the base stays the identity, but the matrix is still
        // applied so the current zoom and pan take effect.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            applyMatrix();
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        // INSIDE takes the smaller ratio so the whole image fits, and CROP takes the larger so the
        // image fills the view: a 540 x 540 drawable in a 1080 x 1920 area scales by 2 for INSIDE
        // and by about 3.56 for CROP.
        float scale = settings.scaleType == GestureSettings.ScaleType.CROP
                ? Math.max(viewWidth / dw, viewHeight / dh)
                : Math.min(viewWidth / dw, viewHeight / dh);
        float left;
        float top;
        int horizontal = settings.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = settings.gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (horizontal == Gravity.LEFT) {
            left = 0;
        } else if (horizontal == Gravity.RIGHT) {
            left = viewWidth - dw * scale;
        } else {
            // Any gravity other than LEFT or RIGHT centers; under CROP the offset is negative, so
            // the overflow hangs evenly off both sides.
            left = (viewWidth - dw * scale) / 2f;
        }
        if (vertical == Gravity.TOP) {
            top = 0;
        } else if (vertical == Gravity.BOTTOM) {
            top = viewHeight - dh * scale;
        } else {
            // Example: a 1080-high scaled image in a 1920-high area is centered at top = (1920 -
            // 1080) / 2 = 420.
            top = (viewHeight - dh * scale) / 2f;
        }
        baseMatrix.setScale(scale, scale);
        baseMatrix.postTranslate(left, top);
        applyMatrix();
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (gesturesEnabled) {
            // Scale events are fed only while gestures are enabled, but the tap detector always
            // runs, so taps and long presses still reach the listener.
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        if (viewPager != null) {
            // 放大后拖动图片时，不让翻页抢走事件
            viewPager.requestDisallowInterceptTouchEvent(zoom > 1f);
        }
        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    private void zoomAt(float newZoom, float focusX, float focusY) {
        // Adjusts pan so the focus point stays under the finger: from zoom 1 and pan 0, zooming to
        // 2 at (100, 200) gives pan (-100, -200), and a point at x 100 after the base transform
        // maps to 100 * 2 - 100 = 100.
        float factor = newZoom / zoom;
        panX = focusX - (focusX - panX) * factor;
        panY = focusY - (focusY - panY) * factor;
        zoom = newZoom;
        // Reaching the fitted size drops any pan, so a zoomed-out image always sits at its base
        // position.
        if (zoom <= 1f) {
            zoom = 1f;
            panX = 0;
            panY = 0;
        }
        applyMatrix();
    }

    private void applyMatrix() {
        // Order matters: the base fit comes first, then zoom about the view origin, then pan,
        // which is why zoomAt compensates pan for the focus point.
        matrix.set(baseMatrix);
        matrix.postScale(zoom, zoom);
        matrix.postTranslate(panX, panY);
        clampPan();
        imageView.setImageMatrix(matrix);
    }

    /** 放大后不让图片边缘离开视图 */
    private void clampPan() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null || zoom <= 1f) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        float width = imageView.getWidth();
        float height = imageView.getHeight();
        float dx = 0;
        float dy = 0;
        // Only an axis wider than the view is corrected; a narrower axis keeps its position.
        // Example: a 2160-wide image whose left edge sits at 40 is moved by -40, and the same
        // shift is added to panX so later frames start from the corrected pan.
        if (rect.width() > width) {
            if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < width) {
                dx = width - rect.right;
            }
        }
        if (rect.height() > height) {
            if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < height) {
                dy = height - rect.bottom;
            }
        }
        if (dx != 0 || dy != 0) {
            panX += dx;
            panY += dy;
            matrix.postTranslate(dx, dy);
        }
    }
}
