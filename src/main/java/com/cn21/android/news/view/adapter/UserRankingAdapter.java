/*
 * Displays a user ranking through FooterListAdapter, reusing UserListAdapter's row layout and
 * UserHolder with the follow label blanked. Its setters rename the parent's data, header and click
 * methods and wrap OnItemClickListener into OnItemClickListener2.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.cn21.android.news.R;
import com.cn21.android.news.model.RankingUserRes;
import com.cn21.android.news.view.common.CircleTransform;

import java.util.List;

/**
 * 用户排行榜：头部为当前用户的排名，每行显示名次、头像、昵称和推荐数，底部为加载状态
 */
public class UserRankingAdapter extends FooterListAdapter<RankingUserRes.RankingUserEntity> {

    public UserRankingAdapter(Context context) {
        super(context);
    }

    public void setItems(List<RankingUserRes.RankingUserEntity> users) {
        setData(users);
    }

    public void addItems(List<RankingUserRes.RankingUserEntity> users) {
        addData(users);
    }

    public void addHeader(RecyclerView.ViewHolder holder) {
        setHeaderHolder(holder);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        setOnItemClickListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(View view, int position) {
                // The listener must be non-null; it is called without a check.
                listener.onItemClick(view, position);
            }
        });
    }

    public void setOnFooterClickListener(final OnItemClickListener listener) {
        setOnFooterClickListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(View view, int position) {
                listener.onItemClick(view, position);
            }
        });
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent) {
        return new UserListAdapter.UserHolder(LayoutInflater.from(context).inflate(R.layout.view_user_list_item, parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, RankingUserRes.RankingUserEntity user) {
        UserListAdapter.UserHolder userHolder = (UserListAdapter.UserHolder) holder;
        // The rank is the entry's index in items plus one, so the third entry shows "3. " before
        // the name. indexOf scans from the start for the first equal entry on every bind.
        int rank = items.indexOf(user) + 1;
        userHolder.nameText.setText(rank + ". " + user.nickName);
        userHolder.descText.setText(context.getString(R.string.user_recommend_count_views, user.rcmdCount));
        // Cleared on each bind because the shared layout has a follow label that a ranking does
        // not use.
        userHolder.followText.setText("");
        Glide.with(context).load(user.iconUrl).transform(new CircleTransform(context)).into(userHolder.avatarView);
    }
}
