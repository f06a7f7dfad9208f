/*
 * Implementers write only onErrorClick, because the default onRetry forwards every retry to it.
 */
package com.cn21.android.news.view;

/**
 * 出错视图被点击（重试），CommonStateView 报告的 onRetry 转为 onErrorClick
 */
public interface StateErrorListener extends CommonStateView.OnErrorListener {

    @Override
    default void onRetry() {
        onErrorClick();
    }

    void onErrorClick();
}
