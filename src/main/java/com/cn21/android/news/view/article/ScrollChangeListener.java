/*
 * Callback for scroll position changes, with the old and new positions and a vertical velocity.
 */
package com.cn21.android.news.view.article;

/**
 * 文章子视图滚动位置变化时回调，yVelocity 为最近一次松手时的竖直速度
 */
public interface ScrollChangeListener {
    void onScrollChanged(int l, int t, int oldl, int oldt, int yVelocity);
}
