/*
 * Holds the views of a feed card with one article picture and a title, and routes taps on it. A
 * tap on the card body reports the adapter position to the item callback. A tap on the article
 * block reads the Card tagged on the item view and opens the article's detail screen, using the
 * source label "marklist".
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
import com.cn21.android.news.view.HomeUpdateBottomView;
import com.cn21.android.news.view.HomeUpdateTopView;

/**
 * 资讯1张图列表
 */
public class ArticleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, HomeUpdateTopView.OnUpdateListener {
	private Context context;
	private BaseCardAdapter.OnItemClickListener callback;

	public HomeUpdateTopView topView;
	public ImageView picImage;
	public TextView titleText;
	public HomeUpdateBottomView bottomView;

	public ArticleViewHolder(Context context, View itemView, BaseCardAdapter.OnItemClickListener callback) {
		super(itemView);
		this.context = context;
		this.callback = callback;

		// 增加整体点击
		itemView.setOnClickListener(this);

		// 顶部展开更多
		topView = (HomeUpdateTopView) itemView.findViewById(R.id.top_layout_article);
		topView.initViews();
		topView.setOnHomeUpdateTopViewListener(this);

		// 底部操作行
		bottomView = (HomeUpdateBottomView) itemView.findViewById(R.id.bottom_layout_article);
		bottomView.bindViews();

		// 资讯图
		picImage = (ImageView) itemView.findViewById(R.id.article_pic_imageView_article);
		// 资讯标题
		titleText = (TextView) itemView.findViewById(R.id.article_title_textView_article);
		// The whole article block, not just the title, opens the detail screen. Its own listener
		// keeps that tap from also counting as a card click.
		View articleLayout = itemView.findViewById(R.id.article_layout_article);
		if (articleLayout != null) {
			articleLayout.setOnClickListener(this);
		}
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (v == itemView) {
			if (callback != null) {
				// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an update is
				// pending, and it is passed on unchanged.
				callback.onItemClick(v, getAdapterPosition());
			}
		} else if (R.id.article_layout_article == id) {
			// Needs the adapter to have tagged the item view with this row's Card. A null tag ends
			// the click quietly.
			Card card = (Card) itemView.getTag();
			if (card == null) {
				return;
			}
			ArticleMarkList data = card.obj;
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
