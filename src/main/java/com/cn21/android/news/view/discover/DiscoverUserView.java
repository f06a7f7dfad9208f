/*
 * Shows a user row with avatar, nickname, role badge and a follow toggle, and sends follow changes
 * through FollowManager2. setData binds one UserEntity and attaches fresh listeners that capture
 * that entity. Tapping the name or avatar opens that user's profile. Tapping the button flips the
 * entity's isConcern value and the button state at once, then calls requestFollow with the new
 * value. The entity is changed in place, so the caller's object sees the new state.
 */
package com.cn21.android.news.view.discover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.UserInfoActivity;
import com.cn21.android.news.fragment.UserFollowFragment;
import com.cn21.android.news.manage.FollowManager2;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ImageLoader2;
import com.cn21.android.news.utils.LoginUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.FollowBtnView;

/**
 * 发现页的用户列表
 */
public class DiscoverUserView extends RelativeLayout {
    Context context;
    private ImageView avatarView;
    private TextView nameView;
    private ImageView roleIconView;
    FollowBtnView followButton;

    public DiscoverUserView(Context context) {
        this(context, null);
    }

    public DiscoverUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.discover_user_item, this);

        nameView = (TextView) findViewById(R.id.discover_user_item_nickname);
        avatarView = (ImageView) findViewById(R.id.discover_user_item_imgUrl);
        roleIconView = (ImageView) findViewById(R.id.discover_user_item_role);
        followButton = (FollowBtnView) findViewById(R.id.discover_user_item_follow);

    }


    /**
     * concern is the new state, 1 or 0, and topicId carries the target user's openid. The button
     * state is set by the caller before this runs, and the callback leaves it unchanged.
     */
    final void requestFollow(int concern, String topicId) {
        FollowManager2.getInstance().follow(context, topicId, concern, UserFollowFragment.class.getSimpleName(), new ApiCallback<BaseEntity>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(BaseEntity result) {
                if (null != result && result.succeed()) {
                }
            }

        });
    }

    public void setData(UserEntity entity) {
        nameView.setText(entity.nickName);

        ImageLoader2.loadUserAvatar(context, entity.iconUrl, avatarView);

        // Flag 2 picks icon_user_role_opinion_leader and flag 1 picks
        // icon_user_role_official_authen. Any other value hides the badge, so a reused row loses
        // an old badge.
        if (2 == UserEntity.getRoleFlag(entity.roles)) {
            roleIconView.setVisibility(VISIBLE);
            roleIconView.setImageResource(R.drawable.icon_user_role_opinion_leader);
        } else if (1 == UserEntity.getRoleFlag(entity.roles)) {
            roleIconView.setVisibility(VISIBLE);
            roleIconView.setImageResource(R.drawable.icon_user_role_official_authen);
        } else {
            roleIconView.setVisibility(GONE);
        }

        nameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from opening the profile is caught and printed, so the tap does
                // nothing instead of crashing.
                try {
                    UserInfoActivity.launch(context,entity.openid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    UserInfoActivity.launch(context,entity.openid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //关注按钮
        if (entity.isConcern == 1) {
            followButton.showFollowed();
        } else {
            followButton.showFollow();
        }
        followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order before any state changes: with no network a toast is
                // shown, if not logged in the login screen opens, and the user's own openid is
                // refused.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtils.show(context, context.getString(R.string.the_network_is_not_connected));
                } else if (!LoginUtils.isLogin()) {
                    LoginUtils.toLogin(context);
                } else if (entity.openid.equals(AccountUtils.getOpenId())) {
                    ToastUtils.show(context, "不能关注自己");
                } else {
                    // Only 0 counts as not followed here. Any other value, such as 2, is treated
                    // as followed, so it is reset to 0 and an unfollow request is sent.
                    if (entity.isConcern == 0) {
                        entity.isConcern = 1;
                        followButton.showFollowed();
                        requestFollow(1, entity.openid);
                    } else {
                        entity.isConcern = 0;
                        followButton.showFollow();
                        requestFollow(0, entity.openid);
                    }
                }
            }
        });

    }

}
