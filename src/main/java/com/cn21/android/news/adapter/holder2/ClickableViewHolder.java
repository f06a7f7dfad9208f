/*
 * Makes a whole list row clickable. Each tap on it goes to the adapter's item callback with the
 * holder's current adapter position.
 */
package com.cn21.android.news.adapter.holder2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cn21.android.news.adapter.BaseCardAdapter;

/**
 * 整体可点击的视图
 */
public class ClickableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	private Context context;
	private BaseCardAdapter.OnItemClickListener callback;

	public ClickableViewHolder(Context context, View itemView, BaseCardAdapter.OnItemClickListener callback) {
		super(itemView);
		this.context = context;
		this.callback = callback;

		// 增加整体点击
		itemView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v == itemView) {
			if (callback != null) {
				// Nothing happens when the holder was built with a null callback.
				callback.onItemClick(v, getAdapterPosition());
			}
		}
	}

}
