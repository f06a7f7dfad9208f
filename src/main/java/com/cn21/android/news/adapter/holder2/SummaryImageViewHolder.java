/*
 * Holds the views of a summary card with pictures: an expandable title, summary text, a picture
 * grid and a single large image, plus top and bottom rows. A tap on the card body reports the
 * adapter position to the item callback. A tap on the single image opens the full-screen gallery
 * on the article's first thumbnail. The URL comes from the Card that binding stored as the item
 * view's tag.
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
import com.cn21.android.news.model.ArticlePicEntity;
import com.cn21.android.news.model.Card;
import com.cn21.android.news.ui.home.GestureImageActivity;
import com.cn21.android.news.view.ExpandableTextView;
import com.cn21.android.news.view.HomeUpdateBottomView;
import com.cn21.android.news.view.HomeUpdateTopView;
import com.cn21.android.news.view.NoScrollGridView;

import java.util.ArrayList;

/**
 * 图文摘要
 */
public class SummaryImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, HomeUpdateTopView.OnUpdateListener {
	private Context context;
	private BaseCardAdapter.OnItemClickListener callback;

	public HomeUpdateTopView topView;
	public ExpandableTextView titleText;
	public TextView summaryText;
	public NoScrollGridView picGrid;
	public ImageView singleImage;
	public HomeUpdateBottomView bottomView;


	public SummaryImageViewHolder(Context context, View itemView, BaseCardAdapter.OnItemClickListener callback) {
		super(itemView);
		this.context = context;
		this.callback = callback;

		// 增加整体点击
		itemView.setOnClickListener(this);

		// 顶部展开更多
		topView = (HomeUpdateTopView) itemView.findViewById(R.id.top_layout_article_summary_image);
		topView.initViews();
		// Registers this holder for top-view updates. Its onUnsubscribed does nothing.
		topView.setOnHomeUpdateTopViewListener(this);

		// 底部操作行
		bottomView = (HomeUpdateBottomView) itemView.findViewById(R.id.bottom_layout_article_summary_image);
		bottomView.bindViews();

		// 标题
		titleText = (ExpandableTextView) itemView.findViewById(R.id.title_textView_article_summary_image);
		// 摘要
		summaryText = (TextView) itemView.findViewById(R.id.summary_textView_article_summary_image);
		// 图片列表
		picGrid = (NoScrollGridView) itemView.findViewById(R.id.thumbPicList_nineGridImageView_article_summary_image);
		// 单图
		singleImage = (ImageView) itemView.findViewById(R.id.single_imageView_article_summary_image);
		// The single image gets its own listener, so tapping it opens the gallery and does not
		// count as a card-body click.
		singleImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (v == itemView) {
			if (callback != null) {
				// Sends the current adapter position. This is -1 if the row is gone.
				callback.onItemClick(v, getAdapterPosition());
			}
		} else if (R.id.single_imageView_article_summary_image == id) {
			Card card = (Card) itemView.getTag();
			// Stops when the tag, its ArticleMarkList, the entity, the thumbnail list or its first
			// element is null.
			if (card == null || card.obj == null
					|| card.obj.entity == null
					|| card.obj.entity.articleThumbPicList == null
					|| card.obj.entity.articleThumbPicList.get(0) == null) {
				return;
			}
			// Only the first thumbnail is used. For a list of three thumbnails, the first one's
			// picUrl is shown and the other two are ignored.
			String picUrl = card.obj.entity.articleThumbPicList.get(0).picUrl;
			if (!TextUtils.isEmpty(picUrl)) {
				// Builds a one-item list whose original-picture URL is the thumbnail URL, and
				// opens the gallery at index 0, that single item.
				ArrayList<ArticlePicEntity> pics = new ArrayList<>();
				ArticlePicEntity data = new ArticlePicEntity();
				data.originalPicUrl = picUrl;
				pics.add(data);
				GestureImageActivity.launch(context, pics, 0);
			}
		}
	}

	@Override
	public void onUnsubscribed() {
	}
}
