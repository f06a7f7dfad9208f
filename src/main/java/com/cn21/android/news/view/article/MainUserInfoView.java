/*
 * Shows an article's author row, with nickname, a role badge and a line that is either a recommend
 * count or a published or recommended label; initViews must run before bindUser.
 */
package com.cn21.android.news.view.article;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.ArticleUserEntity;
import com.cn21.android.news.model.UserEntity;

public class MainUserInfoView extends LinearLayout {

	private ImageView avatarView;
	private ImageView roleIcon;
	private TextView nameView;
	private TextView countView;
	private Context context;

	public MainUserInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void initViews() {
		avatarView = (ImageView) findViewById(R.id.avatar_view);
		nameView = (TextView) findViewById(R.id.name_view);
		countView = (TextView) findViewById(R.id.count_view);
		roleIcon = (ImageView) findViewById(R.id.icon_identity);
	}

	/**
	 * A null entity leaves every view unchanged. Role flag 2 shows the orange badge, 1 the blue
	 * one, and anything else hides it.
	 */
	public void bindUser(ArticleUserEntity articleUserEntity, int type, int count) {
		if (articleUserEntity != null) {
			nameView.setText(articleUserEntity.getNickName());
			if (2 == UserEntity.getRoleFlag(articleUserEntity.roles)) {
				roleIcon.setVisibility(VISIBLE);
				roleIcon.setImageResource(R.mipmap.user_info_role_orange_v);
			} else if (1 == UserEntity.getRoleFlag(articleUserEntity.roles)) {
				roleIcon.setVisibility(VISIBLE);
				roleIcon.setImageResource(R.mipmap.user_info_role_blue_v);
			} else {
				roleIcon.setVisibility(GONE);
			}

			// With count 3 the count string is formatted with 3; with count 1 or less the text
			// depends only on type, where 1 picks the published label and any other value the
			// recommended one.
			if (count > 1) {
				countView.setText(context.getString(R.string.main_user_recommend_count, count));
			} else {
				countView.setText((type == 1) ? context.getString(R.string.main_user_published) : context.getString(R.string.main_user_recommended));
			}
		}
	}
	

}
