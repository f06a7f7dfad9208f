package com.cn21.android.news.view.recycler;

import android.view.View;

/**
 * 列表项（或列表底部）的点击回调，position 为被点击项在列表中的位置
 */
public interface OnItemClickListener2 {
    void onItemClick(View view, int position);
}
