/*
 * Shows the current user's avatar, nickname and recommendation count above a ranking list. It
 * reuses the user list row layout with its follow button removed. The view starts hidden and
 * becomes visible on the first setData call, which fills the texts and loads the avatar URL
 * through Glide with a circular crop.
 */
package com.cn21.android.news.view.discover;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cn21.android.news.R;
import com.cn21.android.news.model.RankingUserRes;
import com.cn21.android.news.view.common.CircleTransform;

/**
 * 排行榜头部：当前用户的头像、昵称和推荐数，有数据前不显示
 */
public class CurrentUserHeaderView extends LinearLayout {

    private final ImageView avatarView;
    private final TextView nameText;
    private final TextView descText;

    public CurrentUserHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_user_list_item, this);
        avatarView = (ImageView) findViewById(R.id.user_item_avatar);
        nameText = (TextView) findViewById(R.id.user_item_name);
        descText = (TextView) findViewById(R.id.user_item_desc);
        findViewById(R.id.user_item_follow).setVisibility(View.GONE);
        // Stays hidden until setData supplies a user, so an empty header takes no space.
        setVisibility(GONE);
    }

    public void setData(RankingUserRes.RankingUserEntity user) {
        setVisibility(VISIBLE);
        nameText.setText(user.nickName);
        descText.setText(getContext().getString(R.string.user_recommend_count_views, user.rcmdCount));
        Glide.with(getContext()).load(user.iconUrl).transform(new CircleTransform(getContext())).into(avatarView);
    }
}
