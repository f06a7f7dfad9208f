/*
 * A ViewPager with only the two standard constructors; it adds no behaviour of its own.
 */
package com.cn21.android.news.view.FocusPicView.Tricks;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 焦点图轮播使用的 ViewPager
 */
public class ViewPagerEx extends ViewPager {

    public ViewPagerEx(Context context) {
        super(context);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
