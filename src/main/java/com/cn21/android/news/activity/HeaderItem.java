/*
 * Plain ViewHolder for the date-row header of the income detail list.
 */
package com.cn21.android.news.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表头部(收入明细的日期行)
 */
public class HeaderItem extends RecyclerView.ViewHolder {

    public HeaderItem(View itemView) {
        super(itemView);
    }
}
