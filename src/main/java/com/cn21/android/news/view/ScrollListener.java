/*
 * Three callbacks, and only onScroll receives a value.
 */
package com.cn21.android.news.view;

/**
 * ObservableScrollView 的滚动回调
 */
public interface ScrollListener {
    void onScrollToBottom();

    void onNearBottom();

    /** dy 为与上次回调相比的滚动距离，向下为正 */
    void onScroll(int dy);
}
