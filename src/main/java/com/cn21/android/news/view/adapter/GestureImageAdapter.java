/*
 * Thin subclass that adds nothing: the constructor passes the context, pager, picture list and
 * start position straight to com.cn21.android.news.adapter.GestureImageAdapter.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.cn21.android.news.model.ArticlePicEntity;

import java.util.ArrayList;

/**
 * 文章图片浏览的页面适配器，同 com.cn21.android.news.adapter.GestureImageAdapter
 */
public class GestureImageAdapter extends com.cn21.android.news.adapter.GestureImageAdapter {

    public GestureImageAdapter(Context context, ViewPager viewPager, ArrayList<ArticlePicEntity> list, int startPosition) {
        super(context, viewPager, list, startPosition);
    }
}
