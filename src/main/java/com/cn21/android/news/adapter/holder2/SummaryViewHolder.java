/*
 * Holds the views of a text-only summary card: an expandable title, summary text, and top and
 * bottom rows. The only tap it handles is on the whole card. That tap goes to the adapter's item
 * callback with the holder's adapter position.
 */
package com.cn21.android.news.adapter.holder2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter;
import com.cn21.android.news.view.ExpandableTextView;
import com.cn21.android.news.view.HomeUpdateBottomView;
import com.cn21.android.news.view.HomeUpdateTopView;

/**
 * 摘要
 */
public class SummaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, HomeUpdateTopView.OnUpdateListener {
	private Context context;
	private BaseCardAdapter.OnItemClickListener callback;

	public HomeUpdateTopView topView;
	public ExpandableTextView titleText;
	public TextView summaryText;
	public HomeUpdateBottomView bottomView;

	public SummaryViewHolder(Context context, View itemView, BaseCardAdapter.OnItemClickListener callback) {
		super(itemView);
		this.context = context;
		this.callback = callback;

		// 增加整体点击
		itemView.setOnClickListener(this);

		// 顶部展开更多
		topView = (HomeUpdateTopView) itemView.findViewById(R.id.top_layout_article_summary);
		topView.initViews();
		// The top view is set up first, then given this holder as its listener. onUnsubscribed has
		// an empty body.
		topView.setOnHomeUpdateTopViewListener(this);

		// 底部操作行
		bottomView = (HomeUpdateBottomView) itemView.findViewById(R.id.bottom_layout_article_summary);
		bottomView.bindViews();

		// 标题
		titleText = (ExpandableTextView) itemView.findViewById(R.id.title_textView_article_summary);
		// 摘要
		summaryText = (TextView) itemView.findViewById(R.id.summary_textView_article_summary);
	}

	@Override
	public void onClick(View v) {
		// Only the item view has this listener, so this is the sole branch. A null callback makes
		// the tap a no-op.
		if (v == itemView) {
			if (callback != null) {
				callback.onItemClick(v, getAdapterPosition());
			}
		}
	}

	@Override
	public void onUnsubscribed() {
	}
}
