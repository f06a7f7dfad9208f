/*
 * Single callback with no arguments for a click on an item.
 */
package com.cn21.android.news.view;

/**
 * 首次关注页中Group项被点击
 */
public interface GroupItemListener {
    void onItemClick();
}
