/*
 * Click callback SubjectAdapter uses for both article rows and the past-subjects row.
 */
package com.cn21.android.news.view.adapter;

import android.view.View;

/**
 * 列表项点击回调
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
