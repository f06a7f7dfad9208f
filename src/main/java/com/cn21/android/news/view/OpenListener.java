package com.cn21.android.news.view;

/**
 * 推荐理由展开/收起，position 为该视图 tag 中的列表位置
 */
public interface OpenListener {
    void onExpandChanged(boolean expanded, int position);
}
