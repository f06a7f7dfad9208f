/*
 * Single callback carrying the index of the tapped author's entry.
 */
package com.cn21.android.news.view.adapter;

/**
 * 列表项中的作者被点击，position 为数据中的位置
 */
public interface OnAuthorClickListener {
    void onAuthorClick(int position);
}
