/*
 * A PagerAdapter whose page objects are view holders. instantiateItem creates a holder, adds its
 * itemView to the pager and then binds it, and destroyItem and isViewFromObject match pages by
 * that itemView. Subclasses supply creation and binding, plus the page count that PagerAdapter
 * requires.
 */
package com.cn21.android.news.view.gestureimage.views.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 图片浏览 ViewPager 的适配器：每页是一个 ViewHolder。子类实现 createHolder / bindHolder，
 * 或直接覆写 onCreateViewHolder / onBindViewHolder。
 */
public abstract class BaseGestureAdapter<VH extends BaseGestureAdapter.BaseGestureViewHolder> extends PagerAdapter {

    public static class BaseGestureViewHolder {
        public final View itemView;

        public BaseGestureViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /**
     * Default creation hook; a subclass must return a holder with a view, since instantiateItem
     * adds holder.itemView to the container.
     */
    public VH createHolder(ViewGroup container) {
        return null;
    }

    public void bindHolder(VH holder, int position) {
    }

    public VH onCreateViewHolder(ViewGroup container) {
        return createHolder(container);
    }

    public void onBindViewHolder(VH holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        VH holder = onCreateViewHolder(container);
        // The view is added before binding, so bind code already sees it attached to the
        // container.
        container.addView(holder.itemView);
        onBindViewHolder(holder, position);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(((BaseGestureViewHolder) object).itemView);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((BaseGestureViewHolder) object).itemView == view;
    }
}
