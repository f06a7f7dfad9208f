/*
 * Holds a video article row with a cover picture, a title, a play button and a ListItemBottomView
 * footer. The row, the title and the play button all use this holder as their click listener, and
 * onClick tells them apart. The row notifies the adapter's OnItemClickListener. The play button
 * starts ArticleVideoActivity from the ArticleMarkList stored as the itemView tag. The title opens
 * the article detail screen.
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
import com.cn21.android.news.view.ListItemBottomView;

public class ListVideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	private Context context;
	private OnItemClickListener listener;

	public ImageView videoPicture;
	public TextView titleView;
	public ListItemBottomView bottomView;

	public ListVideoHolder(Context context, View itemView, OnItemClickListener listener) {
		super(itemView);
		this.context = context;
		this.listener = listener;
		itemView.setOnClickListener(this);
		bottomView = (ListItemBottomView) itemView.findViewById(R.id.bottom_layout_list_article_video);
		bottomView.findViews();
		videoPicture = (ImageView) itemView.findViewById(R.id.video_pic_imageView_list_article_video);
		titleView = (TextView) itemView
				.findViewById(R.id.article_title_textView_list_article_video);
		if(titleView!=null){
			titleView.setOnClickListener(this);
		}
		// The play button is looked up without a null check, so every layout used with this holder
		// must contain it.
		itemView.findViewById(R.id.play_imageView_list_article_video).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (v == itemView) {
			if (listener != null) {
				listener.onItemClick(v, getAdapterPosition());
			}
		} else if(R.id.play_imageView_list_article_video==id){
			ArticleMarkList articleMarkList = (ArticleMarkList) itemView.getTag();
			if(articleMarkList!=null&&articleMarkList.entity!=null){
				String articleId = null;
				String contentUrl = null;
				String originalUrl = null;
				String title = null;
				String videoUrl = null;
				String source = null;
				// All values come from the tag's entity. They are passed in the order articleId,
				// contentUrl, originalUrl, title, videoUrl, sourceName, followed by the source tag
				// "index".
				ArticleMark data = articleMarkList.entity;
				articleId = data.id;
				contentUrl = data.contentUrl;
				originalUrl = data.originalUrl;
				title = data.title;
				videoUrl = data.videoUrl;
				source = data.sourceName;
				// An empty or null video URL shows a short toast instead of opening the player.
				if(TextUtils.isEmpty(videoUrl)){
					Toast.makeText(context, "视频链接为空", Toast.LENGTH_SHORT).show();
				}else{
					ArticleVideoActivity.start(context, articleId, contentUrl, originalUrl, title, videoUrl, source, "index");
				}
			}
		}else if(R.id.article_title_textView_list_article_video==id){
			ArticleMarkList articleMarkList = (ArticleMarkList) itemView.getTag();
			// Opens the article with its markId and the source tag "marklist" when the entity id
			// is non-empty.
			if(articleMarkList!=null&&!TextUtils.isEmpty(articleMarkList.entity.id)){
				ArticleDetailActivity.startArticleFromSource(context, articleMarkList.entity.id, articleMarkList.markId, "marklist");
			}
		}
	}
}
