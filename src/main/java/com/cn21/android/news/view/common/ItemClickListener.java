/*
 * Callback for a child click, given its position and view.
 */
package com.cn21.android.news.view.common;

import android.view.View;

/**
 * 流式布局中子项的点击回调
 */
public interface ItemClickListener {
    void onItemClick(int position, View child);
}
