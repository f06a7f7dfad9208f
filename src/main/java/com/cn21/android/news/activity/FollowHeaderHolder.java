package com.cn21.android.news.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cn21.android.news.R;

/**
 * 添加关注页的头部：新朋友的小白点
 */
public class FollowHeaderHolder extends RecyclerView.ViewHolder {

	public View whitePointView;

	public FollowHeaderHolder(View itemView, Context context) {
		super(itemView);
		whitePointView = itemView.findViewById(R.id.add_follow_header_white_point);
	}
}
