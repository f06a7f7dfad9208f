/*
 * One no-argument method, so the clicked person is not passed along.
 */
package com.cn21.android.news.view;

/**
 * 首次关注页中Person项被点击
 */
public interface PersonItemListener {
    void onItemClick();
}
