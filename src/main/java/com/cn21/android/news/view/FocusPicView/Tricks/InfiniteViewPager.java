/*
 * A pager that adds nothing to ViewPagerEx yet: both constructors and setAdapter just pass their
 * arguments on to the superclass.
 */
package com.cn21.android.news.view.FocusPicView.Tricks;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

public class InfiniteViewPager extends ViewPagerEx {

	public InfiniteViewPager(Context context) {
		super(context);
	}

	public InfiniteViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
	}
}
