/*
 * Callback a recommend list calls with the clicked item's data position.
 */
package com.cn21.android.news.view.adapter;

/**
 * 推荐列表项被点击，position 为数据中的位置
 */
public interface RecommendItemClickListener {
    void onItemClick(int position);
}
