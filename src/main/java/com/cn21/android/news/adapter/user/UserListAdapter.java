/*
 * Shows a list of users in a RecyclerView, with an optional status row at the end. The adapter
 * keeps its own list: setData replaces it, addData appends to it, and both redraw every row. The
 * status row exists only while setTailerEnabled(true) has been called, and it always sits at index
 * users.size(). getItemViewType therefore picks the row kind by comparing the position with the
 * list size. Each holder reads the current listener when it is clicked, so listeners can be set
 * before or after rows are created.
 */
package com.cn21.android.news.adapter.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.FriendsInfoListEntity;
import com.cn21.android.news.utils.ImageLoaderUtils;
import com.cn21.android.news.view.FollowBtnView;
import com.cn21.android.news.view.adapter.BaseListAdapter;
import com.cn21.android.news.view.adapter.OnItemClickListener2;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户列表(新朋友 type 1 / 朋友精选 type 2): 每行头像、名字、第二行(新朋友为通讯录名, 精选为简介)
 * 和关注按钮; 末尾一行 tailer 显示加载状态(0 加载中, 1 网络不可用, 2 已全部加载, 3 加载失败)。
 * 行视图和关注按钮都以该用户为 tag: 行的点击交给 setOnItemClickListener, 按钮的点击交给 setOnFollowClickListener。
 */
public class UserListAdapter extends BaseListAdapter {

    /**
     * View types; getItemViewType returns one of these and onCreateViewHolder checks it to choose
     * which layout to inflate.
     */
    private static final int TYPE_USER = 0;
    private static final int TYPE_TAILER = 1;

    private Context context;
    /**
     * 1 puts contactName on the second line; any other value puts memo there.
     */
    private final int type;
    /**
     * Rows read from this list only, and callers' lists are copied into it, so later changes to a
     * caller's list do not show until setData or addData runs again.
     */
    private List<FriendsInfoListEntity.UserItem> users = new ArrayList<FriendsInfoListEntity.UserItem>();
    private boolean tailerEnabled = false;
    /**
     * Any value above 2 falls through to the load-failed text, because the last branch in
     * TailerHolder.bind catches every remaining value.
     */
    private int tailerState = 0;
    private OnItemClickListener2 itemClickListener;
    private OnItemClickListener2 followClickListener;

    public UserListAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        this.itemClickListener = listener;
    }

    public void setOnFollowClickListener(OnItemClickListener2 listener) {
        this.followClickListener = listener;
    }

    /**
     * Only a real change redraws the list, because showing or hiding the status row changes the
     * item count by one.
     */
    public void setTailerEnabled(boolean enabled) {
        if (tailerEnabled != enabled) {
            tailerEnabled = enabled;
            notifyDataSetChanged();
        }
    }

    /**
     * The state is kept even while the row is hidden, so it shows once the row is enabled;
     * otherwise only the row at index users.size() is redrawn.
     */
    public void setTailerState(int state) {
        tailerState = state;
        if (tailerEnabled) {
            notifyItemChanged(users.size());
        }
    }

    /**
     * A null list leaves the adapter empty but still redraws, which also removes old rows.
     */
    public void setData(List<FriendsInfoListEntity.UserItem> list) {
        users.clear();
        if (list != null) {
            users.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * The whole list is redrawn rather than only the added range, so the status row at the new end
     * is also bound again.
     */
    public void addData(List<FriendsInfoListEntity.UserItem> list) {
        if (list != null) {
            users.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Counts users only. For example, 20 users with the status row enabled gives getItemCount 21,
     * with the status row at position 20.
     */
    public int getDataCount() {
        return users.size();
    }

    @Override
    public int getItemCount() {
        return users.size() + (tailerEnabled ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // When the status row is disabled, no position reaches users.size(), so every row is a
        // user row.
        return position < users.size() ? TYPE_USER : TYPE_TAILER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TAILER) {
            return new TailerHolder(LayoutInflater.from(context).inflate(R.layout.card_list_footer, parent, false));
        }
        return new UserHolder(LayoutInflater.from(context).inflate(R.layout.user_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A status row has no user, so it returns before users.get is called with an index one
        // past the end of the list.
        if (holder instanceof TailerHolder) {
            ((TailerHolder) holder).bind();
            return;
        }
        FriendsInfoListEntity.UserItem user = users.get(position);
        UserHolder userHolder = (UserHolder) holder;
        // A non-empty remark name is shown in place of the nickname.
        userHolder.nameView.setText(TextUtils.isEmpty(user.remarkName) ? user.nickName : user.remarkName);
        userHolder.memoView.setText(type == 1 ? user.contactName : user.memo);
        ImageLoaderUtils.loadHeaderImage(context, user.iconUrl, userHolder.avatarView);
        // Any value other than 1 shows the plain follow state. Both branches set a state, so a
        // recycled row never keeps the previous user's button.
        if (user.isConcern == 1) {
            userHolder.followButton.showFollowed();
        } else {
            userHolder.followButton.showFollow();
        }
        // The user is set as the tag on every bind because holders are recycled, and listeners
        // read the user from the clicked view.
        holder.itemView.setTag(user);
        userHolder.followButton.setTag(user);
    }

    class UserHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView avatarView;
        TextView nameView;
        TextView memoView;
        FollowBtnView followButton;

        UserHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.user_list_avatar);
            nameView = (TextView) itemView.findViewById(R.id.user_list_name);
            memoView = (TextView) itemView.findViewById(R.id.user_list_memo);
            followButton = (FollowBtnView) itemView.findViewById(R.id.user_list_follow_btn);
            // One handler serves both views; onClick tells them apart by comparing the clicked
            // view with followButton.
            itemView.setOnClickListener(this);
            followButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being
            // removed, and it is passed to the listener unchanged.
            OnItemClickListener2 listener = v == followButton ? followClickListener : itemClickListener;
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    class TailerHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView hintView;

        TailerHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.card_footer_progress);
            hintView = (TextView) itemView.findViewById(R.id.card_footer_hint);
        }

        void bind() {
            // The row's tag holds the current state, so any click handler on the row can read it.
            itemView.setTag(tailerState);
            progressBar.setVisibility(tailerState == 0 ? View.VISIBLE : View.GONE);
            hintView.setText(tailerState == 0 ? R.string.card_footer_loading : tailerState == 1 ? R.string.card_footer_network_error
                    : tailerState == 2 ? R.string.card_footer_no_more : R.string.card_footer_load_failed);
        }
    }
}
