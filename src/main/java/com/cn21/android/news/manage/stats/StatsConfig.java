/*
 * Plain holder for the profile header's views, with public fields the caller fills before
 * StatsController uses it. StatsController reads the count views, the message button area, the
 * three tabs and the three panels without null checks, so each of those must be set.
 */
package com.cn21.android.news.manage.stats;

import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.view.user.ConcernPanel;
import com.cn21.android.news.view.user.HeaderPresenter;
import com.cn21.android.news.view.user.PanelView;
import com.cn21.android.news.view.user.PrivatePanel;

/**
 * 个人主页统计区（发文/关注/粉丝计数与面板切换）用到的视图
 */
public class StatsConfig {
    public View headerView;
    public View avatarArea;
    public View contentView;

    public ConcernPanel concernPanel;
    public PanelView panelView;
    public PrivatePanel privatePanel;
    public HeaderPresenter headerPresenter;
    public View headerLayout;
    public View scrollView;
    public TextView nameView;
    public TextView concernButton;
    public View postTab;
    public View fansTab;
    public View infoLayout;
    public View footerView;
    public TextView postCountView;
    public TextView fansCountView;
    public View followButtonArea;
    public View messageButtonArea;
    public View followTab;
    public TextView followCountView;
}
