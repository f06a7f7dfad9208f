/*
 * ViewPager whose intercept step answers false whenever the superclass throws
 * IllegalArgumentException.
 */
package com.cn21.android.commonView.photoView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放 PhotoView 的 ViewPager：图片缩放时的多点触控可能让 ViewPager 抛出
 * IllegalArgumentException(pointerIndex out of range)，这里吞掉并不拦截该事件。
 */
public class PhotoViewPager extends ViewPager {

	public PhotoViewPager(Context context) {
		super(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// false leaves the event with the child, so a pinch on a zoomed image can continue.
			return false;
		}
	}
}
