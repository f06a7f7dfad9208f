/*
 * Holds a summary row with an expandable title, a summary text and a ListItemBottomView footer,
 * and reports taps on the whole row to the adapter's OnItemClickListener with the adapter
 * position. Only itemView is registered for clicks, so no inner view opens anything by itself.
 */
package com.cn21.android.news.article.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter.OnItemClickListener;
import com.cn21.android.news.view.ExpandableTextView;
import com.cn21.android.news.view.ListItemBottomView;

public class ListSummaryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	private Context context;
	private OnItemClickListener listener;

	public ExpandableTextView titleView;
	public ListItemBottomView bottomView;
	public TextView summaryView;

	public ListSummaryHolder(Context context, View itemView, OnItemClickListener listener) {
		super(itemView);
		this.context = context;
		this.listener = listener;
		itemView.setOnClickListener(this);
		bottomView = (ListItemBottomView) itemView.findViewById(R.id.bottom_layout_list_article_summary);
		// The footer's findViews is called once at creation, before the binding code fills it.
		bottomView.findViews();
		titleView = (ExpandableTextView) itemView.findViewById(R.id.title_textView_list_article_summary);
		summaryView = (TextView) itemView.findViewById(R.id.summary_textView_list_article_summary);
	}

	@Override
	public void onClick(View v) {
		if (v == itemView) {
			if (listener != null) {
				listener.onItemClick(v, getAdapterPosition());
			}
		}
	}
}
