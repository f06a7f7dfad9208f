/*
 * Declares one callback taking the clicked view and its position.
 */
package com.cn21.android.news.adapter.group;

import android.view.View;

/**
 * 频道格子的点击回调, position 为被点击项在列表中的位置
 */
public interface OnItemClickListener {
    void onItemClick(View v, int position);
}
