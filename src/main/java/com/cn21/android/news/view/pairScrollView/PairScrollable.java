/*
 * Contract for an article child view that an outside controller can query for top or bottom
 * position, fling, stop, lock and observe through a scroll listener.
 */
package com.cn21.android.news.view.pairScrollView;

import com.cn21.android.news.view.article.ScrollChangeListener;

/**
 * 可以由外部带速度滚动、并报告滚动变化的文章子视图
 */
public interface PairScrollable {
    boolean isAtTop();

    boolean isAtBottom();

    void flingVertical(int yVelocity);

    void stopFling();

    int getScrollRange();

    void setScrollEnable(boolean enable);

    void setScrollChangeListener(ScrollChangeListener listener);

    int getRealContentHeight();
}
