/*
 * Keeps a SlidingTabLayout in step with its ViewPager. Scroll progress moves the strip's indicator
 * and scrolls the tab bar, and selection marks exactly one tab as selected. Every event is then
 * passed on to the layout's own page change listener, if any.
 */
package com.cn21.android.news.view.observalbeScroll;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 页面滑动时移动 tab 的指示条并滚动 tab 栏，选中页面时更新 tab 的选中状态，
 * 再把事件转给 SlidingTabLayout 上设置的监听。
 */
class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
    private final SlidingTabLayout tabLayout;
    private int scrollState;

    InternalViewPagerListener(SlidingTabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        SlidingTabStrip tabStrip = tabLayout.tabStrip;
        int tabStripChildCount = tabStrip.getChildCount();
        // Ignores positions with no matching tab, for example before the tabs are built.
        if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
            return;
        }
        tabStrip.onViewPagerPageChanged(position, positionOffset);

        View selectedTitle = tabStrip.getChildAt(position);
        // Scrolls the tab bar by the same fraction of the current tab's width: an offset of 0.5 on
        // a 120-pixel tab adds 60 pixels.
        int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
        tabLayout.scrollToTab(position, extraOffset);

        if (tabLayout.pageChangeListener != null) {
            tabLayout.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (tabLayout.pageChangeListener != null) {
            tabLayout.pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageSelected(int position) {
        SlidingTabStrip tabStrip = tabLayout.tabStrip;
        // The indicator is snapped here only when idle, such as a page change without a drag;
        // during a drag or settle, onPageScrolled already moves it.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            tabStrip.onViewPagerPageChanged(position, 0f);
            tabLayout.scrollToTab(position, 0);
        }
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(position == i);
        }
        if (tabLayout.pageChangeListener != null) {
            tabLayout.pageChangeListener.onPageSelected(position);
        }
    }
}
