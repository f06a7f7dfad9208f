package com.cn21.android.news.view;

/**
 * 出错视图的重试回调
 */
public interface OnStateErrorListener extends CommonStateView.OnErrorListener {
}
