package com.cn21.android.news.view.user;

import android.view.View;
import android.view.ViewGroup;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.UserInfoActivity;

/**
 * 个人主页的发文面板（layout 中的 user_info_post_panel）
 */
public class PanelView {
    final UserInfoActivity activity;
    final View panel;
    boolean current;

    public PanelView(UserInfoActivity activity) {
        this.activity = activity;
        this.panel = activity.findViewById(R.id.user_info_post_panel);
    }

    /**
     * 面板高度撑满内容区，布局完成后调用
     */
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

    public boolean isCurrent() {
        return current;
    }

    public void setPanelVisibility(int visibility) {
        panel.setVisibility(visibility);
    }
}
