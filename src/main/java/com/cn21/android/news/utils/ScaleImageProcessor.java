/*
 * Holds a target size and scale mode fixed in the constructor and applies them to each bitmap
 * passed to processImage. When CENTER_INSIDE needs no shrink, it returns the input bitmap itself.
 */
package com.cn21.android.news.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 把图片处理成给定的宽高：FIT_XY 拉伸到宽高；CENTER_INSIDE 等比缩小到放得下（不放大）；
 * CENTER_CROP 等比缩放铺满后裁去中间以外的部分；其他方式等比缩放到正好放得下。
 */
public class ScaleImageProcessor {

	private final int width;
	private final int height;
	private final ImageView.ScaleType scaleType;

	public ScaleImageProcessor(int width, int height, ImageView.ScaleType scaleType) {
		this.width = width;
		this.height = height;
		this.scaleType = scaleType;
	}

	public Bitmap processImage(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (scaleType == ImageView.ScaleType.FIT_XY) {
			return Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		// Example: 400×200 into 100×100 gives fit = min(0.25, 0.5) = 0.25, so 100×50. Math.max(1,
		// …) keeps a side from rounding to 0, which createScaledBitmap rejects.
		float fit = Math.min((float) width / w, (float) height / h);
		if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
			if (fit >= 1f) {
				return bitmap;
			}
			return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * fit)), Math.max(1, Math.round(h * fit)), true);
		}
		if (scaleType == ImageView.ScaleType.CENTER_CROP) {
			float fill = Math.max((float) width / w, (float) height / h);
			// With the same 400×200, fill = 0.5 gives 200×100, so the crop starts at (50, 0).
			// Math.max with the target keeps the scaled image at least as large as the cut after
			// rounding.
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(width, Math.round(w * fill)), Math.max(height, Math.round(h * fill)), true);
			return Bitmap.createBitmap(scaled, (scaled.getWidth() - width) / 2, (scaled.getHeight() - height) / 2, width, height);
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * fit)), Math.max(1, Math.round(h * fit)), true);
	}
}
