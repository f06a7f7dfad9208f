/*
 * Paged user list with pull-to-refresh, load-more on scroll and a footer that can be tapped to
 * retry; tapping a row opens that user's profile. Intent extras pick one of two modes. A non-zero
 * messageId requests searchType 14 and puts the total in the title. messageId 0 picks searchType 6
 * or 10 from itemId, titles the bar with itemName and caches the first page per itemId. Each
 * request goes through requestUsers with the current pageNum and ends in onUsersResult or
 * onRequestFailed, which clear the shared loadingMore flag and roll pageNum back when a later page
 * fails.
 */
package com.cn21.android.news.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.ArticleConverter;
import com.cn21.android.news.manage.UserListCache;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.model.UserListRes;
import com.cn21.android.news.net.api.ApiCallback;
import com.cn21.android.news.net.api.ApiFactory;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.adapter.OnItemClickListener2;
import com.cn21.android.news.view.adapter.UserListAdapter;
import com.cn21.android.news.view.decoration.DividerItemDecoration2;

import java.util.HashMap;
import java.util.Map;

public class GoldUserListActivity extends BaseActivity {

    protected static final String TAG = GoldUserListActivity.class.getSimpleName();

    protected Context context;

    protected ApiService userApi;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected SwipeRefreshLayout refreshLayout;
    /**
     * Guards against overlapping loads. Pull-to-refresh, scroll paging and the footer retry set it
     * before requesting, and both result handlers clear it.
     */
    protected boolean loadingMore;

    /**
     * One-based page index sent to the server. loadMore raises it before the request, and failures
     * on later pages lower it again.
     */
    protected int pageNum = 1;
    private ToolBarView toolBarView;

    CommonStateView stateView;

    UserListAdapter userAdapter;

    private int messageId;
    private String itemName;
    private String itemId;

    private UserListCache userCache = new UserListCache();
    /**
     * Holds only the latest call, so onDestroy can cancel just that one.
     */
    private retrofit2.Call<UserListRes> request;

