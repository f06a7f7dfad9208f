/*
 * Binds a list of user entries into RecyclerView cards and runs follow and unfollow requests from
 * each card's button. Each card shows a name, a verification badge, a signature or fan-count line
 * and a follow button. The adapter gives each holder the shared users list and listener. The
 * holder's click handler checks network and login, then calls the static requestFollow or
 * requestUnfollow. Their callbacks write isConcern back into the list entry and repaint the button
 * only if the holder still shows that same index of that same list. A static requesting flag,
 * shared by every adapter instance, is set when a request starts and cleared in each callback, so
 * taps made meanwhile are ignored.
 */
package com.cn21.android.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.dialog.UnsubscribeDialog;
import com.cn21.android.news.manage.FollowManager;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.BaseItemEntity;
import com.cn21.android.news.model.FriendsInfoListEntity;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.utils.AppUtils;
import com.cn21.android.news.utils.ImageLoaderUtils;
import com.cn21.android.news.utils.ListUtils;
import com.cn21.android.news.utils.LoginManager;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.FollowBtnView;

import java.util.ArrayList;
import java.util.UUID;

public class FriendsInfoAdapter extends BaseCardAdapter {

    /**
     * Static, so one pending request from any instance blocks the follow button in every list
     * until that request's onResponse or onFailure clears it.
     */
    private static boolean requesting = false;
    /**
     * Open id of the signed-in user; rows for this user hide their follow button. Static, so the
     * most recently constructed adapter sets it for all instances.
     */
    private static String currentOpenId;

    private FriendsFollowListener listener;
    private ArrayList<FriendsInfoListEntity.UserItem> users;

    private Context context = null;

    /**
     * Selects the row text. 5 enables remark names. 5 and 13 show signature or memo. Any other
     * value shows the fan count. The constructor always overwrites the default.
     */
    private int listType = 3;

    public FriendsInfoAdapter(Context context,int type) {
        super(context);
        this.context = context;
        this.listType = type;
        // Refreshes the static currentOpenId on each construction, so it reflects the account
        // signed in when this adapter was built.
        loadOpenId(context);
    }

    public void setListener(FriendsFollowListener listener) {
        this.listener = listener;
    }

    /**
     * Only replaces the adapter's reference. Holders already created take the new list when they
     * are next bound.
     */
    public void setUsers(ArrayList<FriendsInfoListEntity.UserItem> users) {
        this.users = users;
    }

    private void loadOpenId(Context context){
        currentOpenId = UserInfoUtil.getOpenId();
    }

    @Override
    public BaseItemEntity getItem(int position) {
        // Indexes users directly, so users must be set and position must be below getDataCount.
        return users.get(position);
    }

