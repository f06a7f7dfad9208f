/*
 * Hands a ViewPager prebuilt fragments from a list; the base adapter asks getItem for a position
 * only the first time it needs that page and afterwards reuses the fragment it already added.
 */
package com.cn21.android.news.adapter.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 主界面各标签页: 每页一个 Fragment, 页面保留在 FragmentManager 中。
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public MainPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
