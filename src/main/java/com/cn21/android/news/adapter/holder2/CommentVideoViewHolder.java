/*
 * Holds the views of a comment card on a video article: expandable comment text, the video cover,
 * the title, and top and bottom rows. Three taps are handled. The card body reports the adapter
 * position to the item callback. The play icon starts the video screen with the article's fields
 * and source "index". The title starts the detail screen with source "marklist". The two screens
 * read the same Card from the item view's tag.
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
import com.cn21.android.news.model.ArticleMark;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.model.Card;
import com.cn21.android.news.ui.home.ArticleDetailActivity;
import com.cn21.android.news.ui.video.ArticleVideoActivity;
import com.cn21.android.news.view.ExpandableTextView;
import com.cn21.android.news.view.HomeUpdateBottomView;
import com.cn21.android.news.view.HomeUpdateTopView;

/**
 * 评论视频
 */
public class CommentVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, HomeUpdateTopView.OnUpdateListener {
	private Context context;
	private BaseCardAdapter.OnItemClickListener callback;

	public HomeUpdateTopView topView;
	public ExpandableTextView commentText;// 评论文
	public ImageView videoPic;// 视频封面图
	public TextView titleText;// 资讯标题
	public HomeUpdateBottomView bottomView;


	public CommentVideoViewHolder(Context context, View itemView, BaseCardAdapter.OnItemClickListener callback) {
		super(itemView);
		this.context = context;
		this.callback = callback;

		// 增加整体点击
		itemView.setOnClickListener(this);

		// 顶部展开更多
		topView = (HomeUpdateTopView) itemView.findViewById(R.id.top_layout_comment_article_video);
		topView.initViews();
		topView.setOnHomeUpdateTopViewListener(this);

		// 底部操作行
		bottomView = (HomeUpdateBottomView) itemView.findViewById(R.id.bottom_layout_comment_article_video);
		bottomView.bindViews();

		// 评论文
		commentText = (ExpandableTextView) itemView.findViewById(R.id.comment_textView_comment_article_video);
		// 视频封面图
		videoPic = (ImageView) itemView.findViewById(R.id.video_pic_imageView_comment_article_video);
		// 资讯标题
		titleText = (TextView) itemView.findViewById(R.id.article_title_textView_comment_article_video);
		if (titleText != null) {
			titleText.setOnClickListener(this);
		}
		// The play icon shares onClick with the title and card body. onClick separates them by
		// view id.
		itemView.findViewById(R.id.play_imageView_comment_article_video).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (v == itemView) {
			if (callback != null) {
				// Forwards the position unchanged, including -1 if the row is being removed.
				callback.onItemClick(v, getAdapterPosition());
			}
		} else if (R.id.play_imageView_comment_article_video == id) {
			Card card = (Card) itemView.getTag();
			// Any missing link from the tag down to the article entity ends the click, so no video
			// screen opens without data.
			if (card == null || card.obj == null || card.obj.entity == null) {
				return;
			}
			ArticleMark data = card.obj.entity;
			// Passes the article's id, content URL, original URL, title, video URL and source name
			// in that order.
			ArticleVideoActivity.start(context, data.id, data.contentUrl, data.originalUrl, data.title, data.videoUrl, data.sourceName, "index");

		} else if (R.id.article_title_textView_comment_article_video == id) {
			Card card = (Card) itemView.getTag();
			if (card == null) {
				return;
			}
			ArticleMarkList data = card.obj;
			// This path also checks the entity for null before reading its id.
			if (data == null || data.entity == null || TextUtils.isEmpty(data.entity.id)) {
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
