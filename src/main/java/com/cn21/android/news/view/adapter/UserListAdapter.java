/*
 * Displays users through FooterListAdapter and chooses at construction whether the subtitle is the
 * recommend reason or a fans count. Its setters adapt ItemClickListener to the parent's row and
 * footer click hooks, which take OnItemClickListener2. updateFollowState patches isConcern in the
 * inherited items list and then redraws everything. UserHolder caches one row's views, and
 * UserRankingAdapter reuses it with the same layout.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cn21.android.news.R;
import com.cn21.android.news.material.event.FollowEvent;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.view.common.CircleTransform;

import java.util.List;

/**
 * 用户列表：每行显示头像、昵称、关注状态，showReason 为 true 时在昵称下显示推荐理由，
 * 否则显示粉丝数；底部为加载状态。
 */
public class UserListAdapter extends FooterListAdapter<UserEntity> {

    /**
     * Final, so a list's subtitle mode cannot change after creation; the one-argument constructor
     * picks the fans count.
     */
    private final boolean showReason;

    public UserListAdapter(Context context) {
        this(context, false);
    }

    public UserListAdapter(Context context, boolean showReason) {
        super(context);
        this.showReason = showReason;
    }

    public void setUsers(List<UserEntity> users) {
        setData(users);
    }

    public void addUsers(List<UserEntity> users) {
        addData(users);
    }

    public void setOnItemClickListener(final ItemClickListener listener) {
        setOnItemClickListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(View view, int position) {
                // The listener must be non-null, since it is called here without a check.
                listener.onItemClick(view, position);
            }
        });
    }

    /** 底部状态被点击（view 的 tag 为状态） */
    public void setOnStateClickListener(final ItemClickListener listener) {
        setOnFooterClickListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(View view, int position) {
                listener.onItemClick(view, position);
            }
        });
    }

    /**
     * 其他页面关注/取消关注某人后，同步列表中此人的关注状态
     */
    public void updateFollowState(FollowEvent event) {
        // Prefers openId and falls back to openid when openId is null or empty. If both are null
        // no user matches, but the list is still redrawn.
        String openid = !TextUtils.isEmpty(event.openId) ? event.openId : event.openid;
        // Every matching entry is updated, so if one user appears several times each copy changes.
        for (UserEntity user : items) {
            if (openid != null && openid.equals(user.openid)) {
                // The value is copied as is; binding treats only 1 as followed.
                user.isConcern = event.isFollow;
            }
        }
        // A full refresh, because the positions of the changed rows are not tracked.
        notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent) {
        return new UserHolder(LayoutInflater.from(context).inflate(R.layout.view_user_list_item, parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, UserEntity user) {
        UserHolder userHolder = (UserHolder) holder;
        userHolder.nameText.setText(user.nickName);
        if (showReason) {
            userHolder.descText.setText(user.recommendReason);
        } else {
            // The fans count fills the format argument of the string resource.
            userHolder.descText.setText(context.getString(R.string.user_fans_count_views, user.fansCount));
        }
        // Any value other than 1, including 0, shows the follow label.
        userHolder.followText.setText(user.isConcern == 1 ? R.string.user_followed_views : R.string.user_follow_views);
        // Glide loads the icon, crops it through CircleTransform and puts it in the avatar. It
        // replaces any earlier load still pending on a recycled view.
        Glide.with(context).load(user.iconUrl).transform(new CircleTransform(context)).into(userHolder.avatarView);
    }

    static class UserHolder extends RecyclerView.ViewHolder {
        final ImageView avatarView;
        final TextView nameText;
        final TextView descText;
        final TextView followText;

        UserHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.user_item_avatar);
            nameText = (TextView) itemView.findViewById(R.id.user_item_name);
            descText = (TextView) itemView.findViewById(R.id.user_item_desc);
            followText = (TextView) itemView.findViewById(R.id.user_item_follow);
        }
    }
}
