package com.cn21.android.news.adapter.topic;

import android.support.v7.widget.RecyclerView;

/**
 * 选黑板报列表的行点击: pos 为数据行的序号, holder 为该行。
 */
public interface OnTopicSelectListener {
    void onItemSelected(int pos, RecyclerView.ViewHolder holder);
}
