/*
 * ViewHolder for the header of my blackboard list: it keeps the clickable container and the three
 * count text views (total visits, yesterday's visits, subscribers) so the adapter can fill them
 * and attach the click handler.
 */
package com.cn21.android.news.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;

/**
 * 我的黑板报列表头部: 总访问量、昨日访问量、订阅总数, 整个头部可点(打开规则页)。
 */
public class HeaderHolder extends RecyclerView.ViewHolder {

    public View container;
    public TextView totalUvText;
    public TextView yesterdayUvText;
    public TextView subscriberCountText;

    public HeaderHolder(View itemView) {
        super(itemView);
        // The container is the view that takes the click; the text views only show the numbers.
        container = itemView.findViewById(R.id.black_board_header_container);
        totalUvText = (TextView) itemView.findViewById(R.id.black_board_header_total_uv);
        yesterdayUvText = (TextView) itemView.findViewById(R.id.black_board_header_yesterday_uv);
        subscriberCountText = (TextView) itemView.findViewById(R.id.black_board_header_subscriber_count);
    }
}
