/*
 * Starts a special follow from the fans/follow panel: a logged-out user is sent to login, passing
 * 25, and while another request is pending the tap does nothing.
 */
package com.cn21.android.news.activity;

import com.cn21.android.news.utils.LoginUtils;
import com.cn21.android.news.view.user.ConcernPanel;

/**
 * 粉丝/关注面板里的特别关注操作：未登录先登录（login_to 25，登录后重新特别关注）。
 */
class ConcernPanelListener implements ConcernPanel.PanelListener {
    private final UserInfoActivity activity;

    ConcernPanelListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSpecialFollow() {
        if (!LoginUtils.isLoggedIn()) {
            LoginUtils.openLogin(activity, 25);
        } else if (!activity.requestPending) {
            activity.requestSpecialFollow();
        }
    }
}