    @Override
    public int getDataCount() {
        // Zero when setUsers has not been called, so no item rows are drawn.
        return users!=null ? users.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_info_list_item,parent,false);
        // The holder keeps the listener current at creation; onBindItemHolder later refreshes its
        // users list but never its listener.
        return new FriendsViewHolder(context,view,itemClickListener,listener,users);
    }

    @Override
    public void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {
        FriendsViewHolder friendsViewHolder = (FriendsViewHolder) holder;

        // getRealPosition, inherited from BaseCardAdapter, maps the adapter position to an index
        // in users. That index is stored in the holder so clicks and request callbacks address the
        // same entry.
        final int p = getRealPosition(position);
        // Re-pointed on every bind so a holder reused after setUsers acts on the new list.
        // showFollowed and showUnfollowed compare against it to ignore results meant for an older
        // binding.
        friendsViewHolder.users = users;
        FriendsInfoListEntity.UserItem user = users.get(p);
        // The remark name is used only when listType is 5 and the remark is non-empty; otherwise
        // the nickname is shown.
        if(!TextUtils.isEmpty(user.remarkName) && listType == 5){
            friendsViewHolder.nameView.setText(user.remarkName);
        } else{
            friendsViewHolder.nameView.setText(user.nickName);
        }

        // isConcern 1 means already followed, so a tap opens the unfollow dialog. Any other value
        // makes a tap send a follow request.
        if(user.isConcern == 1){
            friendsViewHolder.followButton.showFollowed();
            friendsViewHolder.position = p;
            friendsViewHolder.followable = false;
        } else{
            friendsViewHolder.followButton.showFollow();
            friendsViewHolder.position = p;
            friendsViewHolder.followable = true;
        }

        // 认证标识
        int type = UserEntity.getRoleFlag(user.roles);
        // Flag 0 clears any badge left from an earlier binding of this reused view. Flag 1 uses
        // the blue badge; every other flag uses the default badge. Bounds are set by hand because
        // setCompoundDrawables draws nothing without them.
        if(type == 0){
            friendsViewHolder.nameView.setCompoundDrawables(null, null, null, null);
        } else if(type  == 1){
            Drawable drawable = context.getResources().getDrawable(R.mipmap.auth_v_m_blue);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            friendsViewHolder.nameView.setCompoundDrawablePadding(AppUtils.dpToPx(context, 2));
            friendsViewHolder.nameView.setCompoundDrawables(null, null, drawable, null);
        } else{
            Drawable drawable = context.getResources().getDrawable(R.mipmap.auth_v_m);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            friendsViewHolder.nameView.setCompoundDrawablePadding(AppUtils.dpToPx(context, 2));
            friendsViewHolder.nameView.setCompoundDrawables(null, null, drawable, null);
        }

        // 简介或粉丝数
        if(listType == 5 || listType == 13){
            // The signature takes priority over the memo, and a fixed placeholder text is used
            // when both are empty. In the other list types, fansCount 12 gives "12 " followed by
            // the fans string.
            if(!TextUtils.isEmpty(user.signature) ){
                friendsViewHolder.memoView.setVisibility(View.VISIBLE);
                friendsViewHolder.memoView.setText(user.signature);
            } else if(!TextUtils.isEmpty(user.memo)){
                friendsViewHolder.memoView.setVisibility(View.VISIBLE);
                friendsViewHolder.memoView.setText(user.memo);
            } else{
                friendsViewHolder.memoView.setText("暂无介绍");
            }
        } else{
            friendsViewHolder.memoView.setText(user.fansCount + " " + context.getString(R.string.common_fans));
        }

        // The else branch is needed because holders are reused; INVISIBLE keeps the button's
        // layout space on the user's own row.
        if(user.openid.equals(currentOpenId)){
            friendsViewHolder.followButton.setVisibility(View.INVISIBLE);
        } else {
            friendsViewHolder.followButton.setVisibility(View.VISIBLE);
        }

        // Casts the context to Activity, so the adapter must be built with an Activity context.
        loadIcon((Activity)context,user.iconUrl,friendsViewHolder.iconView);
    }

    /**
     * Sends a follow request through FollowManager with action 1, a fresh random UUID and type 0.
     * The holder and clicked view are captured so the result can be drawn back onto that row. On
     * success the listener is told first, then the entry and button switch to followed. An error
     * entity or null response shows a toast and resets the row to unfollowed.
     */
    private static void requestFollow(final Context context, final View v, final int position, final FriendsViewHolder holder,
                                      final FriendsFollowListener listener, final ArrayList<FriendsInfoListEntity.UserItem> users) {
        requesting = true;
        String openid = users.get(position).openid;
        FollowManager.getInstance().followUser(context, openid, 1, UUID.randomUUID().toString(),0, new ResponseCallback() {
            @Override
            public void onResponse(Object o) {
                handleResponse((BaseEntity) o);
            }

            public void handleResponse(BaseEntity entity) {
                requesting = false;

                if (null != entity) {
                    if (entity.succeed()) {
                        if(listener != null){
                            listener.onFollowSuccess();
                        }
                        showFollowed(v,holder,position,users);
                    } else {
                        ToastUtils.showShortToast(context, entity.msg);
                        showUnfollowed(v,holder,position,users);
                    }
                } else {
                    ToastUtils.showShortToast(context, context.getResources().getString(R.string.friends_follow_fail));
                    showUnfollowed(v,holder,position,users);
                }
            }

            @Override
            public void onFailure() {
                // On network failure only the flag is cleared and a toast shown; entry and button
                // keep their current state.
                requesting = false;
                ToastUtils.showShortToast(context, context.getResources().getString(R.string.friends_follow_fail));
            }
        });
    }

    /**
     * Mirrors requestFollow with action 0, passing type to FollowManager unchanged; callers pass 0
     * or 1. Success calls onUnfollowSuccess and marks the entry unfollowed. An error or null
     * response keeps it followed.
     */
    private static void requestUnfollow(final Context context,final View v, final int position, final FriendsViewHolder holder,
                                        final FriendsFollowListener listener, final ArrayList<FriendsInfoListEntity.UserItem> users, int type) {
        requesting = true;
        String openid = users.get(position).openid;
        FollowManager.getInstance().followUser(context, openid, 0, UUID.randomUUID().toString(),type, new ResponseCallback() {
            @Override
            public void onResponse(Object o) {
                handleResponse((BaseEntity) o);
            }

            public void handleResponse(BaseEntity entity) {
                requesting = false;

                if (null != entity) {
                    if (entity.succeed()) {
                        if(listener != null){
                            listener.onUnfollowSuccess();
                        }
                        showUnfollowed(v,holder,position,users);
                    } else {
                        ToastUtils.showShortToast(context, entity.msg);
                        showFollowed(v,holder,position,users);
                    }
                } else {
                    ToastUtils.showShortToast(context, context.getResources().getString(R.string.friends_cancel_follow_fail));
                    showFollowed(v,holder,position,users);
                }
            }

            @Override
            public void onFailure() {
                requesting = false;
                ToastUtils.showShortToast(context, context.getResources().getString(R.string.friends_cancel_follow_fail));
            }
        });
    }

    /**
     * Returns without change when the list is empty or the index is out of range. Otherwise it
     * updates the entry even if the row was rebound, so the next bind of that index is right. The
     * button is repainted only when the holder still shows the same index of the same list. For
     * example, if the holder was recycled to index 7 while a request for index 2 was pending,
     * entry 2 becomes 0 but row 7's button is untouched.
     */
    private static void showUnfollowed(View v,FriendsViewHolder holder,int position,ArrayList<FriendsInfoListEntity.UserItem> users){
        if(ListUtils.isEmpty(users) || position >= users.size() || position < 0){
            return;
        }
        users.get(position).isConcern = 0;
        if(holder.position != position || holder.users != users){
            return;
        }
        holder.followable = true;
        holder.position = position;
        ((FollowBtnView)v).showFollow();
    }

    /**
     * Same guards and order as showUnfollowed, but sets isConcern to 1 and shows the followed
     * state.
     */
    private static void showFollowed(View v,FriendsViewHolder holder,int position,ArrayList<FriendsInfoListEntity.UserItem> users){
        if(ListUtils.isEmpty(users) || position >= users.size() || position < 0){
            return;
        }
        users.get(position).isConcern = 1;
        if(holder.position != position || holder.users != users){
            return;
        }
        holder.followable = false;
        holder.position = position;
        ((FollowBtnView)v).showFollowed();
    }

    /**
     * Protected, so a subclass can override how avatars are loaded.
     */
    protected void loadIcon(Activity act,String url,ImageView img){
        ImageLoaderUtils.loadHeadImage(act,url,img);
    }

    /**
     * Callbacks to the hosting screen. onItemClick receives an open id and is also called when a
     * logged-out user taps follow.
     */
    public interface FriendsFollowListener{
        void onFollowSuccess();
        void onUnfollowSuccess();
        void onItemClick(String openId);
    }

    /**
     * Keeps the row views plus position, followable and users, which binding sets and the static
     * request callbacks read to check the row still matches.
     */
    public static class FriendsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        View itemLayout;
        ImageView iconView;
        TextView nameView;
        TextView memoView;
        FollowBtnView followButton;
        ArrayList<FriendsInfoListEntity.UserItem> users;
        FriendsFollowListener listener;

        BaseCardAdapter.OnItemClickListener itemClickListener;

        Context context;

        /**
         * True when the bound entry is not followed; decides whether a tap follows or opens the
         * unfollow dialog.
         */
        boolean followable;
        int position;

        public FriendsViewHolder(Context context,View itemView,BaseCardAdapter.OnItemClickListener itemListener,FriendsFollowListener listener,ArrayList<FriendsInfoListEntity.UserItem> users){
            super(itemView);
            this.context = context;
            this.listener = listener;
            this.itemClickListener = itemListener;
            this.users = users;

            nameView = (TextView)itemView.findViewById(R.id.friends_info_name_tv);
            iconView = (ImageView)itemView.findViewById(R.id.friends_info_user_icon_iv);
            followButton = (FollowBtnView)itemView.findViewById(R.id.friends_info_follow_btn);
            itemLayout = itemView.findViewById(R.id.friends_info_list_rl);
            memoView = (TextView)itemView.findViewById(R.id.friends_info_user_memo_tv);

            // One handler serves both the whole row and the follow button; onClick tells them
            // apart by view id.
            itemView.setOnClickListener(this);
            followButton.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.friends_info_follow_btn:
                    // The checks run in order: network first, then login, then the shared
                    // requesting flag.
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        ToastUtils.showShortToast(context, context.getResources().getString(R.string.net_not_available));
                        return;
                    }
                    // A logged-out tap sends no request; it reports the row's open id through
                    // onItemClick instead.
                    if (!LoginManager.isLoggedIn()) {
                        FriendsInfoListEntity.UserItem user = users.get(position);
                        if( listener != null && user != null){
                            listener.onItemClick(user.openid);
                        }
                        break;
                    }

                    // A tap while any request is pending does nothing.
                    if (!requesting) {
                        if (followable) {
                            requestFollow(context,v,position,this,listener,users);
                        } else {
                            // The confirmation names the user by remark name, or by nickname when
                            // the remark is empty.
                            final UnsubscribeDialog dialog = new UnsubscribeDialog(context, "确定不再关注"+
                                    (TextUtils.isEmpty(users.get(position).remarkName) ? users.get(position).nickName : users
                                    .get(position).remarkName) + "了吗？", "", "确定", "取消",
                                    true, true, true);
                            dialog.setListener(new UnsubscribeDialog.OnUnsubscribeListener() {
                                @Override
                                public void onConfirm() {
                                    // The second dialog's confirm sends an unfollow with type 1;
                                    // its cancel only dismisses it.
                                    final UnsubscribeDialog dialogSub = new UnsubscribeDialog(context, context.getString(R.string.cancel_concern_tip), "", "是",
                                            "否", true, true, true);
                                    dialogSub.setListener(new UnsubscribeDialog.OnUnsubscribeListener() {
                                        @Override
                                        public void onConfirm() {
                                            requestUnfollow(context, v, position, FriendsViewHolder.this, listener, users, 1);
                                        }

                                        @Override
                                        public void onCancel() {
                                            dialogSub.dismiss();
                                        }
                                    });
                                    requestUnfollow(context, v, position, FriendsViewHolder.this, listener, users, 0);
                                    dialogSub.show();
                                }

                                @Override
                                public void onCancel() {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }
                    break;
                default:
                    // Any other view, in practice the row itself, goes to the item-click listener
                    // with the stored users index rather than the raw adapter position.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
            }
        }
    }
}
