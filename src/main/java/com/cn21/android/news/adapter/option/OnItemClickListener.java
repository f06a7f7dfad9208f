/*
 * Callback a row's click handler uses to report the clicked view and its position.
 */
package com.cn21.android.news.adapter.option;

import android.view.View;

/**
 * 选项列表的点击回调, position 为被点击选项的位置
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
