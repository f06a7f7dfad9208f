/*
 * Callback for a click on a child of a horizontal list, reporting the view and its position.
 */
package com.cn21.android.news.view;

import android.view.View;

/**
 * 横排列表中子项的点击回调
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
