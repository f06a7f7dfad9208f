/*
 * Holds an article row with three pictures, a title and a ListItemBottomView footer. Taps on the
 * row go to the adapter's OnItemClickListener. A tap on the title reads the ArticleMarkList stored
 * as the itemView tag and opens the article detail screen with the entity id, the markId and the
 * source tag "marklist".
 */
package com.cn21.android.news.article.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter.OnItemClickListener;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.ui.home.ArticleDetailActivity;
import com.cn21.android.news.view.ListItemBottomView;

public class ListArticleImagesHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	private Context context;
	private OnItemClickListener listener;

	public ImageView firstPicture;
	public ImageView secondPicture;
	public ImageView thirdPicture;
	public TextView titleView;
	public ListItemBottomView bottomView;

	public ListArticleImagesHolder(Context context, View itemView, OnItemClickListener listener) {
		super(itemView);
		this.context = context;
		this.listener = listener;
		itemView.setOnClickListener(this);
		bottomView = (ListItemBottomView) itemView.findViewById(R.id.bottom_layout_list_article_images);
		bottomView.findViews();
		firstPicture = (ImageView) itemView.findViewById(R.id.article_pic1_imageView_list_article_images);
		secondPicture = (ImageView) itemView.findViewById(R.id.article_pic2_imageView_list_article_images);
		thirdPicture = (ImageView) itemView.findViewById(R.id.article_pic3_imageView_list_article_images);
		titleView = (TextView) itemView.findViewById(R.id.article_title_textView_list_article_images);
		// The title is made clickable only when the layout contains it. As a clickable child it
		// takes its own taps, so they open the article instead of reporting a row click.
		if(titleView!=null){
			titleView.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (v == itemView) {
			if (listener != null) {
				listener.onItemClick(itemView, getAdapterPosition());
			}
		}else if(R.id.article_title_textView_list_article_images==id){
			ArticleMarkList articleMarkList = (ArticleMarkList) itemView.getTag();
			// A null tag or an empty entity id leaves the tap with no effect.
			if(articleMarkList!=null&&!TextUtils.isEmpty(articleMarkList.entity.id)){
				ArticleDetailActivity.startArticleFromSource(context, articleMarkList.entity.id, articleMarkList.markId, "marklist");
			}
		}
	}
}
