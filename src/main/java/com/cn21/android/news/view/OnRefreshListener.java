/*
 * Declares one no-argument method, so callers pass no refresh details.
 */
package com.cn21.android.news.view;

/**
 * 下拉刷新回调
 */
public interface OnRefreshListener {
    void onRefresh();
}
