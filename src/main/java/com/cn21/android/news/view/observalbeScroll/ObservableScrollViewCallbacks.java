package com.cn21.android.news.view.observalbeScroll;

/**
 * 可观察滚动的视图的回调
 */
public interface ObservableScrollViewCallbacks {

    /**
     * @param scrollY     当前竖直滚动距离
     * @param firstScroll 是否为按下后的第一次滚动
     * @param dragging    是否由手指拖动引起
     */
    void onScrolled(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    /** 手指抬起或取消时报告这次拖动的方向 */
    void onScrollStateChanged(ScrollState scrollState);
}
