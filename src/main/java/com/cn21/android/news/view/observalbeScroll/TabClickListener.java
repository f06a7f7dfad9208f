/*
 * Switches the ViewPager to the page whose index matches the clicked tab's position in the strip;
 * a view that is not one of the tabs changes nothing.
 */
package com.cn21.android.news.view.observalbeScroll;

import android.view.View;

/**
 * 点击某个 tab 时切换到对应的页面
 */
class TabClickListener implements View.OnClickListener {
    private final SlidingTabLayout tabLayout;

    TabClickListener(SlidingTabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabLayout.tabStrip.getChildCount(); i++) {
            if (v == tabLayout.tabStrip.getChildAt(i)) {
                tabLayout.viewPager.setCurrentItem(i);
                return;
            }
        }
    }
}
