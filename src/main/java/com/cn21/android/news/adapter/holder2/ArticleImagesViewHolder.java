/*
 * Holds the views of a feed card that shows an article title over three pictures, and routes taps
 * on it. A tap on the card body goes to the adapter's item callback with this holder's adapter
 * position. A tap on the title reads the Card that binding stored as the item view's tag, then
 * opens that article's detail screen with its mark id.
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
 * 资讯3张图列表
 */
public class ArticleImagesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, HomeUpdateTopView.OnUpdateListener {
	private Context context;
	/**
	 * May be null, in which case taps on the card body do nothing.
	 */
	private BaseCardAdapter.OnItemClickListener callback;

	public HomeUpdateTopView topView;
	public ImageView pic1Image;// 图1
	public ImageView pic2Image;// 图2
	public ImageView pic3Image;// 图3
	public TextView titleText;// 资讯标题
	public HomeUpdateBottomView bottomView;


	public ArticleImagesViewHolder(Context context, View itemView, BaseCardAdapter.OnItemClickListener callback) {
		super(itemView);
		this.context = context;
		this.callback = callback;

		// 增加整体点击
		itemView.setOnClickListener(this);

		// 顶部展开更多
		topView = (HomeUpdateTopView) itemView.findViewById(R.id.top_layout_article_images);
		topView.initViews();
		// Registers this holder for top-view updates. Its onUnsubscribed callback has an empty
		// body, so an unsubscribe changes nothing here.
		topView.setOnHomeUpdateTopViewListener(this);

		// 底部操作行
		bottomView = (HomeUpdateBottomView) itemView.findViewById(R.id.bottom_layout_article_images);
		bottomView.bindViews();

		// 资讯图
		pic1Image = (ImageView) itemView.findViewById(R.id.article_pic1_imageView_article_images);
		pic2Image = (ImageView) itemView.findViewById(R.id.article_pic2_imageView_article_images);
		pic3Image = (ImageView) itemView.findViewById(R.id.article_pic3_imageView_article_images);
		// 资讯标题
		titleText = (TextView) itemView.findViewById(R.id.article_title_textView_article_images);
		// The title gets its own listener, so a tap on it runs the title branch of onClick instead
		// of the whole-card branch.
		if (titleText != null) {
			titleText.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The item view is matched by identity. The title is matched by view id.
		if (v == itemView) {
			if (callback != null) {
				callback.onItemClick(v, getAdapterPosition());
			}
		} else if (R.id.article_title_textView_article_images == id) {
			// The tag must be a Card or null, set during binding. Any other object makes this cast
			// throw.
			Card card = (Card) itemView.getTag();
			if (card == null) {
				return;
			}
			ArticleMarkList data = card.obj;
			// A card without an article id is dropped, so the detail screen is never started with
			// an empty id.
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
