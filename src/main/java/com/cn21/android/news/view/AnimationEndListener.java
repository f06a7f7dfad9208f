/*
 * Lets callers implement only onAnimationEnd, because the default onEnd from RiseEndListener
 * forwards to it.
 */
package com.cn21.android.news.view;

/**
 * 数字滚动动画结束回调，RiseNumberTextView 结束时报告 onEnd
 */
public interface AnimationEndListener extends RiseNumberTextView.RiseEndListener {

    @Override
    default void onEnd() {
        onAnimationEnd();
    }

    void onAnimationEnd();
}
