/*
 * A RelativeLayout subclass with no behaviour of its own; each constructor passes its arguments
 * straight to the matching RelativeLayout constructor, so it inflates from XML like the base
 * class.
 */
package com.cn21.android.news.client;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 布局中使用的 RelativeLayout
 */
public class MyRelativeLayout extends RelativeLayout {

	public MyRelativeLayout(Context context) {
		super(context);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
