/*
 * Plain holder of public, mutable view references for the blackboard page. BlackBoardTabController
 * reads the tab bar and the three panels from it, so those must be set before the controller is
 * built.
 */
package com.cn21.android.news.manage.logic;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.article.BlackBoardArticleListView;
import com.cn21.android.news.view.article.BlackBoardContributionPanelView;
import com.cn21.android.news.view.article.BlackBoardHeaderView;
import com.cn21.android.news.view.article.BlackBoardSubmitPanelView;
import com.cn21.android.news.view.article.BlackBoardTopBarView;

/**
 * 黑板报页面交给 BlackBoardTabController 的视图。
 */
public class BlackBoardViews {
    public ImageView backButton;
    public View appBarView;
    public Toolbar toolbar;
    public BlackBoardHeaderView headerView;
    public View headerContentView;
    public View headerFooterView;
    /**
     * Must contain tab_manage, tab_submit and tab_contribution, which the controller looks up by
     * id.
     */
    public View tabBarView;
    public BlackBoardTopBarView topBarView;
    public View topBarContentView;
    public BlackBoardArticleListView articleListView;
    public BlackBoardSubmitPanelView submitPanelView;
    public BlackBoardContributionPanelView contributionPanelView;
    public CommonStateView stateView;
}
