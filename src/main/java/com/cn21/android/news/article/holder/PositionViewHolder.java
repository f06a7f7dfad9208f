/*
 * Holds the views of a list row showing only a mark text and an article title, with no comment
 * body. The row and the title both send clicks to onClick. A row click is forwarded to the adapter
 * listener with its position, and a title click opens the tagged article's detail screen.
 */
package com.cn21.android.news.article.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter.OnItemClickListener;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.ui.home.ArticleDetailActivity;
import com.cn21.android.news.view.ListItemBottomView;

public class PositionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	public ListItemBottomView bottomLayout;
	public TextView markTextView;
	public TextView titleTextView;

	private OnItemClickListener listener;
	private Context context;

	public PositionViewHolder(Context context, View view, OnItemClickListener l) {
		super(view);
		this.context = context;
		this.listener = l;
		// This registration lets onClick treat v == itemView as a row click, ahead of the title-id
		// check.
		view.setOnClickListener(this);

		bottomLayout = (ListItemBottomView) view.findViewById(R.id.bottom_layout_list_positions_article);
		bottomLayout.findViews();

		markTextView = (TextView) view.findViewById(R.id.mark_textView_list_positions_article);
		titleTextView = (TextView) view.findViewById(R.id.article_title_textView_list_positions_article);
		if (titleTextView != null) {
			titleTextView.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (v == itemView) {
			if (listener != null) {
				// The position may be -1 (RecyclerView.NO_POSITION) while the row is detached from
				// the adapter.
				listener.onItemClick(v, getAdapterPosition());
			}
		}
		else if (R.id.article_title_textView_list_positions_article == vId) {
			// The row tag must hold an ArticleMarkList. A null tag or an empty entity id stops the
			// click before any screen is started.
			ArticleMarkList item = (ArticleMarkList) itemView.getTag();
			if (item == null) {
				return;
			}

			if (TextUtils.isEmpty(item.entity.id)) {
				return;
			}

			ArticleDetailActivity.startArticleFromSource(context, item.entity.id, item.markId, "marklist");
		}
	}
}
