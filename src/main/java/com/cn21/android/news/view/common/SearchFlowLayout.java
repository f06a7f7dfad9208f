package com.cn21.android.news.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;

import com.cn21.android.news.view.FlowLayout;

public class SearchFlowLayout extends FlowLayout {

	private BaseAdapter adapter;
	ItemClickListener itemClickListener;

	public SearchFlowLayout(Context context) {
		super(context);
	}

	public SearchFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Rebuilds all children from the adapter with no convertView or parent, so nothing is
	 * recycled; adapter must be non-null.
	 */
	private void refreshItems() {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			final View view = adapter.getView(i, null, null);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so it may be set after setAdapter.
					if(itemClickListener!=null){
						itemClickListener.onItemClick(position, v);
					}
				}
			});
			addView(view);
		}
	}

	/**
	 * Adapter data changes are not observed; call this again to refresh.
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		refreshItems();
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}

}
