/*
 * Pages through a caller-supplied list of ImageViews, adding each view to the pager when its page
 * is created and removing it when the page is destroyed, with the view itself as the page key.
 */
package com.cn21.android.news.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private List<ImageView> images;

    public void setImages(List<ImageView> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Index 0 inserts at the front of the container; the view must not already have a parent,
        // or addView throws.
        container.addView(images.get(position), 0);//添加页卡
        return images.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(images.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
