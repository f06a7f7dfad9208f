/*
 * Implemented by list pages to switch between the loading, loaded and failed states.
 */
package com.cn21.android.news.view2;

/**
 * 列表页的加载状态：加载中、加载完成、加载失败
 */
public interface LoadingView {

    void showLoading();

    void hideLoading();

    void showError();
}
