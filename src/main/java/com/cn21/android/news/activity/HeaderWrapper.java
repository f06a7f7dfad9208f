/*
 * Plain ViewHolder that lets an adapter place an existing header view in the list.
 */
package com.cn21.android.news.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 把列表头部视图包装成 ViewHolder，交给适配器作为头部
 */
public class HeaderWrapper extends RecyclerView.ViewHolder {

	public HeaderWrapper(View itemView) {
		super(itemView);
	}
}
