/*
 * Holds the views of one list row that shows a comment with up to three article pictures, and
 * routes that row's clicks. The constructor looks up the child views and registers itself as click
 * listener on the whole row and on the title, so onClick can tell the two apart by the view passed
 * in. A row click goes to the adapter's listener with the row position. A title click opens the
 * article named by the ArticleMarkList stored in the row's tag.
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
import com.cn21.android.news.view.ExpandableTextView;
import com.cn21.android.news.view.ListItemBottomView;

public class CommentImagesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	public ListItemBottomView bottomLayout;
	public ExpandableTextView commentTextView;
	public ImageView picImage1;
	public ImageView picImage2;
	public ImageView picImage3;
	public TextView titleTextView;

	private OnItemClickListener listener;
	private Context context;

	public CommentImagesViewHolder(Context context, View view, OnItemClickListener l) {
		super(view);
		this.context = context;
		this.listener = l;
		// onClick recognises row clicks by v == itemView, so this registration is what separates
		// them from title clicks.
		view.setOnClickListener(this);

		bottomLayout = (ListItemBottomView) view.findViewById(R.id.bottom_layout_list_comment_article_images);
		bottomLayout.findViews();

		commentTextView = (ExpandableTextView) view.findViewById(R.id.comment_textView_list_comment_article_images);

		picImage1 = (ImageView) view.findViewById(R.id.article_pic1_imageView_list_comment_article_images);
		picImage2 = (ImageView) view.findViewById(R.id.article_pic2_imageView_list_comment_article_images);
		picImage3 = (ImageView) view.findViewById(R.id.article_pic3_imageView_list_comment_article_images);

		titleTextView = (TextView) view.findViewById(R.id.article_title_textView_list_comment_article_images);
		if (titleTextView != null) {
			titleTextView.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();

		if (v == itemView) {
			if (listener != null) {
				// getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
				// removed or rebound, so the listener may receive -1.
				listener.onItemClick(v, getAdapterPosition());
			}
		}

		else if (R.id.article_title_textView_list_comment_article_images == vId) {
			// Whoever binds this row must store an ArticleMarkList in itemView's tag. A tag of
			// another type makes this cast throw, and a missing tag ends the click with no effect.
			ArticleMarkList item = (ArticleMarkList) itemView.getTag();
			if (item == null) {
				return;
			}

			if (TextUtils.isEmpty(item.entity.id)) {
				return;
			}

			ArticleDetailActivity.startArticleFromSource(context, item.entity.id, item.markId, "marklist");
		}
	}
}
