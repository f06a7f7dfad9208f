/*
 * Holds the views of one followed-user row and forwards taps on the whole row to the adapter's
 * OnItemClickListener with the row's adapter position. The public view fields are looked up once
 * in initViews, so the binding code can fill them directly.
 */
package com.cn21.android.news.adapter.holder2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter.OnItemClickListener;

public class FollowItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	private Context context;
	public ImageView avatarImage;
	public TextView nicknameView;
	public TextView updateView;
	public View moreLayout;
	public ImageView payImage;

	private OnItemClickListener listener;
	public View moreLayoutCopy;

	public FollowItemHolder(Context context, View itemView, OnItemClickListener listener) {
		super(itemView);
		this.context = context;
		this.listener = listener;
		initViews(itemView);
	}

	private void initViews(View view) {
		avatarImage = (ImageView) view.findViewById(R.id.home_follow_item_avatar_image);
		payImage= (ImageView) view.findViewById(R.id.payImg);
		moreLayout = view.findViewById(R.id.home_follow_item_more_layout);
		nicknameView = (TextView) view.findViewById(R.id.home_follow_item_avatar_nickname_text);
		updateView = (TextView) view.findViewById(R.id.home_follow_item_avatar_update_text);
		// moreLayoutCopy resolves the same id as moreLayout, so both fields refer to one view.
		moreLayoutCopy = view.findViewById(R.id.home_follow_item_more_layout);
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Only the root itemView is registered, so any tap that arrives here is reported. The
		// listener is called without a check, so the constructor must receive a non-null one.
		if (itemView == view) {
			listener.onItemClick(view, getAdapterPosition());
		}
	}
}
