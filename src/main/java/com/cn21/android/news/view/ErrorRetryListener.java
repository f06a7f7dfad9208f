package com.cn21.android.news.view;

/**
 * 出错视图的重试回调：CommonStateView 报告 onRetry，页面覆写 onRetry 或 onErrorRetry 之一。
 */
public interface ErrorRetryListener extends CommonStateView.OnErrorListener {

    @Override
    default void onRetry() {
        onErrorRetry();
    }

    default void onErrorRetry() {
    }
}
