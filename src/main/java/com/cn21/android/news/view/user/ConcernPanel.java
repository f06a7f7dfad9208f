/*
 * Controls the user page's follow/fans panel: it finds its views in the activity, shows a
 * special-follow button only for another user already followed, and, while active, loads the
 * follows or fans list through FollowManager and fills the list layout with one name per user. The
 * button cancels special follow through UserManager when it is already set, and otherwise hands
 * off to the PanelListener via retryAction. active gates every load, so setActive(true) must come
 * before setUser or showList for them to fetch anything.
 */
package com.cn21.android.news.view.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.UserInfoActivity;
import com.cn21.android.news.manage.FollowManager;
import com.cn21.android.news.manage.UserCallback;
import com.cn21.android.news.manage.UserManager;
import com.cn21.android.news.model.FriendsInfoListEntity;
import com.cn21.android.news.model.UserEntity;

/**
 * 个人主页的关注/粉丝面板（user_info_concern_panel）：该用户的关注或粉丝列表，
 * 以及已关注时的“特别关注”按钮。
 */
public class ConcernPanel {
    /** 关注列表（与 MyFollowActivity 的 list_type 相同） */
    public static final int LIST_FOLLOWS = 3;
    /** 粉丝列表 */
    public static final int LIST_FANS = 5;

    /** retryAction：特别关注 */
    private static final int ACTION_SPECIAL_FOLLOW = 3;

    public interface PanelListener {
        void onSpecialFollow();
    }

    final UserInfoActivity activity;
    final UserManager userManager;
    final View panel;
    final TextView specialButton;
    final LinearLayout listLayout;
    PanelListener panelListener;
    UserEntity user;
    boolean active;
    /**
     * Passed straight to FollowManager as the list kind, LIST_FOLLOWS or LIST_FANS.
     */
    int listType = LIST_FOLLOWS;

    public ConcernPanel(UserInfoActivity activity, UserManager userManager) {
        this.activity = activity;
        this.userManager = userManager;
        this.panel = activity.findViewById(R.id.user_info_concern_panel);
        this.specialButton = (TextView) activity.findViewById(R.id.user_info_special_follow);
        this.listLayout = (LinearLayout) activity.findViewById(R.id.user_info_concern_list);
        specialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null user, as after updateUser(null), falls through to the special-follow
                // branch.
                if (user != null && user.isSpecConcern == 1) {
                    ConcernPanel.this.userManager.cancelSpecialFollow(new UserCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailure(int error, String msg) {
                            // Shows the callback's message when present, otherwise the local
                            // fallback string.
                            ConcernPanel.this.activity.showToast(!TextUtils.isEmpty(msg) ? msg
                                    : ConcernPanel.this.activity.getString(R.string.user_info_special_cancel_failed));
                        }
                    });
                } else {
                    retryAction(ACTION_SPECIAL_FOLLOW);
                }
            }
        });
    }

    public void setPanelListener(PanelListener listener) {
        this.panelListener = listener;
    }

    public void setOnPanelClickListener(View.OnClickListener listener) {
        panel.setOnClickListener(listener);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPanelVisibility(int visibility) {
        panel.setVisibility(visibility);
    }

    public void showList(int type) {
        listType = type;
        reload();
    }

    public void retryAction(int action) {
        // Only ACTION_SPECIAL_FOLLOW is handled, and only when a listener is set; any other action
        // is ignored.
        if (action == ACTION_SPECIAL_FOLLOW && panelListener != null) {
            panelListener.onSpecialFollow();
        }
    }

    public void setUser(UserEntity user) {
        updateUser(user);
    }

    public void updateUser(UserEntity user) {
        this.user = user;
        // A null user is stored but leaves the button and list as they were.
        if (user == null) {
            return;
        }
        updateSpecialConcern(user);
        if (active) {
            reload();
        }
    }

    /**
     * Expects a non-null user, since its fields are read without a check.
     */
    public void updateSpecialConcern(UserEntity user) {
        this.user = user;
        // 只有已关注的他人才能特别关注
        if (user.isConcern == 1 && !activity.isSelf()) {
            specialButton.setVisibility(View.VISIBLE);
            specialButton.setText(user.isSpecConcern == 1 ? R.string.user_info_special_followed : R.string.user_info_special_follow);
        } else {
            specialButton.setVisibility(View.GONE);
        }
    }

    public void reload() {
        if (!active) {
            return;
        }
        // A fresh FollowManager per call, keyed by the list type and the UserManager's open id.
        FollowManager followManager = new FollowManager(activity, listType, userManager.getOpenId());
        followManager.setListener(new FollowManager.FollowListener() {
            @Override
            public void onLoadStart(int page) {
            }

            @Override
            public void onLoaded(FriendsInfoListEntity res, int page) {
                // Drops results that arrive while the activity is finishing or that carry no
                // usable user list, keeping the rows already shown.
                if (activity.isFinishing() || res == null || !res.succeed() || res.users == null) {
                    return;
                }
                // Each accepted result replaces all rows; the remark name is shown when non-empty,
                // else the nickname.
                listLayout.removeAllViews();
                for (FriendsInfoListEntity.UserItem item : res.users) {
                    TextView nameView = new TextView(activity);
                    nameView.setText(TextUtils.isEmpty(item.remarkName) ? item.nickName : item.remarkName);
                    listLayout.addView(nameView);
                }
            }

            @Override
            public void onLoadFailed(int page) {
            }
        });
        followManager.load();
    }
}
