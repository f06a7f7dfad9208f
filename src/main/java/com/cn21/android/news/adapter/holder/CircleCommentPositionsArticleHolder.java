/*
 * Holds the views of one feed card that shows a user's expandable comment, a mark text and an
 * article title between a top strip and a bottom strip. The constructor looks up these views,
 * initialises both strips, and registers the holder for clicks on the card and on the title. A
 * card tap is forwarded to the adapter's listener with the adapter position. A tap on the title
 * opens the article detail screen for the ArticleMarkList stored as the card's tag. The comment
 * and mark views get no listener here.
 */
package com.cn21.android.news.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.ui.home.ArticleDetailActivity;
import com.cn21.android.news.view.CircleItemBottomView;
import com.cn21.android.news.view.CircleItemTopView;
import com.cn21.android.news.view.ExpandableTextView;

public class CircleCommentPositionsArticleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * May be null; onClick checks it before use.
     */
    private BaseCardAdapter.OnItemClickListener listener;
    /**
     * Used only to start the detail screen.
     */
    private Context context;

    public CircleItemTopView topView;
    public CircleItemBottomView bottomView;
    public ExpandableTextView commentView;
    public TextView markView;
    public TextView titleView;

    public CircleCommentPositionsArticleHolder(Context context, View itemView, BaseCardAdapter.OnItemClickListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        // Registering the card means any tap outside the title reaches onClick through the branch
        // below.
        itemView.setOnClickListener(this);

        topView = (CircleItemTopView) itemView.findViewById(R.id.top_layout_circle_comment_positions_article);
        // Each strip is initialised once, at holder creation.
        topView.initViews();
        bottomView = (CircleItemBottomView) itemView.findViewById(R.id.bottom_layout_circle_comment_positions_article);
        bottomView.initViews();
        commentView = (ExpandableTextView) itemView.findViewById(R.id.comment_textView_circle_comment_positions_article);
        // A plain TextView for the mark, which is filled by whoever binds this holder.
        markView = (TextView) itemView.findViewById(R.id.mark_textView_circle_comment_positions_article);
        titleView = (TextView) itemView.findViewById(R.id.article_title_textView_circle_comment_positions_article);
        // The title is optional in the layout; without it the card can only report taps to the
        // listener.
        if (titleView != null) {
            titleView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The card is told apart by identity, and the title by its id.
        if (v == itemView) {
            if (listener != null) {
                // The forwarded position can be RecyclerView.NO_POSITION (-1) if the holder is
                // mid-update.
                listener.onItemClick(v, getAdapterPosition());
            }
        } else if (R.id.article_title_textView_circle_comment_positions_article == viewId) {
            // 打开详情
            ArticleMarkList data = (ArticleMarkList)itemView.getTag();
            // The tag must be an ArticleMarkList; a null tag or an empty article id (null or "")
            // does nothing.
            if (data != null && !TextUtils.isEmpty(data.entity.id)) {
                // Opens the detail screen with the article id, the mark id and the source label
                // marklist.
                ArticleDetailActivity.startArticleFromSource(context, data.entity.id, data.markId, "marklist");
            }
        }
    }
}
