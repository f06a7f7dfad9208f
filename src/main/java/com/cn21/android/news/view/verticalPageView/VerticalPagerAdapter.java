package com.cn21.android.news.view.verticalPageView;

import android.support.v4.view.PagerAdapter;

/**
 * VerticalViewPager 的页面适配器，与 PagerAdapter 相同
 */
public abstract class VerticalPagerAdapter extends PagerAdapter {
}
