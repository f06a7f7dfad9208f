package com.cn21.android.news.adapter.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 文章列表的点击: 点整行为 onItemClick, 点行内的选择框为 onItemViewClick(view 为选择框)。
 * position 为文章在数据中的序号。
 */
public interface OnArticleClickListener {
    void onItemClick(int position, RecyclerView.ViewHolder holder);

    void onItemViewClick(int position, View view);
}