    /**
     * Page 1 replaces the adapter data and later pages append. On page 1, a batch of 20 (the page
     * size sent with each request) or more sets footer 0 and a shorter one sets 2. On later pages
     * a full batch leaves the footer unchanged. emptyState only matters for an empty page 1:
     * cached data passes false, so only a fresh response can show page state 2.
     */
    private void handleUsers(UserListRes response, boolean emptyState) {
        if (response.users != null) {
            if (pageNum == 1) {
                if (response.users.size() > 0) {
					ArticleConverter.getInstance().cacheUsers(response.users);
                    userAdapter.setData(response.users);
                } else if (emptyState) {
                    stateView.setPageState(2);
                }
                if (response.users.size() >= 20) {
                    userAdapter.setFooterState(0);
                } else {
                    userAdapter.setFooterState(2);
                }
            } else {
                if (response.users.size() >= 20) {
					ArticleConverter.getInstance().cacheUsers(response.users);
					userAdapter.addData(response.users);
                } else if (response.users.size() > 0) {
					ArticleConverter.getInstance().cacheUsers(response.users);
					userAdapter.addData(response.users);
                    userAdapter.setFooterState(2);
                } else {
                    userAdapter.setFooterState(2);
                }
            }
            // Checked last, so being offline overrides the footer state just set, for example when
            // cached users are drawn with no network.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                userAdapter.setFooterState(1);
            }
        }
    }

    private void handleUsersWithEmpty(UserListRes response) {
        handleUsers(response, true);
    }

    private void initToolBar() {
        toolBarView = (ToolBarView) findViewById(R.id.user_list_tool_bar);
        setSupportActionBar(toolBarView);

        // Only messageId 0 takes the title from itemName; in message mode the title stays empty
        // until onUsersResult writes the total.
        if (messageId == 0) {
            if (TextUtils.isEmpty(itemName)) {
                toolBarView.setCenterTitleTxt("");
            } else {
                toolBarView.setCenterTitleTxt(itemName);
            }
        } else {
            toolBarView.setCenterTitleTxt("");
        }

        toolBarView.setRightTxtVisibility(View.GONE);
        toolBarView.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                goBack();
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onCenterClick() {

            }
        });

    }

    private void initRecyclerView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.refresh_color);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setScrollbarFadingEnabled(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(createAdapter());
        recyclerView.addItemDecoration(new DividerItemDecoration2(this));
    }

    private void initStateView() {
        stateView = (CommonStateView) findViewById(R.id.status_view);
        stateView.setPageFrom(0);
        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    showToast(getString(R.string.common_msg_no_network));
                } else {
                    stateView.setPageState(1);
                    refreshUsers();
                }
            }
        });
    }

    OnItemClickListener2 userClickListener = new OnItemClickListener2() {
        @Override
        public void onItemClick(View view, int position) {
            try {
                // The row's tag is expected to be its UserEntity; a missing or wrong tag ends in
                // the catch, and the click does nothing.
                UserEntity userEntity = (UserEntity) view.getTag();
                UserInfoActivity.launch(context, userEntity.openid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public OnItemClickListener2 footerClickListener = new OnItemClickListener2() {
        @Override
        public void onItemClick(View view, int position) {
            onFooterItemClick(view);
        }
    };

    private UserListAdapter createAdapter() {
        userAdapter = new UserListAdapter(this, true);
        userAdapter.setOnItemClickListener(userClickListener);
        userAdapter.setOnFooterClickListener(footerClickListener);
        return userAdapter;
    }

    /**
     * load initial data if need
     */
    private void loadInitialData() {
        // In itemId mode the cached page is drawn at once, then a network refresh follows if
        // nothing was drawn or the cache has expired; message mode always goes to the network.
        if (messageId == 0) {
            stateView.setPageState(1);
            UserListRes response = userCache.getCache(itemId);
            if (response != null) {
                stateView.setPageState(0);
                handleUsers(response, false);
            }

            if (userAdapter.getDataCount() == 0 || userCache.isExpired(itemId)) {
                refreshUsers();
            }
        } else {
            refreshUsers();
        }
    }

    private void requestUsers() {
        // Offline: the spinner stops and the footer gets state 1, and only an empty list also gets
        // the toast and page state 3. No request is made, and pageNum is left as it is.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            refreshLayout.setRefreshing(false);
            userAdapter.setFooterState(1);
            if (userAdapter.getDataCount() == 0) {
                showToast(getResources().getString(
                        R.string.common_msg_no_network));
                stateView.setPageState(3);
            }
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("openid", AccountUtils.getOpenId());
            params.put("pageSize", "" + 20);
            params.put("pageNum", "" + pageNum);

            if (messageId != 0) {
                params.put("messageId", "" + messageId);
                params.put("searchType", "14");
            } else {
                // itemId must be non-null in this mode, since equals is called on it.
                if (itemId.equals("WEEKLY_RANKING_GOLD_PUSHER")) {
                    params.put("searchType", "6");
                } else {
                    params.put("searchType", "10");
                }
            }

            request = userApi.getUserListRes(RequestParamUtils.buildParams(context, params));
            request.enqueue(new ApiCallback<UserListRes>() {
                @Override
                public void onFailure() {
                    GoldUserListActivity.this.onRequestFailed();
                }

                @Override
                public void onSuccess(UserListRes response) {
                    GoldUserListActivity.this.onUsersResult(response);
                }
            });
        }
    }

    protected void refreshUsers() {
        // Resetting to 1 makes handleUsers replace the list instead of appending to it.
        pageNum = 1;
        refreshLayout.setRefreshing(true);
        requestUsers();
    }

    public void onUsersResult(UserListRes response) {
        // All UI work is skipped once the activity is finishing, since the callback can arrive
        // after the screen is closed.
        if (!isFinishing()) {
            refreshLayout.setRefreshing(false);
            setLoadingMore(false);
            if (response != null && response.succeed()) {
                stateView.setPageState(0);
                if (messageId != 0) {
					toolBarView.setCenterTitleTxt("共" + response.total + "人");
                } else {
                    // In itemId mode only page 1 is saved, so the cache holds the start of the
                    // list.
                    if (pageNum == 1) {
                        userCache.saveCache(response, itemId);
                    }
                }
                handleUsersWithEmpty(response);
            } else {
                if (userAdapter.getDataCount() == 0) {
                    stateView.setPageState(3);
                }
                // A failed later page is undone so the next load asks for it again. For example,
                // page 3 fails and pageNum drops to 2; the next loadMore requests 3.
                if (pageNum > 1) {
                    userAdapter.setFooterState(3);
                    pageNum--;
                }
            }
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    protected void loadMore() {
        pageNum += 1;
        requestUsers();
    }

    public void onRequestFailed() {
        if (!isFinishing()) {
            setLoadingMore(false);
            refreshLayout.setRefreshing(false);
            // Same rollback as a failed result; pageNum never goes below 1 here.
            if (pageNum > 1) {
                pageNum -= 1;
            }
            userAdapter.setFooterState(3);
            if (userAdapter.getDataCount() == 0) {
                stateView.setPageState(3);
            }
        }
    }

    protected void setScrollListener() {
        // Both checks enforce call order: initRecyclerView, which also creates the adapter, must
        // run first, as onCreate does.
        if (recyclerView == null) {
            throw new IllegalArgumentException(
                    "RecyclerView uninitialized");
        }
        if (userAdapter == null) {
            throw new IllegalArgumentException(
                    "Adapter is not created");
        }
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can trigger paging.
                if (dy > 0) {
                    int lastPosition = layoutManager
                            .findLastVisibleItemPosition();
                    int totalCount = layoutManager.getItemCount();
                    // Paging starts when the last visible position is within 10 of the item count,
                    // the adapter allows more and no load is running. With 40 items, position 30
                    // or later triggers (30 >= 40 - 10).
                    if (userAdapter.canLoadMore()) {
                        // start loading when within 10 items of the end
                        if (lastPosition >= totalCount - 10) {
                            // Offline here only sets footer state 1, which the footer click
                            // handler treats as retryable.
                            if (!NetworkUtils.isNetworkAvailable(context)) {
                                userAdapter.setFooterState(1);
                            } else {
                                if (!isLoadingMore()) {
                                    loadingMore = true;
                                    loadMore();
                                } else {
                                    Log.d(TAG,
                                            "ignore manually update!");
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setRefreshListener() {
        if (refreshLayout == null) {
            throw new IllegalArgumentException(
                    "SwipeRefreshLayout uninitialized");
        }
        if (userAdapter == null) {
            throw new IllegalArgumentException(
                    "Adapter is not created");
        }
        refreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            refreshLayout.setRefreshing(false);
                            showToast(getString(R.string.common_msg_no_network));
                        } else {
                            // Because pull-to-refresh shares loadingMore with paging, neither can
                            // start while the other is running.
                            if (!loadingMore) {
                                loadingMore = true;
                                refreshUsers();
                            } else {
                                Log.d(TAG,
                                        "ignore manually update!");
                            }
                        }
                    }

                });
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        context = this;
        userApi = ApiFactory.create(ApiService.class);
        setContentView(R.layout.activity_user_list);

        messageId = getIntent().getIntExtra("messageId", 0);
        itemName = getIntent().getStringExtra("itemName");
        itemId = getIntent().getStringExtra("itemId");

        initToolBar();
        initRecyclerView();
        initStateView();
        setRefreshListener();
        // The listener setters throw unless the views and adapter exist, so they run after the
        // init calls and before the first load.
        setScrollListener();
        loadInitialData();
    }

    @Override
    protected void onDestroy() {
        // Only the most recent call is cancelled; each new request replaces the field.
        if (request != null) {
            request.cancel();
        }
        super.onDestroy();
    }

    public void onFooterItemClick(View view) {
        // The footer's tag must be an Integer status; only states 1 and 3 react to taps.
        int status = (int) view.getTag();
        if (status == 1 || status == 3) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                showToast(getString(R.string.common_msg_no_network));
            } else {
                if (loadingMore) {
                    showToast("请稍后重试");
                } else {
                    userAdapter.setFooterState(0);
                    loadingMore = true;
                    // pageNum is 1 either when the first page failed or when a failed second page
                    // was rolled back, and both cases reload from the start. Otherwise loadMore
                    // asks again for the page after pageNum.
                    if (pageNum == 1) {
                        refreshUsers();
                    } else {
                        loadMore();
                    }
                }
            }
        }
    }
}
