/*
 * Click callbacks with no-op defaults; an implementer overriding only onItemClick also receives
 * footer retries, with footerType arriving in the position argument.
 */
package com.cn21.android.news.view.recycler;

import android.view.View;

/**
 * 列表项（或列表底部）的点击回调，position 为被点击项在列表中的位置
 */
public interface OnItemClickListener2 {
    default void onItemClick(View view, int position) {
    }

    /** 列表底部(加载失败等)被点击, footerType 为底部的状态; 默认按列表项点击处理 */
    default void onFooterRetry(View view, int footerType) {
        onItemClick(view, footerType);
    }
}
