/*
 * Draws the scan overlay from CameraManager's framing rect: four translucent bands around it,
 * green L-shaped corners, and a horizontal line through its middle. drawViewfinder only
 * invalidates, so each call leads onDraw to read the rect again.
 */
package com.cn21.android.news.utils.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cn21.android.news.utils.zxing.camera.CameraManager;

/**
 * 扫码取景框：框外半透明遮罩，框上四角和中间一条扫描线。
 */
public final class ViewfinderView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 重画取景框 */
	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CameraManager manager = CameraManager.get();
		// Nothing is drawn until CameraManager.init has run.
		if (manager == null) {
			return;
		}
		Rect frame = manager.getFramingRect();
		int width = getWidth();
		int height = getHeight();
		// ARGB black with alpha 0x60, about 38% opaque.
		paint.setColor(0x60000000);
		// Top, left, right and bottom bands. The side bands span only the rect's height, so no
		// area is darkened twice.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		paint.setColor(Color.GREEN);
		// Each corner arm is one tenth of the rect's width long and 6 px thick. A 675 px frame
		// gives 67 px arms.
		int corner = frame.width() / 10;
		int thick = 6;
		canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
		canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
		canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
		canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
		canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);
		int middle = frame.height() / 2 + frame.top;
		// The line is 2 px tall, centred on middle, and inset by the corner thickness on each
		// side.
		canvas.drawRect(frame.left + thick, middle - 1, frame.right - thick, middle + 1, paint);
	}
}
