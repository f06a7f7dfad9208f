/*
 * Keeps UserInfoActivity's loading flag and user field in step with UserManager. loading is set
 * when a load starts and cleared on both outcomes.
 */
package com.cn21.android.news.activity;

import com.cn21.android.news.model.UserEntity;

/**
 * 把 UserManager 加载用户的过程交给个人主页：首次加载显示加载中，失败且还没有用户时显示空页。
 */
public class UserLoadListener {
    private final UserInfoActivity activity;

    public UserLoadListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    public void onLoadStart() {
        activity.loading = true;
        if (activity.user == null) {
            activity.showLoading();
        }
    }

    public void onLoaded(UserEntity user) {
        // loading is cleared before the finishing check, so the flag stays correct even when the
        // result is discarded.
        activity.loading = false;
        if (activity.isFinishing()) {
            return;
        }
        activity.user = user;
        activity.showContent();
        activity.onUserLoaded(user);
        activity.concernPanel.setUser(user);
        activity.refreshStatistics();
    }

    public void onLoadFailed() {
        activity.loading = false;
        if (activity.isFinishing()) {
            return;
        }
        // A failure after an earlier success keeps the user already shown and does not switch to
        // the empty page.
        if (activity.user == null) {
            activity.showEmpty();
        }
    }
}
