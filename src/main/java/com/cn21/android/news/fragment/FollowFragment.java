/*
 * The follow tab page. It inflates the follow layout, hands the list view and a list header to
 * HomeFollowPresenter, and leaves loading to the presenter. Refreshes come from a successful
 * publish or from tapping the tab again. Scrolling to the top works directly on the list's
 * RecyclerView.
 */
package com.cn21.android.news.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.common.HomeFollowPresenter;
import com.cn21.android.news.manage.common.HomeUpdateListRootView;
import com.cn21.android.news.model.PublishResultEntity;
import com.cn21.android.news.tab.TabContentView;
import com.cn21.android.news.utils.LoginManager;

/**
 * 首页的“关注”页（顶部选项卡第 2 个）：关注的人的信息流，加载、翻页与列表都在 HomeFollowPresenter 中
 */
public class FollowFragment extends Fragment implements TabContentView {

    private HomeUpdateListRootView listRootView;
    private HomeFollowPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_follow, container, false);
        // The layout's own toolbar is hidden in this tab.
        view.findViewById(R.id.tool_barView_home_dynamic).setVisibility(View.GONE);
        listRootView = (HomeUpdateListRootView) view.findViewById(R.id.listRootView_home_update);
        listRootView.initViews();
        // Inflated with no parent because the presenter attaches the header to the list itself.
        View headerView = inflater.inflate(R.layout.fragment_home_follow_list_header, null, false);
        presenter = new HomeFollowPresenter(getActivity(), listRootView, headerView);
        // The first load depends on the login state at the time the view is created.
        presenter.refreshIfEmpty(LoginManager.isLoggedIn());
        return view;
    }

    /** 发布成功后刷新关注信息流 */
    public void onPublishResult(PublishResultEntity result) {
        // Only ret == 1 refreshes; any other result, or null, leaves the list as is.
        if (result != null && result.ret == 1) {
            refreshList();
        }
    }

    /** 再点一下当前的“关注”选项卡：刷新 */
    public void refreshList() {
        // Before onCreateView the presenter is null, so the call does nothing.
        if (presenter != null) {
            // Sets page state 1 before reloading the first page, the same order
            // GroupArticleListFragment uses on retry.
            listRootView.setPageState(1);
            presenter.loadFirstPage();
        }
    }

    @Override
    public void scrollToTop() {
        if (listRootView != null) {
            // Jumps without animation; it does nothing before the view exists.
            listRootView.recyclerView.scrollToPosition(0);
        }
    }
}
