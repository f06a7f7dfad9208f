/*
 * Keeps the blackboard page's three tabs and panels in step. Each show method records the tab
 * number, makes that panel visible and the other two invisible, and marks the matching tab view as
 * selected. Tab clicks go to the activity, which is registered as the click listener.
 */
package com.cn21.android.news.manage.logic;

import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.BlackBoardActivity;
import com.cn21.android.news.view.article.BlackBoardPanelView;

/**
 * 黑板报页面的三个标签(1 详情, 2 投稿, 3 贡献中): 点标签切换显示的面板, 当前标签选中。
 * state 0 为空闲; 切换进行中 isSwitching 为 true, 这时的点击不处理。
 */
public class BlackBoardTabController {
    private final BlackBoardViews views;
    private final View[] tabs;
    /**
     * Tab numbers run from 1 to 3 and map to tabs[number - 1]; the controller starts on the detail
     * tab.
     */
    private int currentTab = 1;
    private int state = 0;
    private boolean switching = false;

    public BlackBoardTabController(BlackBoardActivity activity, BlackBoardViews views) {
        this.views = views;
        tabs = new View[]{
                views.tabBarView.findViewById(R.id.tab_manage),
                views.tabBarView.findViewById(R.id.tab_submit),
                views.tabBarView.findViewById(R.id.tab_contribution)};
        for (View tab : tabs) {
            tab.setOnClickListener(activity);
        }
        updateTabs();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public int getState() {
        return state;
    }

    public boolean isSwitching() {
        return switching;
    }

    public void showDetailTab() {
        switchTo(1);
    }

    public void showSubmitTab() {
        switchTo(2);
    }

    public void showContributionTab() {
        switchTo(3);
    }

    private void switchTo(int tab) {
        // The flag is set and cleared within this one call.
        switching = true;
        currentTab = tab;
        // INVISIBLE rather than GONE keeps the hidden panels in the layout.
        panel(1).setPanelVisibility(tab == 1 ? View.VISIBLE : View.INVISIBLE);
        panel(2).setPanelVisibility(tab == 2 ? View.VISIBLE : View.INVISIBLE);
        panel(3).setPanelVisibility(tab == 3 ? View.VISIBLE : View.INVISIBLE);
        updateTabs();
        switching = false;
    }

    private BlackBoardPanelView panel(int index) {
        if (index == 1) {
            return views.articleListView;
        }
        // Any index other than 1 or 2 returns the contribution panel.
        return index == 2 ? views.submitPanelView : views.contributionPanelView;
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.length; i++) {
            // Tab i is selected when i + 1 equals currentTab; for example, currentTab 2 selects
            // tabs[1], the submit tab.
            tabs[i].setSelected(i + 1 == currentTab);
        }
    }
}
