/*
 * Reports when a RecommendTextView expands or collapses.
 */
package com.cn21.android.news.view.common;

/**
 * 推荐描述展开/收起的回调
 */
public interface ExpandStateListener {
    void onExpand(RecommendTextView view);

    void onCollapse(RecommendTextView view);
}
