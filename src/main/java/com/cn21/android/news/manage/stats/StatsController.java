/*
 * Updates the statistics area of UserInfoActivity through the views held in StatsConfig. refresh
 * copies the current user's counts into the count views. selectTab marks one tab as selected and
 * shows the matching panel.
 */
package com.cn21.android.news.manage.stats;

import android.view.View;

import com.cn21.android.news.activity.UserInfoActivity;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.view.user.ConcernPanel;

/**
 * 个人主页统计区：显示发文/关注/粉丝数，切换面板。tab 0 发文，1 关注，2 粉丝。
 */
public class StatsController {
    private final UserInfoActivity activity;
    private final StatsConfig config;
    /**
     * Only stored and returned here; nothing else in this class uses it.
     */
    private int scrollHeight;

    public StatsController(UserInfoActivity activity, StatsConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public void setScrollHeight(int height) {
        scrollHeight = height;
    }

    public int getScrollHeight() {
        return scrollHeight;
    }

    public void refresh() {
        UserEntity user = activity.user;
        // When no user is loaded yet, the views keep their old text.
        if (user == null) {
            return;
        }
        config.postCountView.setText(String.valueOf(user.shareCount));
        config.followCountView.setText(String.valueOf(user.concernCount));
        config.fansCountView.setText(String.valueOf(user.fansCount));
        // 看自己的主页时没有私信入口
        config.messageButtonArea.setVisibility(activity.isSelf() ? View.GONE : View.VISIBLE);
    }

    public void selectTab(int index) {
        config.postTab.setSelected(index == 0);
        config.followTab.setSelected(index == 1);
        config.fansTab.setSelected(index == 2);

        // For index 3 or any other value outside 0-2, no tab is selected and the concern panel
        // shows the fans list, since only 1 picks follows.
        config.panelView.setCurrent(index == 0);
        config.panelView.setPanelVisibility(index == 0 ? View.VISIBLE : View.INVISIBLE);
        config.concernPanel.setActive(index != 0);
        if (index != 0) {
            config.concernPanel.showList(index == 1 ? ConcernPanel.LIST_FOLLOWS : ConcernPanel.LIST_FANS);
        }
        config.concernPanel.setPanelVisibility(index != 0 ? View.VISIBLE : View.INVISIBLE);
        // The private panel is hidden whichever tab is chosen.
        config.privatePanel.setCurrent(false);
        config.privatePanel.setPanelVisibility(View.INVISIBLE);
    }
}
