/*
 * User list paged through FooterListAdapter, with rows from UserListAdapter.UserHolder. Each bind
 * hooks the follow text to toggleFollow, which checks the account, brackets a FollowManager
 * request with onFollowStart and onFollowEnd, and flips isConcern only on success. setFooterState
 * is overridden so loadState is written before the base class rebinds the footer.
 */
package com.cn21.android.news.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.cn21.android.news.R;
import com.cn21.android.news.manage.FollowManager;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.FriendsInfoListEntity;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.view.common.CircleTransform;

import java.util.List;

/**
 * 关注/粉丝列表：每行显示头像、昵称、签名和关注按钮。点关注按钮时未登录则报告 onLoginRequired，
 * 否则发出关注/取消关注请求，请求前后报告 onFollowStart / onFollowEnd，成功后切换按钮文字。
 * loadState 即底部状态。
 */
public class FollowAdapter extends FooterListAdapter<FriendsInfoListEntity.UserItem> {

    /** 列表类型，作为关注请求的来源 */
    private final int listType;
    /**
     * Written only in setFooterState, so direct writes to the base footerState leave it stale.
     */
    public int loadState;
    /**
     * May be null; every call on it is guarded.
     */
    private ItemSelectListener itemSelectListener;

    public FollowAdapter(Context context, int listType) {
        super(context);
        this.listType = listType;
    }

    public void setItems(List<FriendsInfoListEntity.UserItem> users) {
        setData(users);
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

    /**
     * Records the state before the base refresh, so code reading loadState sees the value the
     * footer is bound with.
     */
    @Override
    public void setFooterState(int state) {
        loadState = state;
        super.setFooterState(state);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent) {
        return new UserListAdapter.UserHolder(LayoutInflater.from(context).inflate(R.layout.view_user_list_item, parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, final FriendsInfoListEntity.UserItem user) {
        final UserListAdapter.UserHolder userHolder = (UserListAdapter.UserHolder) holder;
        // A non-empty remark name wins over the nickname.
        userHolder.nameText.setText(!TextUtils.isEmpty(user.remarkName) ? user.remarkName : user.nickName);
        userHolder.descText.setText(user.signature);
        // Only isConcern == 1 counts as followed; any other value shows the follow label.
        userHolder.followText.setText(user.isConcern == 1 ? R.string.user_followed_views : R.string.user_follow_views);
        Glide.with(context).load(user.iconUrl).transform(new CircleTransform(context)).into(userHolder.avatarView);
        // Replaced on each bind so the listener refers to the user now bound to this recycled row.
        userHolder.followText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow(user);
            }
        });
    }

    private void toggleFollow(final FriendsInfoListEntity.UserItem user) {
        // An empty open id means no logged-in account; the target user's openid is reported so the
        // caller can carry on after login.
        if (TextUtils.isEmpty(AccountUtils.getOpenId())) {
            if (itemSelectListener != null) {
                itemSelectListener.onLoginRequired(user.openid);
            }
            return;
        }
        if (itemSelectListener != null) {
            itemSelectListener.onFollowStart();
        }
        // Target state: 1 becomes 0 (unfollow), and any other value becomes 1.
        final int status = user.isConcern == 1 ? 0 : 1;
        FollowManager.getInstance().followUser(context, user.openid, status, "FollowAdapter", listType,
                new ResponseCallback<BaseEntity>() {
                    @Override
                    public void onResponse(BaseEntity entity) {
                        if (entity != null && entity.succeed()) {
                            // isConcern changes only on a successful response, and the refresh
                            // rebinds the button text from it.
                            user.isConcern = status;
                            notifyDataSetChanged();
                        }
                        // onFollowEnd fires after both success and failure responses, pairing each
                        // onFollowStart.
                        if (itemSelectListener != null) {
                            itemSelectListener.onFollowEnd();
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (itemSelectListener != null) {
                            itemSelectListener.onFollowEnd();
                        }
                    }
                });
    }
}
