/*
 * Holds the views of one feed card that shows an article with a single picture between a top strip
 * and a bottom strip, and routes taps on that card. The constructor looks up the child views,
 * initialises both strips, and registers the holder as the click listener for the whole card and
 * for the article block. A tap on the card goes to the adapter's listener together with the
 * holder's current adapter position. A tap on the article block opens the article detail screen,
 * using the ArticleMarkList stored as the card's tag.
 */
package com.cn21.android.news.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.ui.home.ArticleDetailActivity;
import com.cn21.android.news.view.CircleItemBottomView;
import com.cn21.android.news.view.CircleItemTopView;

public class CircleArticleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * May be null; onClick checks it before forwarding card taps, so a null listener makes card
     * taps do nothing.
     */
    private BaseCardAdapter.OnItemClickListener listener;
    private Context context;

    public CircleItemTopView topView;
    public CircleItemBottomView bottomView;
    public ImageView picView;
    public TextView titleView;

    public CircleArticleHolder(Context context, View itemView, BaseCardAdapter.OnItemClickListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        itemView.setOnClickListener(this);

        topView = (CircleItemTopView) itemView.findViewById(R.id.top_layout_circle_article);
        // Each strip is initialised once, when the holder is created, rather than on every bind.
        topView.initViews();
        bottomView = (CircleItemBottomView) itemView.findViewById(R.id.bottom_layout_circle_article);
        bottomView.initViews();
        picView = (ImageView) itemView.findViewById(R.id.article_pic_imageView_circle_article);
        titleView = (TextView) itemView.findViewById(R.id.article_title_textView_circle_article);
        View articleView = itemView.findViewById(R.id.article_layout_circle_article);
        // The null check lets a layout without this block still work; then only taps on the whole
        // card are handled.
        if (articleView != null) {
            articleView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // A child view with its own click listener takes its own taps, so this branch only sees
        // taps on the card outside the article block.
        if (v == itemView) {
            if (listener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while an adapter
                // change is still pending, and that value is passed on unchanged.
                listener.onItemClick(v, getAdapterPosition());
            }
        } else if (R.id.article_layout_circle_article == viewId) {
            // 打开详情
            ArticleMarkList data = (ArticleMarkList)itemView.getTag();
            // The card's tag must hold an ArticleMarkList, since any other tag type fails the
            // cast; a null tag or an empty article id makes the tap do nothing.
            if (data != null && !TextUtils.isEmpty(data.entity.id)) {
                // Passes the article id, the mark id and the fixed source label marklist.
                ArticleDetailActivity.startArticleFromSource(context, data.entity.id, data.markId, "marklist");
            }
        }
    }
}
