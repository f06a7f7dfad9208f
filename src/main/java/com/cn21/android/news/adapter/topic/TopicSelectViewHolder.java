/*
 * Holds one row of the topic chooser, finding its name text and check image once so each bind can
 * set them directly.
 */
package com.cn21.android.news.adapter.topic;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;

/**
 * 选黑板报列表的一行: 名称和选中标记。
 */
public class TopicSelectViewHolder extends RecyclerView.ViewHolder {
    public TextView nameView;
    public ImageView checkView;

    public TopicSelectViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.topic_select_name);
        checkView = (ImageView) itemView.findViewById(R.id.topic_select_check);
    }
}
