/*
 * Contract a scrollable child must meet so PairScrollView can check its edges, stop it and hand it
 * fling velocity.
 */
package com.cn21.android.news.view.pairScrollView;

/**
 * PairScrollView 中上下两个可滚动的子视图（文章正文与文章信息）
 */
public interface PairScrollChild {
    void fling(int velocityY);

    boolean isAtTop();

    boolean isAtBottom();

    void stopScroll();

    int getScrollRange();

    void setScrollChangeListener(PairScrollListener scrollListener);
}
