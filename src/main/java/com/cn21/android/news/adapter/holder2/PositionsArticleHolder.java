/*
 * Holds an article row framed by a HomeUpdateTopView header and a HomeUpdateBottomView footer,
 * with a mark text and an article title. Taps on the row go to the adapter's OnItemClickListener.
 * A tap on the title reads the Card stored in the row's tag and opens the article detail screen
 * for that mark. The top and bottom views are set up once in the constructor.
 */
package com.cn21.android.news.adapter.holder2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter.OnItemClickListener;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.model.Card;
import com.cn21.android.news.ui.home.ArticleDetailActivity;
import com.cn21.android.news.view.HomeUpdateBottomView;
import com.cn21.android.news.view.HomeUpdateTopView;

public class PositionsArticleHolder extends RecyclerView.ViewHolder implements View.OnClickListener, HomeUpdateTopView.OnUpdateListener {

	private Context context;
	private OnItemClickListener listener;
	public HomeUpdateTopView topView;
	public HomeUpdateBottomView bottomView;
	public TextView markView;
	public TextView titleView;

	public PositionsArticleHolder(Context context, View itemView, OnItemClickListener listener) {
		super(itemView);
		this.context = context;
		this.listener = listener;
		itemView.setOnClickListener(this);
		topView = (HomeUpdateTopView) itemView.findViewById(R.id.top_layout_positions_article);
		topView.initViews();
		topView.setOnHomeUpdateTopViewListener(this);
		bottomView = (HomeUpdateBottomView) itemView.findViewById(R.id.bottom_layout_positions_article);
		bottomView.bindViews();
		markView = (TextView) itemView.findViewById(R.id.mark_textView_positions_article);
		titleView = (TextView)itemView.findViewById(R.id.article_title_textView_positions_article);
		// The null check lets layouts without this title view still work; in that case only row
		// taps are handled.
		if(titleView!=null){
			titleView.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (v == itemView) {
			if (listener != null) {
				listener.onItemClick(v, getAdapterPosition());
			}
		} else if(R.id.article_title_textView_positions_article==id){
			Card card = (Card) itemView.getTag();
			if(card!=null){
				ArticleMarkList data = card.obj;
				// The article opens only when the Card holds an ArticleMarkList whose entity id is
				// non-empty. Its markId and the source tag "marklist" are passed along.
				if(data!=null && !TextUtils.isEmpty(data.entity.id)){
					ArticleDetailActivity.startArticleFromSource(context, data.entity.id, data.markId, "marklist");
				}
			}
		}
	}

	@Override
	public void onUnsubscribed() {
		
	}

}
