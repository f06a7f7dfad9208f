/*
 * Hosts the follow feed, showing a titled toolbar and handing all list loading and rendering to a
 * HomeFollowPresenter built over the list root view and an inflated header. Follow-reload,
 * publish-success and login bus events all lead to onRetry, which reloads the first page and, for
 * a logged-in user, also requests the home ad. The bus registration made in onCreate is removed in
 * onDestroy.
 */
package com.cn21.android.news.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.manage.common.HomeFollowPresenter;
import com.cn21.android.news.manage.common.HomeUpdateListRootView;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.HomeEvent;
import com.cn21.android.news.material.events.LoginEvent;
import com.cn21.android.news.material.events.PublishEvent;
import com.cn21.android.news.utils.LoginManager;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ToolBarView;
import com.squareup.otto.Subscribe;

public class HomeFollowActivity extends BaseActivity implements CommonStateView.OnErrorListener {
    private HomeUpdateListRootView listRootView;
    private ToolBarView toolBar;
    private View headerView;
    /**
     * The presenter that owns the list; it is created in initData and set to null in onDestroy.
     */
    private HomeFollowPresenter followAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home_follow);
        isSwipeEnable = false; //左滑不可用
        BusProvider.register(this);

        initToolBar();
        initViews();
        initData();
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.tool_barView_home_dynamic);
        setSupportActionBar(toolBar);
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setRightIvVisibility(View.GONE);

        toolBar.setCenterTitleTxt(getString(R.string.common_follow));

        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onLeftClick() {
                finishActivity();
            }

            @Override
            public void onRightIconClick() {

            }

            @Override
            public void onRightTextClick() {

            }
        });
    }

    private void initViews() {
        listRootView = (HomeUpdateListRootView) findViewById(R.id.listRootView_home_update);
        // The header is inflated without a parent and handed to the presenter in initData.
        headerView  = LayoutInflater.from(this).inflate(R.layout.fragment_home_follow_list_header, null, false);
    }

    private void initData() {
        // The root view is set up and given this screen as its error listener before the presenter
        // is built over it and asked to refresh when empty.
        listRootView.initViews();
        listRootView.setErrorListener(this);
        // 初始化Adapter
        followAdapter = new HomeFollowPresenter(this, listRootView, headerView);
        followAdapter.refreshIfEmpty(true);
    }

    // 重新加载数据
    @Override
    public void onRetry() {
        // Offline, the root view shows its network tips and no reload is started.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            listRootView.showNetworkTips();
            return;
        }
        listRootView.setPageState(1);
        // 刷新信息流
        followAdapter.loadFirstPage();
        // The home ad is requested only for logged-in users, after the feed reload has begun.
        if (LoginManager.isLoggedIn()) {
            followAdapter.requestHomeAd();
        }
    }

    // 首页关注信息流刷新
    @Subscribe
    public void onHomeFollowEvent(HomeEvent event) {
        if (event != null && event.isNeedToReloadFollow) {
            onRetry();
        }
    }

    @Subscribe
    public void onPublishEvent(PublishEvent event) {
        if (event != null && event.publishSuccess) {
            onRetry();
        }
    }

    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        if (event != null && 1 == event.loginState) {
            onRetry();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter reference is dropped before the bus is unregistered.
        followAdapter = null;

        BusProvider.unregister(this);
    }
}
