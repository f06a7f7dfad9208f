/*
 * A horizontal divider whose height is set on every layout pass to the value from getLineHeight,
 * with the common divider color as its background.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.AppUtils;

public class DividerLineView extends View {

	Context context;

	public DividerLineView(Context context) {
		this(context, null);
	}

	public DividerLineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DividerLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		ViewGroup.LayoutParams params = getLayoutParams();
		// Changes the height after layout, so the new height takes effect on the next layout
		// request that setLayoutParams makes.
		params.height = getLineHeight(context);
		setLayoutParams(params);
		setBackgroundColor(getResources().getColor(R.color.common_divider));
	}
	
	/**
	 * Takes one pixel off the AppUtils.dpToPx result for 1dp when that result is above 1. Example:
	 * 3 becomes 2, while 1 stays 1.
	 */
	public static int getLineHeight(Context context) {
		int lineHeight = AppUtils.dpToPx(context, 1.0F);
		if (lineHeight > 1) {
			lineHeight--;
		}
		return lineHeight;
	}
}
