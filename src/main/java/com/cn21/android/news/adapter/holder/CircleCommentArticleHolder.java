/*
 * Holds the views of one feed card that shows a user's expandable comment above a quoted article
 * block with one picture and a title, between a top strip and a bottom strip. The constructor
 * looks up these views, initialises both strips, and registers the holder for clicks on the card
 * and on the article block. A card tap is forwarded to the adapter's listener with the adapter
 * position. A tap on the article block opens the detail screen for the ArticleMarkList stored as
 * the card's tag.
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
import com.cn21.android.news.view.ExpandableTextView;

public class CircleCommentArticleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public CircleItemTopView topView;
    public CircleItemBottomView bottomView;
    /**
     * The comment text is shown in an ExpandableTextView; it gets no click listener here.
     */
    public ExpandableTextView commentView;

    public ImageView picView;
    public TextView titleView;

    /**
     * May be null; onClick checks it before forwarding.
     */
    private BaseCardAdapter.OnItemClickListener listener;
    private Context context;

    public CircleCommentArticleHolder(Context context, View itemView, BaseCardAdapter.OnItemClickListener listener) {
        super(itemView);

        this.context = context;
        this.listener = listener;

        // Registered first, so taps on the card outside the article block reach onClick.
        itemView.setOnClickListener(this);
        topView = (CircleItemTopView) itemView.findViewById(R.id.top_layout_circle_comment_article);
        // Each strip's initViews runs once, when the holder is created.
        topView.initViews();
        bottomView = (CircleItemBottomView) itemView.findViewById(R.id.bottom_layout_circle_comment_article);
        bottomView.initViews();
        commentView = (ExpandableTextView) itemView.findViewById(R.id.comment_textView_circle_comment_article);
        picView = (ImageView) itemView.findViewById(R.id.article_pic_imageView_circle_comment_article);
        titleView = (TextView) itemView.findViewById(R.id.article_title_textView_circle_comment_article);
        // The whole article block, not just its title, opens the detail screen; the null check
        // allows layouts without it.
        View articleView = itemView.findViewById(R.id.article_layout_circle_comment_article);
        if (articleView != null) {
            articleView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Identity comparison separates the card from the article block, which is matched by id
        // below.
        if (v == itemView) {
            if (listener != null) {
                // The position can be RecyclerView.NO_POSITION (-1) when the holder is between
                // layouts.
                listener.onItemClick(v, getAdapterPosition());
            }
        } else if (R.id.article_layout_circle_comment_article == viewId) {
            // 打开详情
            ArticleMarkList data = (ArticleMarkList)itemView.getTag();
            // The tag must be an ArticleMarkList; a null tag or an empty article id (null or "")
            // makes the tap do nothing.
            if (data != null && !TextUtils.isEmpty(data.entity.id)) {
                // Opens the detail screen with the article id, the mark id and the source label
                // marklist.
                ArticleDetailActivity.startArticleFromSource(context, data.entity.id, data.markId, "marklist");
            }
        }
    }
}
