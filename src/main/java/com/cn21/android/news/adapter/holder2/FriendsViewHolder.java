/*
 * Holds a follow card's title text and a nested RecyclerView. It has no click handling, so whoever
 * binds it must fill the title and give the nested list its adapter.
 */
package com.cn21.android.news.adapter.holder2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;

/**
 * 关注
 */
public class FriendsViewHolder extends RecyclerView.ViewHolder {
	public TextView titleText;
	public RecyclerView friendsList;

	public FriendsViewHolder(View itemView) {
		super(itemView);
		titleText = (TextView) itemView.findViewById(R.id.title_textView_friends);
		friendsList = (RecyclerView) itemView.findViewById(R.id.friends_recylerView_friends);
	}
}
