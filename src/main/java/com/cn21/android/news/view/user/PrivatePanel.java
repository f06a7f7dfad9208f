/*
 * Holds the user page private-message panel: a click on its message area sends a signed-out user
 * to login and otherwise opens a chat between the viewed user and the signed-in account.
 * adjustLayout sizes the panel to the content view's height, and the current flag is only stored.
 */
package com.cn21.android.news.view.user;

import android.view.View;
import android.view.ViewGroup;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.UserInfoActivity;
import com.cn21.android.news.manage.UserManager;
import com.cn21.android.news.ui.message.ChatActivity;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.LoginUtils;

/**
 * 个人主页的私信面板（user_info_private_panel），点击“私信”区域打开与该用户的聊天
 */
public class PrivatePanel {
    final UserInfoActivity activity;
    final UserManager userManager;
    final View panel;
    boolean current;

    public PrivatePanel(final UserInfoActivity activity, final UserManager userManager) {
        this.activity = activity;
        this.userManager = userManager;
        this.panel = activity.findViewById(R.id.user_info_private_panel);
        // The chat click is bound to the message area, separate from any panel listener set
        // through setOnPanelClickListener.
        activity.findViewById(R.id.user_info_message_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginUtils.isLoggedIn()) {
                    LoginUtils.openLogin(activity, 0);
                } else {
                    // The first id is the viewed user's open id from UserManager; the second is
                    // the signed-in account's.
                    ChatActivity.start(activity, userManager.getOpenId(), AccountUtils.getOpenId(), 0);
                }
            }
        });
    }

    public void adjustLayout() {
        ViewGroup.LayoutParams params = panel.getLayoutParams();
        params.height = activity.getContentView().getHeight();
        panel.setLayoutParams(params);
    }

    public void setOnPanelClickListener(View.OnClickListener listener) {
        panel.setOnClickListener(listener);
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setPanelVisibility(int visibility) {
        panel.setVisibility(visibility);
    }
}
