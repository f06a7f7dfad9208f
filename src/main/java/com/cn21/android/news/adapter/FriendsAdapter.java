/*
 * Lists friends with a name, role badge, avatar and follow button, and sends follow or unfollow
 * requests when that button is tapped. onBindItemViewHolder writes into each FriendViewHolder the
 * current list, the real index and whether the row needs a follow. The holder's click handler uses
 * these to call requestFollow directly, or requestUnfollow after a dialog. Both requests go
 * through FollowManager; on a reply, showFollowed or showUnfollowed update the entry's isConcern,
 * and they update the button only if the holder still shows that index. The static requesting flag
 * is shared by every adapter and holder, so a tap on any follow button is ignored while a request
 * started here awaits its reply.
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

public class FriendsAdapter extends BaseCardAdapter {
    /**
     * The current user's openid; being static, it is shared by all adapters and overwritten by
     * each new one. Rows for this user hide their follow button.
     */
    private static String openId;
    /**
     * Set when a request starts and cleared on its reply or failure; while it is set, follow
     * button taps do nothing.
     */
    private static boolean requesting = false;
    private FollowCallback followCallback;
    private ArrayList<FriendsInfoListEntity.UserItem> userItems;
    private int listType = 1;
    private Context context;


    public FriendsAdapter(Context context, int listType) {
        super(context);
        this.context = context;
        this.listType = listType;
        initOpenId(context);
    }

    public void setFollowCallback(FollowCallback followCallback) {
        this.followCallback = followCallback;
    }

    public void setUserItems(ArrayList<FriendsInfoListEntity.UserItem> userItems) {
        this.userItems = userItems;
    }

    private void initOpenId(Context context) {
        openId = UserInfoUtil.getOpenId();
    }

    @Override
    public BaseItemEntity getItem(int position) {
        // Unlike getCount, this does not guard against a null list.
        return userItems.get(position);
    }

    @Override
    public int getCount() {
        return userItems != null ? userItems.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Because the parent is null, the layout_ attributes on the row layout's root are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.home_my_friends_item, null, false);
        // The holder keeps the list reference that is current when it is created. Each bind
        // hands it the adapter's current list again.
        FriendViewHolder friendViewHolder = new FriendViewHolder(context, view, itemClickListener, followCallback, userItems);
        return friendViewHolder;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        FriendViewHolder viewHolder = (FriendViewHolder) holder;
        viewHolder.userItems = userItems;
        int newPosition = getRealPosition(position);
        // Rows are read at the real index from getRealPosition; the same index is stored in the
        // holder for clicks and for the checks made when a reply arrives.
        FriendsInfoListEntity.UserItem info = userItems.get(newPosition);
        // A non-empty remark name takes precedence over the nickname.
        if (!TextUtils.isEmpty(info.remarkName)) {
            viewHolder.nameView.setText(info.remarkName);
        } else {
            viewHolder.nameView.setText(info.nickName);
        }
        // isConcern 1 means the user is already followed, so a tap starts unfollowing; any other
        // value shows the follow state, and a tap follows.
        if (info.isConcern == 1) {
            viewHolder.followButton.showFollowed();
            viewHolder.position = newPosition;
            viewHolder.needFollow = false;
        } else {
            viewHolder.followButton.showFollow();
            viewHolder.position = newPosition;
            viewHolder.needFollow = true;
        }
        // Role flag 0 clears any badge left by a recycled row. Flag 1 adds the blue badge and any
        // other value adds the other badge, both at natural size with 2 dp padding, to the right
        // of the name.
        int roleFlag = UserEntity.getRoleFlag(info.roles);
        if (roleFlag == 0) {
            viewHolder.nameView.setCompoundDrawables(null, null, null, null);
        } else if (roleFlag == 1) {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.auth_v_m_blue);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.nameView.setCompoundDrawablePadding(AppUtils.dpToPx(context, 2.0F));
            viewHolder.nameView.setCompoundDrawables(null, null, drawable, null);
        } else {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.auth_v_m);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.nameView.setCompoundDrawablePadding(AppUtils.dpToPx(context, 2.0F));
            viewHolder.nameView.setCompoundDrawables(null, null, drawable, null);
        }
        if (info.openid.equals(openId)) {
            // INVISIBLE keeps the button's space, so the row layout does not shift.
            viewHolder.followButton.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.followButton.setVisibility(View.VISIBLE);
        }
        // The cast needs the adapter's context to be an Activity; any other Context throws
        // ClassCastException here.
        loadAvatar((Activity) context, info.iconUrl, viewHolder.avatarView);
    }

    /**
     * Static holder: it gets context, listeners and the list through its constructor and fields,
     * and reads position and needFollow as last set by onBindItemViewHolder.
     */
    public static class FriendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context context;
        OnItemClickListener itemClickListener;
        FollowCallback followCallback;
        ArrayList<FriendsInfoListEntity.UserItem> userItems;
        ImageView avatarView;
        TextView nameView;
        FollowBtnView followButton;
        /**
         * True when a tap on the follow button should follow, false when it should start
         * unfollowing.
         */
        boolean needFollow;
        /**
         * Index into userItems, not the adapter position.
         */
        int position;

        public FriendViewHolder(Context context, View view, OnItemClickListener itemClickListener, FollowCallback followCallback, ArrayList<FriendsInfoListEntity.UserItem> userItems) {
            super(view);
            this.context = context;
            this.followCallback = followCallback;
            this.itemClickListener = itemClickListener;
            this.userItems = userItems;
            nameView = (TextView) view.findViewById(R.id.my_friends_info_name_tv);
            avatarView = (ImageView) view.findViewById(R.id.my_friends_info_user_icon_iv);
            followButton = (FollowBtnView) view.findViewById(R.id.my_friends_info_follow_btn);
            // The row and the follow button share this handler; onClick tells them apart by view
            // id.
            view.setOnClickListener(this);
            followButton.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.my_friends_info_follow_btn:
                    // Checks run in order (network, then login, then a pending request) before
                    // anything is sent.
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        ToastUtils.showShortToast(context, context.getResources().getString(R.string.net_not_available));
                        return;
                    }
                    // A logged-out user triggers no request; the target's openid goes to
                    // onFollowClick, and the caller decides what happens next.
                    if (!LoginManager.isLoggedIn()) {
                        FriendsInfoListEntity.UserItem item = userItems.get(position);
                        if (followCallback != null && item != null) {
                            followCallback.onFollowClick(item.openid);
                        }
                        return;
                    }
                    if (requesting) {
                        return;
                    }
                    if (needFollow) {
                        requestFollow(context, view, position, FriendViewHolder.this, followCallback, userItems);
                    } else {
                        // The copy keeps the index used by the dialogs pointing at the same
                        // entries even if the adapter's list is replaced or changed while they are
                        // open. ArrayList.addAll copies references, so isConcern updates made
                        // through the copy still reach the adapter's entries.
                        final ArrayList<FriendsInfoListEntity.UserItem> cloneUserItems = new ArrayList<>();
                        cloneUserItems.addAll(userItems);
                        // The prompt uses the remark name if one is set, otherwise the nickname.
                        final UnsubscribeDialog dialog = new UnsubscribeDialog(context, "确定不再关注" + (TextUtils.isEmpty(userItems.get(position).remarkName) ? userItems.get(position).nickName : userItems.get(position).remarkName) + "了吗？", "", "确定", "取消", true, true, true);
                        dialog.setListener(new UnsubscribeDialog.OnUnsubscribeListener() {
                            @Override
                            public void onConfirm() {
                                final UnsubscribeDialog confirmDialog = new UnsubscribeDialog(context, context.getString(R.string.cancel_concern_tip), "", "是", "否", true, true, true);
                                confirmDialog.setListener(new UnsubscribeDialog.OnUnsubscribeListener() {
                                    @Override
                                    public void onConfirm() {
                                        requestUnfollow(context, view, position, FriendViewHolder.this, followCallback, cloneUserItems, 1);
                                    }

                                    @Override
                                    public void onCancel() {
                                        confirmDialog.dismiss();
                                    }
                                });
                                // Confirming the first dialog sends an unfollow with fromType 0 at
                                // once and then shows the second dialog. Confirming that one sends
                                // another unfollow with fromType 1, while cancelling it only
                                // closes it.
                                requestUnfollow(context, view, position, FriendViewHolder.this, followCallback, cloneUserItems, 0);
                                confirmDialog.show();
                            }

                            @Override
                            public void onCancel() {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                    break;
                default:
                    // A click anywhere else on the row reports the stored list index, not the
                    // adapter position.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, position);
                    }
                    break;
            }
        }

    }

    /**
     * Sends a follow (third argument 1, fromType 0) for the entry at position, with a new random
     * UUID for each request. The button is not changed before the reply. On success it calls
     * onFollowSucceeded and then marks the entry followed. A null or unsuccessful reply shows a
     * toast and marks the entry unfollowed, and onFailure only clears requesting and shows a
     * toast.
     */
    private static void requestFollow(final Context context, final View v, final int position, final FriendViewHolder fvh, final FollowCallback followCallback, final ArrayList<FriendsInfoListEntity.UserItem> userItems) {
        requesting = true;
        String targetOpenId = userItems.get(position).openid;
        FollowManager.getInstance().followUser(context, targetOpenId, 1, UUID.randomUUID().toString(), 0, new ResponseCallback() {
            @Override
            public void onResponse(Object o) {
                requesting = false;
                BaseEntity baseEntity = (BaseEntity) o;
                if (baseEntity != null) {
                    if (baseEntity.succeed()) {
                        if (followCallback != null) {
                            followCallback.onFollowSucceeded();
                        }
                        showFollowed(v, fvh, position, userItems);
                    } else {
                        ToastUtils.showShortToast(context, baseEntity.msg);
                        showUnfollowed(v, fvh, position, userItems);
                    }
                } else {
                    ToastUtils.showShortToast(context, context.getResources().getString(R.string.friends_follow_fail));
                    showUnfollowed(v, fvh, position, userItems);
                }
            }

            @Override
            public void onFailure() {
                requesting = false;
                ToastUtils.showShortToast(context, context.getResources().getString(R.string.friends_follow_fail));
            }
        });
    }

    /**
     * Mirrors requestFollow with third argument 0 and the caller's fromType. On success it calls
     * onUnfollowSucceeded and marks the entry unfollowed; any other reply marks it followed again,
     * and onFailure leaves the button as it is.
     */
    private static void requestUnfollow(final Context context, final View v, final int position, final FriendViewHolder fvh, final FollowCallback followCallback, final ArrayList<FriendsInfoListEntity.UserItem> userItems, int fromType) {
        requesting = true;
        String targetOpenId = userItems.get(position).openid;
        FollowManager.getInstance().followUser(context, targetOpenId, 0, UUID.randomUUID().toString(), fromType, new ResponseCallback() {
            @Override
            public void onResponse(Object o) {
                requesting = false;
                BaseEntity baseEntity = (BaseEntity) o;
                if (baseEntity != null) {
                    if (baseEntity.succeed()) {
                        if (followCallback != null) {
                            followCallback.onUnfollowSucceeded();
                        }
                        showUnfollowed(v, fvh, position, userItems);
                    } else {
                        ToastUtils.showShortToast(context, baseEntity.msg);
                        showFollowed(v, fvh, position, userItems);
                    }
                } else {
                    ToastUtils.showShortToast(context, context.getResources().getString(R.string.friends_cancel_follow_fail));
                    showFollowed(v, fvh, position, userItems);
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
     * Does nothing for an empty list or an out-of-range position. Otherwise the entry's isConcern
     * is always set, but needFollow and the button change only if the holder is still bound to
     * that index. A holder recycled to another row keeps its own state, and the new isConcern
     * shows on the next bind. The view v is the tapped follow button, hence the FollowBtnView
     * cast.
     */
    private static void showUnfollowed(View v, FriendViewHolder fvh, int position, ArrayList<FriendsInfoListEntity.UserItem> userItems) {
        if (ListUtils.isEmpty(userItems) || position >= userItems.size() || position < 0) return;
        userItems.get(position).isConcern = 0;
        if (fvh.position != position) return;
        fvh.needFollow = true;
        fvh.position = position;
        ((FollowBtnView) v).showFollow();
    }

    /**
     * Same checks and holder test as showUnfollowed, but sets isConcern to 1 and the followed
     * look.
     */
    private static void showFollowed(View v, FriendViewHolder fvh, int position, ArrayList<FriendsInfoListEntity.UserItem> userItems) {
        if (ListUtils.isEmpty(userItems) || position >= userItems.size() || position < 0) return;
        userItems.get(position).isConcern = 1;
        if (fvh.position != position) return;
        fvh.needFollow = false;
        fvh.position = position;
        ((FollowBtnView) v).showFollowed();
    }

    /**
     * Protected, so a subclass can override how avatars are loaded.
     */
    protected void loadAvatar(Activity context, String imagePath, ImageView avatarView) {
        ImageLoaderUtils.loadHeadImage(context, imagePath, avatarView);
    }

    /**
     * Hooks for the screen using the adapter: success of each request type, and a follow tap by a
     * logged-out user, with the target's openid.
     */
    public interface FollowCallback {
        void onUnfollowSucceeded();

        void onFollowSucceeded();

        void onFollowClick(String targetOpenId);
    }
}
