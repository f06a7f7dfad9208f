/*
 * Builds a vertical list inside a LinearLayout from a BaseAdapter without recycling views.
 * setAdapter stores the adapter and calls bindViews, which rebuilds every child. Each item is
 * followed by a divider line, and each item's click is forwarded to the ItemClickListener with its
 * position.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.DisplayUtils;
import com.cn21.android.news.utils.LogUtils;

public class DiscoverLinearLayout extends LinearLayout {
	private BaseAdapter adapter;
	private int dividerHeight;
	ItemClickListener itemClickListener;
	private Context context;

	public DiscoverLinearLayout(Context context) {
		this(context, null);
	}

	public DiscoverLinearLayout(Context context, AttributeSet atts) {
		this(context, atts, 0);
	}

	public DiscoverLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		dividerHeight = DisplayUtils.dip2px(context, 1f);
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Returns without change when no adapter is set. Otherwise it clears all children and adds
	 * each item followed by its divider, so 3 items give 6 children, the last one a divider.
	 */
	public void bindViews() {
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
        LogUtils.debug("devlog","bindView  count --->"+count);
		this.removeAllViews();
		for (int i = 0; i < count; i++) {
			// Null convertView and parent make the adapter build a fresh view for every position
			// on every rebind.
			View view = adapter.getView(i, null, null);
			// This final copy lets each click listener report its own item's position rather than
			// the loop counter.
			final int position = i;
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					itemClickListener.onItemClick(view, position);
				}
			});

			addView(view);
			DividerLineView dividerLineView = new DividerLineView(context);
			dividerLineView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,DividerLineView.getLineHeight(context)));
			dividerLineView.setBackgroundColor(getResources().getColor(R.color.divider_line));
			addView(dividerLineView);
		}
	}

	/**
	 * No data observer is registered, so later adapter changes show only after another bindViews
	 * or setAdapter call.
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		bindViews();
	}

}
