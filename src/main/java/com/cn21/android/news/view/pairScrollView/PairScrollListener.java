/*
 * Callback a PairScrollChild uses to report its scroll changes to PairScrollView.
 */
package com.cn21.android.news.view.pairScrollView;

/**
 * 成对滚动的子视图滚动位置变化时回调，velocity 为最近一次松手时的竖直速度
 */
public interface PairScrollListener {
    void onPairScrollChanged(int l, int t, int oldl, int oldt, int velocity);
}
