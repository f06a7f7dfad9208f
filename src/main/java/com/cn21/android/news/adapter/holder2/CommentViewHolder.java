/*
 * Holds the views of a comment card with one article picture: expandable comment text, the
 * picture, the title, and top and bottom rows. A tap on the card body reports the adapter position
 * to the item callback. A tap on the article block reads the Card tagged on the item view and
 * opens the article's detail screen with its mark id.
 */
package com.cn21.android.news.adapter.holder2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
 * 评论1张图
 */
public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, HomeUpdateTopView.OnUpdateListener {
	private Context context;
	private BaseCardAdapter.OnItemClickListener callback;

	public HomeUpdateTopView topView;
	public ExpandableTextView commentText;// 评论文
	public ImageView pic;// 图
	public TextView titleText;// 资讯标题
	public HomeUpdateBottomView bottomView;

	public CommentViewHolder(Context context, View itemView, BaseCardAdapter.OnItemClickListener callback) {
		super(itemView);
		this.context = context;
		this.callback = callback;

		// 增加整体点击
		itemView.setOnClickListener(this);

		// 顶部展开更多
		topView = (HomeUpdateTopView) itemView.findViewById(R.id.top_layout_comment_article);
		topView.initViews();
		// The top view is prepared before this holder is attached as its listener. onUnsubscribed
		// has an empty body here.
		topView.setOnHomeUpdateTopViewListener(this);

		// 底部操作行
		bottomView = (HomeUpdateBottomView) itemView.findViewById(R.id.bottom_layout_comment_article);
		bottomView.bindViews();

		// 评论文
		commentText = (ExpandableTextView) itemView.findViewById(R.id.comment_textView_comment_article);
		// 图片
		pic = (ImageView) itemView.findViewById(R.id.article_pic_imageView_comment_article);
		// 资讯标题
		titleText = (TextView) itemView.findViewById(R.id.article_title_textView_comment_article);
		// The whole article block, which holds the picture and title, is the tap target for the
		// detail screen, not the title alone.
		View articleLayout = itemView.findViewById(R.id.article_layout_comment_article);
		if (articleLayout != null) {
			articleLayout.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Card-body taps are matched by identity. Article-block taps are matched by view id.
		if (v == itemView) {
			if (callback != null) {
				callback.onItemClick(v, getAdapterPosition());
			}
		} else if (R.id.article_layout_comment_article == id) {
			// The item view's tag must hold this row's Card, set at bind time. A null tag makes
			// the tap do nothing.
			Card card = (Card) itemView.getTag();
			if (card == null) {
				return;
			}
			ArticleMarkList data = card.obj;
			// Stops when the article id is empty, so the detail screen always gets a non-empty id.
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
