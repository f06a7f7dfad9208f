/*
 * Builds one TextView row per user from a UserListRes, showing the remark name when it is set and
 * the nickname otherwise. The constructor and every successful RecommendManager load both go
 * through setUsers, and onLogin just repeats refresh.
 */
package com.cn21.android.news.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.manage.RecommendCallback;
import com.cn21.android.news.manage.RecommendManager;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.model.UserListRes;

/**
 * 首页推荐关注的用户列表，每个用户一行昵称。登录后或 refresh 时重新加载。
 */
public class RecommendUserView extends LinearLayout {
	private UserListRes res;

	public RecommendUserView(Context context, UserListRes res) {
		super(context);
		setOrientation(VERTICAL);
		setUsers(res);
	}

	/**
	 * All rows are removed first, so a reload replaces rows instead of appending them; a null
	 * result or null user list leaves the view empty.
	 */
	private void setUsers(UserListRes res) {
		this.res = res;
		removeAllViews();
		if (res == null || res.users == null) {
			return;
		}
		for (UserEntity user : res.users) {
			TextView item = new TextView(getContext());
			item.setText(TextUtils.isEmpty(user.remarkName) ? user.nickName : user.remarkName);
			addView(item);
		}
	}

	public void refresh() {
		RecommendManager.getInstance().loadRecommendUsers(getContext(), new RecommendCallback() {
			@Override
			public void onSuccess(UserListRes res, int type) {
				setUsers(res);
			}

			// A failed load leaves the current rows unchanged.
			@Override
			public void onFailed(int code) {
			}
		});
	}

	public void onLogin() {
		refresh();
	}
}
