/*
 * Holds the views of a list row showing a commented video article, and handles three kinds of
 * click. A click on the whole row goes to the adapter listener. A click on the play icon starts
 * the video screen from the fields of the tagged ArticleMarkList's entity. A click on the title
 * opens the article detail screen.
 */
package com.cn21.android.news.article.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter.OnItemClickListener;
import com.cn21.android.news.model.ArticleMark;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.ui.home.ArticleDetailActivity;
import com.cn21.android.news.ui.video.ArticleVideoActivity;
import com.cn21.android.news.view.ExpandableTextView;
import com.cn21.android.news.view.ListItemBottomView;

public class VideoViewHolder  extends RecyclerView.ViewHolder implements View.OnClickListener{
	public ListItemBottomView bottomLayout;

	public ExpandableTextView commentTextView;
	public ImageView videoPic;
	public TextView titleTextView;

	private OnItemClickListener listener;
	private Context context;

	public VideoViewHolder(Context context, View view, OnItemClickListener l) {
		super(view);
		this.context = context;
		this.listener = l;
		view.setOnClickListener(this);

		bottomLayout = (ListItemBottomView) view.findViewById(R.id.bottom_layout_list_comment_article_video);
		bottomLayout.findViews();

		commentTextView = (ExpandableTextView) view.findViewById(R.id.comment_textView_list_comment_article_video);
		videoPic = (ImageView) view.findViewById(R.id.video_pic_imageView_list_comment_article_video);
		titleTextView = (TextView) view.findViewById(R.id.article_title_textView_list_comment_article_video);
		if (titleTextView != null) {
			titleTextView.setOnClickListener(this);
		}
		// The play icon is looked up without a null check, so every layout used with this holder
		// must contain that id or construction throws.
		view.findViewById(R.id.play_imageView_list_comment_article_video).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		int vId = v.getId();

		if (v == itemView) {
			if (listener != null) {
				listener.onItemClick(v, getAdapterPosition());
			}
		}

		else if (R.id.play_imageView_list_comment_article_video == vId) {
			ArticleMarkList item = (ArticleMarkList) itemView.getTag();
			if (item == null) {
				return;
			}

			// With a null entity the play click does nothing. Otherwise six entity fields are
			// copied into locals and handed on unchanged.
			if (item.entity != null) {
				ArticleMark article = item.entity;
				String articleId = article.id;
				String shareUrl = article.contentUrl;
				String articleUrl = article.originalUrl;
				String title = article.title;
				String videoUrl = article.videoUrl;
				String authorName = article.sourceName;
				// An empty or null video URL shows a short toast instead of starting the player.
				if (TextUtils.isEmpty(videoUrl)) {
					Toast.makeText(context,  "视频链接为空", Toast.LENGTH_SHORT).show();
				} else {
					// This path tags the launch with source "index", while the title path uses
					// "marklist".
					ArticleVideoActivity.start(context, articleId, shareUrl, articleUrl, title, videoUrl, authorName, "index");
				}
			}
		} else if (R.id.article_title_textView_list_comment_article_video == vId) {
			ArticleMarkList item = (ArticleMarkList) itemView.getTag();
			if (item == null) {
				return;
			}

			// Unlike the play path, this path folds the null-entity check and the empty-id check
			// into one early return.
			if (item.entity == null || TextUtils.isEmpty(item.entity.id)) {
				return;
			}

			ArticleDetailActivity.startArticleFromSource(context, item.entity.id, item.markId, "marklist");
		}
	}
}
