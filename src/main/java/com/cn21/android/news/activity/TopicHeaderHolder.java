/*
 * Looks up the two header text views once in the constructor, so that bind only sets their text.
 */
package com.cn21.android.news.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.MainArticleListRes;

/**
 * 话题文章列表头部: 话题名和文章总数。
 */
public class TopicHeaderHolder extends RecyclerView.ViewHolder {

    private TextView titleText;
    private TextView countText;

    public TopicHeaderHolder(View itemView) {
        super(itemView);
        titleText = (TextView) itemView.findViewById(R.id.topic_header_title);
        countText = (TextView) itemView.findViewById(R.id.topic_header_count);
    }

    public void bind(String topicName, MainArticleListRes result) {
        titleText.setText(topicName);
        // total is converted with String.valueOf, so 42 shows as "42". result must not be null.
        countText.setText(String.valueOf(result.total));
    }
}
