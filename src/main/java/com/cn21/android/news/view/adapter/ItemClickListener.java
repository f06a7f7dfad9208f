/*
 * Callback a list calls with the clicked view and its position.
 */
package com.cn21.android.news.view.adapter;

import android.view.View;

/**
 * 列表项点击回调，被点击的视图的 tag 里放着该项的数据
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
