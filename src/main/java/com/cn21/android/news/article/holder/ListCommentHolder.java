/*
 * Holds a comment row: an ExpandableTextView with the comment, an article block with a picture and
 * a title, and a ListItemBottomView footer. Taps on the row go to the adapter's
 * OnItemClickListener. Taps on the article block open that article's detail screen, using the
 * ArticleMarkList stored as the itemView tag.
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

public class ListCommentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	private Context context;
	private OnItemClickListener listener;

	public ExpandableTextView commentView;
	public ImageView picture;
	public TextView titleView;
	public ListItemBottomView bottomView;

	public ListCommentHolder(Context context, View itemView, OnItemClickListener listener) {
		super(itemView);
		this.context = context;
		this.listener = listener;
		itemView.setOnClickListener(this);
		bottomView = (ListItemBottomView) itemView.findViewById(R.id.bottom_layout_list_comment_article);
		bottomView.findViews();
		commentView = (ExpandableTextView) itemView.findViewById(R.id.comment_textView_list_comment_article);
		picture = (ImageView) itemView.findViewById(R.id.article_pic_imageView_list_comment_article);
		titleView = (TextView) itemView.findViewById(R.id.article_title_textView_list_comment_article);
		// The article block is looked up as a plain View and made clickable only when present. The
		// rest of the row keeps reporting item clicks.
		View layout = itemView.findViewById(R.id.article_layout_list_comment_article);
		if(layout!=null){
			layout.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (v == itemView) {
			if (listener != null) {
				listener.onItemClick(itemView, getAdapterPosition());
			}
		}else if(R.id.article_layout_list_comment_article == id){
			ArticleMarkList articleMarkList = (ArticleMarkList) itemView.getTag();
			// Opens the article, with its markId and the source tag "marklist", only for a
			// non-null tag whose entity id is non-empty.
			if(articleMarkList!=null && !TextUtils.isEmpty(articleMarkList.entity.id)){
				ArticleDetailActivity.startArticleFromSource(context, articleMarkList.entity.id, articleMarkList.markId, "marklist");
			}
		}
	}
}
