/*
 * Lays out selectable group items in a flow layout built from a BaseAdapter. setAdapter stores the
 * adapter and rebuilds all children, marking the item at the default position as selected. Each
 * child's click goes through notifyItemClick to the GroupSelectListener with the item's position
 * and view.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;

public class GroupSelectFlowLayout extends FlowLayout {
	private BaseAdapter adapter;
	private int canNotSelectPosition = -1;
	private int defaultSelectPosition = 0;

	public GroupSelectFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GroupSelectFlowLayout(Context context) {
		super(context);
		init();
	}
	
	private void init() {
	}
    
    /**
     * Does nothing when no listener is set, so clicks that happen before setOnItemClickListener
     * are dropped.
     */
    final void notifyItemClick(int position,View view) {
    	if (itemClickListener != null) {
			itemClickListener.onItemClick(position,view);
		}
    };
	
	/**
	 * Runs only from setAdapter, so it uses the adapter passed there. Each call discards all
	 * existing children and builds new ones.
	 */
	private void refreshItems() {
		this.removeAllViews();

		for (int i = 0; i < adapter.getCount(); i++) {
			View view = adapter.getView(i, null, null);
			// Only the default position is marked selected; the other views keep whatever state
			// the adapter gives them.
			if (i == defaultSelectPosition) {
				view.setSelected(true);
			}
			final int position = i;
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
						notifyItemClick(position,view);
				}
			});
			addView(view);
		}
	}
    
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		refreshItems();
	}
	
	public void setCanNotSelectPosition(int canNotSelectPosition) {
		this.canNotSelectPosition = canNotSelectPosition;
	}

	/**
	 * The selected flag is applied while the views are built, so this must be called before
	 * setAdapter to take effect.
	 */
	public void setDefaultSelectPosition(int defaultSelectPosition) {
		this.defaultSelectPosition = defaultSelectPosition;
	}
	
	private GroupSelectListener itemClickListener;

	public void setOnItemClickListener(GroupSelectListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
}
