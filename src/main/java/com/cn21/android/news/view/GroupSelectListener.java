/*
 * Callback for a click on one item of the group selection flow layout, reporting its position and
 * view.
 */
package com.cn21.android.news.view;

import android.view.View;

/**
 * 栏目选择流式布局中某一项被点击
 */
public interface GroupSelectListener {
    void onItemClick(int position, View view);
}
