/*
 * Lists the users the account specially follows, 20 per page, under a header row, and keeps the
 * first page cached in preferences as JSON with a save time. On start it shows the cached list if
 * one exists and then asks the network for fresh data. refresh resets page to 1 and loadMore
 * increments it. Each failure path decrements it again, so page returns to the last page that
 * loaded. Follow and special-follow events for this account only set needRefresh. onResume then
 * reloads page 1 and rebuilds the title count.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.user.FollowUserAdapter;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.material.event.FollowEvent;
import com.cn21.android.news.material.event.SpecialFollowEvent;
import com.cn21.android.news.model.MyFollowListRes;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.JsonUtils;
import com.cn21.android.news.utils.ListUtils;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.PrefsUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.StateButtonListener;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.adapter.ListAdapter;
import com.cn21.android.news.view.adapter.OnItemClickListener2;
import com.cn21.android.news.view.decoration.SpacingDividerDecoration;

import java.util.HashMap;
import java.util.Map;

public class MySpecialFollowActivity extends BaseRefreshActivity {

    /**
     * Sent as the request's pageSize and compared with each result size. A page with fewer users
     * is taken as the last one.
     */
    private static final int PAGE_SIZE = 20;
    private static final String KEY_MY_FOLLOW_REFRESH_TIME_SUFFIX = "key_my_special_follow_refresh_time";
    private static final String KEY_MY_FOLLOW_LIST_SUFFIX = "key_my_special_follow_list";
    private ToolBarView toolBar;
    Context context;
    String tag = MySpecialFollowActivity.class.getSimpleName();
    private int followCount;
    /**
     * Set by the event handlers and cleared by onResume after it starts the reload.
     */
    private boolean needRefresh = false;
    //自定义视图
    CommonStateView stateView;
    private FollowUserAdapter adapter;
    /**
     * Holds the most recent call, replaced on each network load.
     */
    private retrofit2.Call<MyFollowListRes> request;

    public static void start(Context context) {
        Intent intent = new Intent(context, MySpecialFollowActivity.class);
        ActivityUtils.startActivity((Activity) context, intent);
    }

    /**
     * Stores the save time together with the JSON. isCacheExpired reads that time back from the
     * same key.
     */
    private void saveCache(MyFollowListRes mRes) {
        PrefsUtils.putLong(KEY_MY_FOLLOW_REFRESH_TIME_SUFFIX, System.currentTimeMillis());
        PrefsUtils.putString(KEY_MY_FOLLOW_LIST_SUFFIX, JsonUtils.toJson(mRes));
    }


    /**
     * Page 1 replaces the data. The footer is shown in state 0 when 20 or more users came back,
     * and hidden when fewer. Later pages append. For example, page 2 with 7 users appends them and
     * sets footer state 2. An empty later page only sets state 2. isJson only matters when page 1
     * is empty.
     */
    private void renderList(MyFollowListRes res, boolean isJson) {
        if (res.users != null) {
            if (page == 1) {
                if (res.users.size() > 0) {
                    adapter.setData(res.users);
                } else {
                    if (isJson) {
                        stateView.setPageState(0);
                    }
                }
                if (res.users.size() >= PAGE_SIZE) {
                    adapter.setFooterVisible(true);
                    adapter.setFooterState(0);
                } else {
                    adapter.setFooterVisible(false);
                }
            } else {
                if (res.users.size() >= PAGE_SIZE) {
                    adapter.addData(res.users);
                } else if (res.users.size() > 0) {
                    adapter.addData(res.users);
                    adapter.setFooterState(2);
                } else {
                    adapter.setFooterState(2);
                }
            }
            // Checked after rendering, so cached rows shown while offline get footer state 1.
            if (!NetworkUtils.isConnected(context)) {
                adapter.setFooterState(1);
            }
        }
    }

    private void onListLoaded(MyFollowListRes res) {
        // Always passes true, so an empty first page puts the state view back to 0.
        renderList(res, true);

    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.container);
        recyclerView = (RecyclerView) findViewById(R.id.my_latest_comments_recyclerview);
        recyclerView.addItemDecoration(new SpacingDividerDecoration(this, R.drawable.recycleview_divider_light_half));
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.my_follow_toolbar);
        setSupportActionBar(toolBar);
        // The count comes from stored account data. A count of 3 gives the title plus " ( 3 ) ". A
        // count of 0 or less shows the bare title.
        followCount = AccountUtils.getSpecialFollowCount();
        StringBuilder sb = new StringBuilder(getString(R.string.my_special_follow_title));
        if (followCount > 0) {
            sb.append(" ( ");
            sb.append(followCount);
            sb.append(" ) ");
        }
        toolBar.setCenterTitleTxt(sb.toString());
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                onBack();
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onCenterClick() {

            }
        });
    }

    private void initStateView() {
        stateView = (CommonStateView) findViewById(R.id.stateView);
        stateView.setPageFrom(4);
        stateView.setOnButtonClickListener(new StateButtonListener() {
            @Override
            public void onButtonClick() {
                AddFollowActivity.start(context, false);
            }
        });
        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                // Offline retries only show a toast. Online retries go through refresh, which
                // resets page to 1.
                if (!NetworkUtils.isConnected(MySpecialFollowActivity.this)) {
                    MySpecialFollowActivity.this.showToast(MySpecialFollowActivity.this.getString(R.string.net_not_available));
                } else {
                    refresh();
                }
            }
        });
    }

    /**
     * Starts in state 1. A cached list with users is drawn at once, and is refreshed if
     * isCacheExpired says so. A missing, unparsable or empty cache goes straight to the network.
     * With a time span of 0, any cache saved even 1 ms earlier counts as expired.
     */
    private void loadCache() {
        stateView.setPageState(1);
        String jsonMyFollowList = PrefsUtils.getString(KEY_MY_FOLLOW_LIST_SUFFIX, "");
        if (!TextUtils.isEmpty(jsonMyFollowList)) {
            MyFollowListRes myFollowListRes1 = JsonUtils.fromJson(jsonMyFollowList, MyFollowListRes.class);
            if (myFollowListRes1 != null && myFollowListRes1.users != null && myFollowListRes1.users.size() > 0) {
                stateView.setPageState(0);
                onListLoaded(myFollowListRes1);
                LogUtils.info(tag, "--从本地加载数据：" + myFollowListRes1.users.size());
                if (isCacheExpired(KEY_MY_FOLLOW_REFRESH_TIME_SUFFIX, 0)) {
                    refresh();
                }
            } else {
                refresh();
            }
        } else {
            refresh();
        }
    }

    private void loadFromNetwork() {
        // When offline, the spinner stops and a page advanced by loadMore is rolled back, so the
        // next attempt asks for the same page. With nothing shown, the user gets a toast and state
        // 3.
        if (!NetworkUtils.isConnected(context)) {
            updateRefreshing(false);
            if (page > 1) {
                page--;
            }
            adapter.setFooterState(1);
            if (adapter.getDataCount() <= 0) {
                ToastUtils.show(context, getResources().getString(R.string.net_not_available));
                stateView.setPageState(3);
            }
            return;
        }
        Map<String, String> paramMap = new HashMap<>();
        //openid
        paramMap.put("openid", AccountUtils.getOpenId());
        paramMap.put("searchType", String.valueOf(3));
        paramMap.put("pageSize", String.valueOf(PAGE_SIZE));
        paramMap.put("pageNum", String.valueOf(page));
        request = getApiService().getSpecialFollowList(RequestParamUtils.buildParams(context, paramMap));
        request.enqueue(new ApiCallback<MyFollowListRes>() {

            @Override
            public void onSuccess(MyFollowListRes res) {
                // The callback can run after the screen is closing, so it changes no views then.
                // The cast assumes this activity is a BaseActivity3.
                if (!((BaseActivity3) context).isFinishing()) {
                    isLoading = false;
                    updateRefreshing(false);
                    // A successful response with users is cached, on page 1 only, and rendered.
                    // Success with no users goes to onRequestFailed. A null or unsuccessful
                    // response goes to onRequestFinished.
                    if (res != null && res.succeed()) {
                        if (!ListUtils.isEmpty(res.users)) {
                            stateView.setPageState(0);
                            if (page == 1) {
                                saveCache(res);
                            }
                            LogUtils.info(tag, "--从网络加载数据：" + res.users.size());
                            onListLoaded(res);
                        } else {
                            onRequestFailed();
                        }
                    } else {
                        onRequestFinished();
                    }
                }

            }

            @Override
            public void onFailure() {
                // isLoading is not reset here but inside onRequestFinished.
                if (!((BaseActivity3) context).isFinishing()) {
                    updateRefreshing(false);
                    onRequestFinished();
                }
            }

        });
    }

    /**
     * Used when the server returns no users. On page 1 it shows state 2 and empties the stored
     * list, so the next launch does not show old rows. On a later page it sets footer 2 and rolls
     * back page: an empty page 3 sets page to 2.
     */
    final void onRequestFailed() {
        isLoading = false;
        if (page == 1) {
            stateView.setPageState(2);
            //清除老缓存数据
            PrefsUtils.putString(KEY_MY_FOLLOW_LIST_SUFFIX, "");
        }
        if (page > 1) {
            adapter.setFooterState(2);
            page--;
        }
    }

    /**
     * Covers network failures and unsuccessful responses. The footer goes to state 1 and page
     * rolls back. If nothing has been displayed, a toast and state 3 are shown.
     */
    final void onRequestFinished() {
        isLoading = false;
        adapter.setFooterState(1);
        if (page > 1) {
            page--;
        }
        if (adapter.getDataCount() <= 0) {
            ToastUtils.show(context, getResources().getString(R.string.net_not_available));
            stateView.setPageState(3);
        }
    }

    private void addHeaderView() {
        // Inflated with no parent, so the header's root layout params are not applied from a
        // container here.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_special_follow_user, null, false);
        FollowUserHeader header = new FollowUserHeader(headerView, context);
        adapter.setHeader(header);
    }

    @Override
    protected ListAdapter getAdapter() {
        return createAdapter();
    }

    @Override
    public boolean isCacheExpired(String key, long timeSpace) {
        long time = PrefsUtils.getLong(key, 0l);
        if ((System.currentTimeMillis() - time) > timeSpace) {
            return true;
        }
        return false;
    }

    @Override
    protected void refresh() {
        // Resets to the first page and shows the spinner before the request. loadFromNetwork stops
        // the spinner on every path.
        page = 1;
        refreshLayout.setRefreshing(true);
        loadFromNetwork();
    }

    @Override
    public void loadMore() {
        // Incremented before the request. The offline and failure paths undo it.
        page++;
        loadFromNetwork();
    }

    protected FollowUserAdapter createAdapter() {
        adapter = new FollowUserAdapter(this);
        // footerView must already exist in the base class when this runs.
        adapter.setFooterView(footerView);
        adapter.setOnItemClickListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(View view, int position) {
                // The clicked row's view tag must hold a SpecFollowUserEntity, whose openid opens
                // that user's profile.
                MyFollowListRes.SpecFollowUserEntity user = (MyFollowListRes.SpecFollowUserEntity) view.getTag();
                        UserInfoActivity.launch(MySpecialFollowActivity.this, user.openid);
            }
        });
        addHeaderView();
        return adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_special_follow);
        context = this;
        // Registered for the whole lifetime so events sent while another screen is on top are
        // received. The pending refresh is applied in onResume.
        EventBusHelper.register(this);
        // stateView is set up before loadCache, which changes page states straight away.
        initViews();
        initToolBar();
        initStateView();
        initList();
        loadCache();
        initRefresh();
    }


    @com.squareup.otto.Subscribe
    public void onFollow(FollowEvent followEvent) {
        if (followEvent != null && followEvent.openId != null) {
            String openIds = followEvent.openId;
            if (openIds.equals(getOpenId())) {
                String state = followEvent.state;
                if (!TextUtils.isEmpty(state)) {
                    needRefresh = true;
                }
            }
        }
    }


    @Override
    protected void onResume() {
        // Reloads page 1 without turning on the refresh spinner, unlike refresh. The title is
        // rebuilt from the stored count: 5 gives "(5)" with no spaces, and 0 gives no suffix.
        super.onResume();
        LogUtils.info(tag, "--onResume:");
        if (needRefresh) {
            page = 1;
            loadFromNetwork();
            needRefresh = false;
            int count = AccountUtils.getSpecialFollowCount();
            String countStr = "";
            if (count > 0) {
                countStr = "(" + count + ")";
            }
            toolBar.setCenterTitleTxt(getString(R.string.my_special_follow_title) + countStr);
        }
    }


    @com.squareup.otto.Subscribe
    public void onSpecialFollow(SpecialFollowEvent followEvent) {
        if (followEvent != null && followEvent.openId != null) {
            String openIds = followEvent.openId;
            if (openIds.equals(getOpenId())) {
                String state = followEvent.state;
                if (!TextUtils.isEmpty(state)) {
                    needRefresh = true;
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, matching the registration made in onCreate.
        EventBusHelper.unregister(this);
        super.onDestroy();
    }


}
