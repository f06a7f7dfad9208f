/*
 * Sets up the two entries at the top of the add-follow list. A logged-in user goes straight to the
 * new-friends list or the QR code page. A logged-out user is sent to login with 511 or 510, and
 * AddFollowActivity.onActivityResult opens the wanted page once login returns. whitePointView is
 * exposed so the adapter can show or hide the dot.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.LoginUtils;

/**
 * 添加关注页的头部：新的朋友（带小白点）、我的二维码。未登录时先登录，登录页以 511、510 带回，
 * 由 AddFollowActivity.onActivityResult 接着打开。
 */
public class FollowHeaderHolder extends RecyclerView.ViewHolder {

	public View whitePointView;

	public FollowHeaderHolder(View itemView, final Context context) {
		super(itemView);
		whitePointView = itemView.findViewById(R.id.add_follow_header_white_point);
		itemView.findViewById(R.id.add_follow_header_new_friends).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginUtils.isLoggedIn()) {
					// Opens the user list with type 1.
					CommonUserListActivity.start(context, 1);
				} else {
					LoginUtils.startLogin(context, 511);
				}
			}
		});
		itemView.findViewById(R.id.add_follow_header_qr_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginUtils.isLoggedIn()) {
					// The context is cast to Activity here, so this holder must be built with an
					// Activity context or this click throws ClassCastException.
					MyQRCodeActivity.start((Activity) context, 0);
				} else {
					LoginUtils.startLogin(context, 510);
				}
			}
		});
	}
}
