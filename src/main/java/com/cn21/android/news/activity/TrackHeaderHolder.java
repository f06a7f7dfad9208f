/*
 * Keeps the two header text views found once in the constructor, so setReadInfo only sets their
 * text.
 */
package com.cn21.android.news.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;

/**
 * 阅读足迹列表头部: 累计阅读篇数和阅读时长。
 */
public class TrackHeaderHolder extends RecyclerView.ViewHolder {

    private TextView readCountText;
    private TextView readTimeText;

    public TrackHeaderHolder(View itemView) {
        super(itemView);
        readCountText = (TextView) itemView.findViewById(R.id.track_read_count);
        readTimeText = (TextView) itemView.findViewById(R.id.track_read_time);
    }

    /**
     * Both values arrive already formatted and are shown as given, with no parsing or units added.
     */
    public void setReadInfo(String readCount, String readTime) {
        readCountText.setText(readCount);
        readTimeText.setText(readTime);
    }
}
