/*
 * Holds the views of one feed card that shows an expandable title and a summary text between a top
 * strip and a bottom strip. The constructor looks up these views and initialises both strips. Only
 * the card itself is registered for clicks, and each tap is forwarded to the adapter's listener
 * together with the holder's adapter position.
 */
package com.cn21.android.news.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter;
import com.cn21.android.news.view.CircleItemBottomView;
import com.cn21.android.news.view.CircleItemTopView;
import com.cn21.android.news.view.ExpandableTextView;

public class CircleArticleSummaryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * May be null; in that case taps are ignored.
     */
    private BaseCardAdapter.OnItemClickListener listener;
    private Context context;

    public CircleItemTopView topView;
    public CircleItemBottomView bottomView;
    public ExpandableTextView titleView;
    public TextView summaryView;

    public CircleArticleSummaryHolder(Context context, View itemView, BaseCardAdapter.OnItemClickListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        // The card is the only view registered here, so onClick receives nothing but card taps.
        itemView.setOnClickListener(this);

        topView = (CircleItemTopView) itemView.findViewById(R.id.top_layout_circle_article_summary);
        // Each strip's initViews runs once per holder, right after its lookup.
        topView.initViews();
        bottomView = (CircleItemBottomView) itemView.findViewById(R.id.bottom_layout_circle_article_summary);
        bottomView.initViews();
        // The title uses ExpandableTextView, while the summary is a plain TextView.
        titleView = (ExpandableTextView) itemView.findViewById(R.id.title_textView_circle_article_summary);
        summaryView = (TextView) itemView.findViewById(R.id.summary_textView_circle_article_summary);
    }

    @Override
    public void onClick(View v) {
        // Any other view that shares this listener would fall through without action.
        if (v == itemView) {
            if (listener != null) {
                // The adapter position can be RecyclerView.NO_POSITION (-1) during a pending
                // layout.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
