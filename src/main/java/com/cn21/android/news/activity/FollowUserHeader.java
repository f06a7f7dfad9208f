/*
 * Wraps the special-follow list's header view as a ViewHolder; the context argument is not used.
 */
package com.cn21.android.news.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 特别关注列表的头部
 */
public class FollowUserHeader extends RecyclerView.ViewHolder {

	public FollowUserHeader(View itemView, Context context) {
		super(itemView);
	}
}
