/*
 * ImageView that hands its touch handling to a PhotoViewAttacher created in the constructor, and
 * keeps the attacher informed of the scale type to restore when zoom returns to 1.
 */
package com.cn21.android.commonView.photoView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放的 ImageView，手势由 PhotoViewAttacher 处理。
 */
public class PhotoView extends ImageView {

	private PhotoViewAttacher attacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attacher = new PhotoViewAttacher(this);
		attacher.setScaleType(getScaleType());
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		super.setScaleType(scaleType);
		// attacher is still null while the super constructor runs. MATRIX is skipped because apply
		// sets it itself; recording it would lose the type to restore.
		if (attacher != null && scaleType != ScaleType.MATRIX) {
			attacher.setScaleType(scaleType);
		}
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		attacher.setOnViewTapListener(listener);
	}
}
