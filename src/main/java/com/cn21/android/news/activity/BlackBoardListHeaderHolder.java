/*
 * Holds the background image, title and memo views of the regional blackboard list header, looked
 * up once from the item view so binding code can fill them directly.
 */
package com.cn21.android.news.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;

/**
 * 地区黑板报列表的头部: 背景图、标题和说明。
 */
class BlackBoardListHeaderHolder extends RecyclerView.ViewHolder {
    ImageView backPicView;
    TextView titleView;
    TextView memoView;

    BlackBoardListHeaderHolder(View itemView) {
        super(itemView);
        backPicView = (ImageView) itemView.findViewById(R.id.blackboard_list_header_pic);
        titleView = (TextView) itemView.findViewById(R.id.blackboard_list_header_title);
        memoView = (TextView) itemView.findViewById(R.id.blackboard_list_header_memo);
    }
}
