/*
 * Handles the follow button on a user's profile. A logged-out user is sent to login, passing 5.
 * While a request is running (requestPending) clicks are ignored. The follow case is handed to the
 * activity's requestFollow; the unfollow case runs here, setting requestPending before the call
 * and clearing it in both callbacks.
 */
package com.cn21.android.news.activity;

import android.text.TextUtils;
import android.view.View;

import com.cn21.android.news.manage.FollowCallback;
import com.cn21.android.news.manage.UserManager;
import com.cn21.android.news.utils.LoginUtils;

/**
 * 个人主页顶部关注按钮。follow 为 true 时点击关注（未登录先登录，login_to 5 登录后重新关注），
 * 为 false 时点击取消关注。
 */
class ConcernClickListener implements View.OnClickListener {
    private final UserInfoActivity activity;
    private final boolean follow;

    ConcernClickListener(UserInfoActivity activity, boolean follow) {
        this.activity = activity;
        this.follow = follow;
    }

    @Override
    public void onClick(View v) {
        if (!LoginUtils.isLoggedIn()) {
            LoginUtils.openLogin(activity, 5);
            return;
        }
        // Blocks double taps so only one follow or unfollow request runs at a time.
        if (activity.requestPending) {
            return;
        }
        // For follow, requestFollow is expected to manage requestPending itself; this listener
        // does not set it.
        if (follow) {
            activity.requestFollow();
            return;
        }
        // Set before the request starts, so a second tap during the network call returns at the
        // check above.
        activity.requestPending = true;
        activity.userManager.unfollow(new FollowCallback() {
            @Override
            public void onSuccess() {
                activity.requestPending = false;
            }

            @Override
            public void onFailure(int error, String msg) {
                // Cleared first so the user can try again after the toast.
                activity.requestPending = false;
                // A server error that carries a message shows that message; any other failure
                // shows the generic unfollow-failed text.
                if (error == UserManager.SERVER_ERROR && !TextUtils.isEmpty(msg)) {
                    activity.showToast(msg);
                } else {
                    activity.showToast(activity.getString(com.cn21.android.news.R.string.user_info_unfollow_failed));
                }
            }
        });
    }
}
