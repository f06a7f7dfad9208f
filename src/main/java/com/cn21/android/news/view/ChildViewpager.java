/*
 * A ViewPager that catches any exception thrown by the base class's touch interception and then
 * reports no interception, so the event reaches the child views. Normal touch handling is
 * unchanged.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ChildViewpager extends ViewPager {

	public ChildViewpager(Context context) {
		super(context);
	}

	public ChildViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean onTouchEvent = false;
		try {
			onTouchEvent = super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return onTouchEvent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		return super.onTouchEvent(arg0);
	}
}
