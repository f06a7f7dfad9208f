/*
 * The screen implements this; RecommendAdapter calls it with an index already converted to the
 * data.
 */
package com.cn21.android.news.view.adapter;

/**
 * 列表项的删除按钮被点击，position 为数据中的位置
 */
public interface OnDeleteListener {
    void onDelete(int position);
}
