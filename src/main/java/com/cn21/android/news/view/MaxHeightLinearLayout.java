/*
 * A LinearLayout that can cap its own height. When maxHeight is positive, onMeasure rewrites the
 * height MeasureSpec before handing it to the normal LinearLayout measuring.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class MaxHeightLinearLayout extends LinearLayout{

	/**
	 * Zero by default, which means no cap until setMaxHeight is called with a positive value.
	 */
	private int maxHeight;
	
	public MaxHeightLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MaxHeightLinearLayout(Context context) {
		super(context);
	}
	
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (maxHeight > 0) {
			int height = View.MeasureSpec.getSize(heightMeasureSpec);
			// With a cap of 500: UNSPECIFIED becomes AT_MOST 500, AT_MOST 800 becomes AT_MOST 500,
			// and EXACTLY 300 stays EXACTLY 300 because it is below the cap. The mode is kept
			// except for UNSPECIFIED.
			switch (View.MeasureSpec.getMode(heightMeasureSpec)) {
			case View.MeasureSpec.UNSPECIFIED:
				heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
				break;
			case View.MeasureSpec.AT_MOST:
				heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.min(height, maxHeight), View.MeasureSpec.AT_MOST);
				break;
			case View.MeasureSpec.EXACTLY:
				heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.min(height, maxHeight), View.MeasureSpec.EXACTLY);
				break;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
