/*
 * Vertical pager that reports every touch event to an optional listener and detects a short tap
 * itself, calling the listener's clicked on a tap. An IllegalArgumentException thrown by the
 * superclass in intercepting or handling a touch is caught and printed, and false is returned
 * instead.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.cn21.android.news.view.verticalPageView.VerticalViewPager;

public class ImageViewPager extends VerticalViewPager {

	private static final String TAG = ImageViewPager.class.getSimpleName();

	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			return super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d(TAG, "onTouchEvent--" + event.getAction());
		// The listener and the tap check run before the superclass, so they see each event even
		// when the superclass throws.
		onTouch(event);
		touchEvent(event);
		try {
			return super.onTouchEvent(event);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return false;
	}

	private OnTouchEventListener onTouchEventListener;

	public void setOnTouchEventLis(OnTouchEventListener listener) {
		onTouchEventListener = listener;
	}

	private void onTouch(MotionEvent event) {
		if (null != onTouchEventListener)
			onTouchEventListener.touchEvent(event);
	}

	private void clicked() {
		if (null != onTouchEventListener)
			onTouchEventListener.clicked();
	}

	private int startX;
	private int startY;
	long startTime = 0;
	private static final float MOVE_VALUE = 10f;

	/**
	 * A tap is ACTION_UP within 200 ms of ACTION_DOWN, moved under 10 raw pixels on each axis; the
	 * start state is reset on up and on cancel, so a cancelled gesture leaves no stale start time
	 * behind.
	 */
	public void touchEvent(MotionEvent event) {
		float tempX = event.getRawX();
		float tempY = event.getRawY();

		float dexX;
		float dexY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 获取起始位置
			startX = (int) tempX;
			startY = (int) tempY;
			startTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_MOVE:

			break;
		case MotionEvent.ACTION_UP:

			dexX = Math.abs(tempX - startX);
			dexY = Math.abs(tempY - startY);
			long intervalTime = System.currentTimeMillis() - startTime;

			if (intervalTime < 200 && dexX < MOVE_VALUE && dexY < MOVE_VALUE) {

				Log.d("focuselayout", "click");
				clicked();
			}
			startX = 0;
			startY = 0;
			startTime = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			startX = 0;
			startY = 0;
			startTime = 0;
			break;
		}

	}

	interface OnTouchEventListener {
		void touchEvent(MotionEvent event);

		void clicked();
	}
}
