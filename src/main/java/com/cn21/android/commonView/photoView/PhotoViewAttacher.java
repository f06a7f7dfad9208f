/*
 * Keeps the user's zoom and pan in suppMatrix and, on every change, composes it onto a base matrix
 * rebuilt from the drawable, the view size and the remembered scale type. The two detectors fed
 * from onTouch drive zoomBy and the scroll handler, and both of these end in apply. getScale reads
 * the current zoom straight from suppMatrix.
 */
package com.cn21.android.commonView.photoView;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给 ImageView 加上缩放与拖动：双指缩放(1~3 倍)、双击在 1 倍与 2 倍间切换、放大后拖动；
 * 单击回调 OnViewTapListener。缩放时 ImageView 用 MATRIX 显示，回到 1 倍时恢复原 ScaleType。
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private static final float MIN_SCALE = 1f;
	private static final float MID_SCALE = 2f;
	private static final float MAX_SCALE = 3f;

	private final ImageView imageView;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	/**
	 * Holds only the user's zoom and pan; identity means unzoomed, which apply uses to restore
	 * scaleType.
	 */
	private final Matrix suppMatrix = new Matrix();
	/**
	 * The type to restore at zoom 1, and the base layout used while in MATRIX mode; FIT_CENTER
	 * until PhotoView passes its own.
	 */
	private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
	private OnViewTapListener viewTapListener;

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		// Takes over the view's touch listener, replacing any set earlier.
		view.setOnTouchListener(this);
		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (viewTapListener != null) {
					viewTapListener.onViewTap(imageView, e.getX(), e.getY());
				}
				// Taps are consumed even when no listener is set.
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// E.g. at 1.5 the target is 2 and the factor 1.33; at 2.5 the target is 1 and the
				// factor 0.4, which zoomBy then resets to identity.
				float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
				zoomBy(target / getScale(), e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Panning applies only while zoomed; dx and dy are the distance scrolled since the
				// last event, so they are negated to move the image with the finger.
				if (getScale() > MIN_SCALE) {
					suppMatrix.postTranslate(-dx, -dy);
					apply();
				}
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float next = getScale() * factor;
				// Clamps the factor so the result lands exactly on a limit, e.g. at 2.8 a factor
				// of 1.2 would give 3.36, so it becomes 3 / 2.8 ≈ 1.07.
				if (next < MIN_SCALE) {
					factor = MIN_SCALE / getScale();
				} else if (next > MAX_SCALE) {
					factor = MAX_SCALE / getScale();
				}
				zoomBy(factor, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		viewTapListener = listener;
	}

	/** 记下未缩放时的 ScaleType(ImageView 自己已设置好)。 */
	public void setScaleType(ImageView.ScaleType type) {
		scaleType = type;
	}

	/**
	 * Reads only the X scale, which equals the Y scale because every zoom here scales both axes
	 * alike.
	 */
	public float getScale() {
		float[] v = new float[9];
		suppMatrix.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		suppMatrix.postScale(factor, factor, focusX, focusY);
		// Snapping to identity near 1 also clears any pan and float drift, so apply can detect the
		// unzoomed case with isIdentity.
		if (getScale() <= MIN_SCALE + 0.001f) {
			suppMatrix.reset();
		}
		apply();
	}

	/** 在原 ScaleType 的显示矩阵上叠加缩放/拖动。 */
	private void apply() {
		Drawable d = imageView.getDrawable();
		// With no drawable or no zoom, the view draws itself using the remembered type and no
		// matrix is built.
		if (d == null || suppMatrix.isIdentity()) {
			imageView.setScaleType(scaleType);
			return;
		}
		Matrix base = new Matrix();
		RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		RectF dst = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
		float sw = src.width(), sh = src.height(), dw = dst.width(), dh = dst.height();
		switch (scaleType) {
			case CENTER:
				// CENTER keeps the drawable at its own size and centers it, rounded to whole
				// pixels.
				base.setTranslate(Math.round((dw - sw) / 2f), Math.round((dh - sh) / 2f));
				break;
			case CENTER_CROP:
			case CENTER_INSIDE: {
				// E.g. a 400x300 drawable in a 200x300 view: CENTER_CROP uses max(0.5, 1) = 1 and
				// shifts x by -100, while CENTER_INSIDE uses min(1, 0.5) = 0.5 and shifts y by 75;
				// CENTER_INSIDE never scales above 1.
				float s = scaleType == ImageView.ScaleType.CENTER_CROP ? Math.max(dw / sw, dh / sh)
						: Math.min(1f, Math.min(dw / sw, dh / sh));
				base.setScale(s, s);
				base.postTranslate(Math.round((dw - sw * s) / 2f), Math.round((dh - sh * s) / 2f));
				break;
			}
			case FIT_START:
				base.setRectToRect(src, dst, Matrix.ScaleToFit.START);
				break;
			case FIT_END:
				base.setRectToRect(src, dst, Matrix.ScaleToFit.END);
				break;
			case FIT_XY:
				base.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
				break;
			default:
				// FIT_CENTER and any other type fall back to a centered fit.
				base.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
				break;
		}
		// postConcat applies the user's zoom and pan after the base fit, so gesture focus points
		// stay in view coordinates.
		base.postConcat(suppMatrix);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setImageMatrix(base);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Only while zoomed; at scale 1 the parent may still intercept and swipe pages.
		if (getScale() > MIN_SCALE && v.getParent() != null) {
			// 放大时不让外层(ViewPager)抢走拖动
			v.getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Consuming every event keeps the detectors receiving the whole gesture, since a view that
		// declines ACTION_DOWN gets no later events of it.
		return true;
	}
}
