package com.cn21.android.news.view.FocusPicView.Tricks;

import android.support.v4.view.ViewPager;

/**
 * 焦点图翻页回调
 */
public interface SliderPageListener extends ViewPager.OnPageChangeListener {
}
