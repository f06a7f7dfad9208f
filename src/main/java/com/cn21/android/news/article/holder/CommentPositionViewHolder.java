/*
 * Holds the views of a list row that pairs a comment and a mark text with the article title, and
 * handles its clicks. Row clicks are passed to the adapter listener with the adapter position.
 * Title clicks read the ArticleMarkList from the row tag and open the article detail screen with
 * source "marklist".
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
import com.cn21.android.news.view.ExpandableTextView;
import com.cn21.android.news.view.ListItemBottomView;

public class CommentPositionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	public ListItemBottomView bottomLayout;
	public ExpandableTextView commentTextView;
	public TextView markTextView;
	public TextView titleTextView;

	private OnItemClickListener listener;
	private Context context;

	public CommentPositionViewHolder(Context context, View view, OnItemClickListener l) {
		super(view);
		this.context = context;
		this.listener = l;
		// The row itself is a click target, and onClick matches it by identity with itemView.
		view.setOnClickListener(this);

		bottomLayout = (ListItemBottomView) view.findViewById(R.id.bottom_layout_list_comment_positions_article);
		bottomLayout.findViews();
		commentTextView = (ExpandableTextView) view.findViewById(R.id.comment_textView_list_comment_positions_article);
		markTextView = (TextView) view.findViewById(R.id.mark_textView_list_comment_positions_article);
		titleTextView = (TextView) view.findViewById(R.id.article_title_textView_list_comment_positions_article);
		// If the layout has no title view, only whole-row clicks are ever reported.
		if (titleTextView != null) {
			titleTextView.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {

		int vId = v.getId();

		if (v == itemView) {
			if (listener != null) {
				listener.onItemClick(v, getAdapterPosition());
			}
		}else if (R.id.article_title_textView_list_comment_positions_article == vId) {
			// The tag is the bound ArticleMarkList. If it is absent or its article id is empty,
			// the title click does nothing.
			ArticleMarkList item = (ArticleMarkList) itemView.getTag();
			if (item == null) {
				return;
			}

			if (TextUtils.isEmpty(item.entity.id)) {
				return;
			}

			// The article id, the mark id and the fixed source label are passed together to the
			// detail screen.
			ArticleDetailActivity.startArticleFromSource(context, item.entity.id, item.markId, "marklist");
		}
	}
}
