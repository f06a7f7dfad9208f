/*
 * ViewPager adapter over a fixed list of prepared views. Each page object is the view itself,
 * added to the container when the page is created and removed when it is destroyed.
 */
package com.cn21.android.news.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以一组现成的视图作为页面的适配器，第 i 页即第 i 个视图
 */
public class BasePagerAdapter extends PagerAdapter {

    private final List<View> views;

    public BasePagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the view itself as the page
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view lets it be added back when the pager recreates that page.
        container.removeView((View) object);
    }
}
