/*
 * Holds the views of a comment card that also shows the points the user marked, with expandable
 * comment text and the article title. A tap on the card body goes to the item callback with the
 * adapter position. A tap on the title reads the Card tagged on the item view and opens the
 * article's detail screen, passing the article id and mark id.
 */
package com.cn21.android.news.adapter.holder2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.model.Card;
import com.cn21.android.news.ui.home.ArticleDetailActivity;
import com.cn21.android.news.view.ExpandableTextView;
import com.cn21.android.news.view.HomeUpdateBottomView;
import com.cn21.android.news.view.HomeUpdateTopView;

/**
 * 评论标注行
 */
public class CommentPositionsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, HomeUpdateTopView.OnUpdateListener {
	private Context context;
	private BaseCardAdapter.OnItemClickListener callback;

	public HomeUpdateTopView topView;
	public ExpandableTextView commentText;//评论文
	public TextView markText;//我标注的点
	public TextView titleText;// 资讯标题
	public HomeUpdateBottomView bottomView;


	public CommentPositionsViewHolder(Context context, View itemView, BaseCardAdapter.OnItemClickListener callback) {
		super(itemView);
		this.context = context;
		this.callback = callback;

		// 增加整体点击
		itemView.setOnClickListener(this);

		// 顶部展开更多
		topView = (HomeUpdateTopView) itemView.findViewById(R.id.top_layout_comment_positions_article);
		topView.initViews();
		// This holder is the top view's update listener. Its onUnsubscribed callback does nothing.
		topView.setOnHomeUpdateTopViewListener(this);

		// 底部操作行
		bottomView = (HomeUpdateBottomView) itemView.findViewById(R.id.bottom_layout_comment_positions_article);
		bottomView.bindViews();

		// 评论文
		commentText = (ExpandableTextView) itemView.findViewById(R.id.comment_textView_comment_positions_article);
		// 我标注的点
		markText = (TextView) itemView.findViewById(R.id.mark_textView_comment_positions_article);
		// 资讯标题
		titleText = (TextView) itemView.findViewById(R.id.article_title_textView_comment_positions_article);
		// The title's own listener means a tap there runs the detail-screen branch rather than the
		// card-body callback.
		if (titleText != null) {
			titleText.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (v == itemView) {
			if (callback != null) {
				// A null callback makes card-body taps do nothing. The position can be -1 while
				// the adapter is updating.
				callback.onItemClick(v, getAdapterPosition());
			}
		} else if (R.id.article_title_textView_comment_positions_article == id) {
			// Relies on binding having put this row's Card into the item view's tag. A null tag
			// ends the click.
			Card card = (Card) itemView.getTag();
			if (card == null) {
				return;
			}
			ArticleMarkList data = card.obj;
			// An empty article id stops the click before any screen starts.
			if (data == null || TextUtils.isEmpty(data.entity.id)) {
				return;
			}
			// 进入资讯详情
			ArticleDetailActivity.startArticleFromSource(context, data.entity.id, data.markId, "marklist");
		}
	}

	@Override
	public void onUnsubscribed() {
	}
}
