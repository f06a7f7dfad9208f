/*
 * Holds a summary row with an expandable title, a summary text, a picture grid, a single image and
 * a ListItemBottomView footer. Taps on the row go to the adapter's OnItemClickListener. A tap on
 * the single image takes the first thumbnail of the ArticleMarkList stored as the itemView tag,
 * wraps its URL in a one-item list and opens it in GestureImageActivity at index 0. The grid's
 * clicks are not handled in this holder.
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
import com.cn21.android.news.model.ArticlePicEntity;
import com.cn21.android.news.model.ArticleThumbPic;
import com.cn21.android.news.ui.home.GestureImageActivity;
import com.cn21.android.news.view.ExpandableTextView;
import com.cn21.android.news.view.ListItemBottomView;
import com.cn21.android.news.view.NoScrollGridView;

import java.util.ArrayList;

public class ListSummaryImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	private Context context;
	private OnItemClickListener listener;

	public ExpandableTextView titleView;
	public TextView summaryView;
	public ListItemBottomView bottomView;
	public NoScrollGridView picGrid;
	public ImageView singleImage;

	public ListSummaryImageHolder(Context context, View itemView, OnItemClickListener listener) {
		super(itemView);
		this.context = context;
		this.listener = listener;
		itemView.setOnClickListener(this);
		bottomView = (ListItemBottomView) itemView.findViewById(R.id.bottom_layout_list_article_summary_image);
		bottomView.findViews();
		titleView = (ExpandableTextView) itemView
				.findViewById(R.id.title_textView_list_article_summary_image);
		summaryView = (TextView) itemView
				.findViewById(R.id.summary_textView_list_article_summary_image);
		picGrid = (NoScrollGridView) itemView
				.findViewById(R.id.thumbPicList_nineGridImageView_list_article_summary_image);
		singleImage = (ImageView) itemView
				.findViewById(R.id.single_imageView_list_article_summary_image);
		// The single image is looked up and registered without a null check, so the layout must
		// contain it.
		singleImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (v == itemView) {
			if (listener != null) {
				listener.onItemClick(v, getAdapterPosition());
			}
		} else if(R.id.single_imageView_list_article_summary_image==id){
			ArticleMarkList articleMarkList = (ArticleMarkList) itemView.getTag();
			// Each level is checked for null. The thumbnail list must also hold at least one item,
			// because get(0) is read directly.
			if(articleMarkList!=null&&articleMarkList.entity!=null && articleMarkList.entity.articleThumbPicList!=null){
				ArticleThumbPic articlePicEntity = articleMarkList.entity.articleThumbPicList.get(0);
				if(articlePicEntity!=null){
					String url = articlePicEntity.picUrl;
					if(!TextUtils.isEmpty(url)){
						// open the single thumbnail in the image viewer
						ArrayList<ArticlePicEntity> pictures = new ArrayList<ArticlePicEntity>();
						// Example: a first thumbnail with picUrl U gives a list of one
						// ArticlePicEntity whose originalPicUrl is U, opened at position 0.
						ArticlePicEntity entity = new ArticlePicEntity();
						entity.originalPicUrl =url;
						pictures.add(entity);
						GestureImageActivity.launch(context, pictures, 0);
					}
				}
			} 
		}
	}
}
