/*
 * Shows a paged list of users in a RecyclerView, with pull-to-refresh, load-more on scrolling to
 * the bottom, and retry from the list footer or the full-page state view. At startup it asks
 * UserManager for the current page, then fetches from the network if the time stored under
 * KEY_PAST_FAMOUS_REFRESH_TIME is past its interval. The loading flag and pageNum are shared by
 * every entry path: callers set loading before calling refresh or loadNextPage, and requestPage's
 * callbacks clear it and move pageNum back when a later page fails. A successful first page saves
 * its time and JSON to preferences. Login and follow events arrive over the event bus, registered
 * in onCreate and unregistered in onDestroy.
 */
package com.cn21.android.news.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.JsonUtil;
import com.cn21.android.news.utils.Logger;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.PrefsHelper;
import com.cn21.android.news.utils.RequestSigner;
import com.cn21.android.news.manage.UserListCallback;
import com.cn21.android.news.manage.UserManager;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.material.event.FollowEvent;
import com.cn21.android.news.material.event.LoginEvent;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.model.UserListRes;
import com.cn21.android.news.net.api.RestApiClient;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.SpaceItemDecoration;
import com.cn21.android.news.view.ToolBarClickListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.adapter.ItemClickListener;
import com.cn21.android.news.view.adapter.UserListAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*
 * 历史名人
 */
public class PastFamousPersonActivity extends BaseActivity {
    static final String TAG = PastFamousPersonActivity.class.getSimpleName();

    Context context;

    private ToolBarView toolBar;

    private RecyclerView recyclerView;
    UserListAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Stops overlapping requests. The scroll, swipe, footer-retry and first-load paths set it
     * before requesting. Every way out of requestPage clears it: offline, response, or failure.
     */
    protected boolean loading;
    protected SwipeRefreshLayout refreshLayout;
    /**
     * One-based page being requested. loadNextPage raises it before the request, and a failure
     * lowers it when above 1, so the next attempt asks for the same page. Example: at 2, load more
     * gives 3; on failure it drops back to 2; the next scroll asks for 3 again.
     */
    protected int pageNum = 1;

    private boolean needRefresh;
    /**
     * setData appends each non-empty page here and logs its size.
     */
    private List<UserEntity> users = new ArrayList<UserEntity>();

    CommonStateView stateView;

    ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Log.i(TAG, "onItemClick ---> position :  " + position);
            // Expects the adapter to have stored the row's UserEntity as the view tag; any other
            // tag type throws ClassCastException here.
            UserEntity data = (UserEntity) view.getTag();
            FamousPersonActivity.start(context, data.openid, data.nickName, data.isConcern, data.roles, data.iconUrl, data.bgImgUrl);
        }
    };


    private void attachLoadMoreListener(RecyclerView recyclerView) {
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // bottom of list!
                if (dy > 0) {
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();

                    if (adapter.canLoadMore() && lastVisibleItem >= (totalItemCount - 1)) {
                        if (!loading) {
                            loading = true;
                            Log.d(TAG, "  load more ------------->");
                            loadNextPage();

                        } else {
                            Log.d(TAG, "ignore manually update!");
                        }
                    }
                }

            }
        });
    }

    /**
     * Callers must set loading first, because this method does not check or set it.
     */
    protected void loadNextPage() {
        pageNum++;
        requestPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past_famous_person);
        context = this;
        // The adapter must exist before initViews, because initRecyclerView attaches it to the
        // list.
        adapter = new UserListAdapter(this);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnStateClickListener(tagClickListener);
        needRefresh = true;
        EventBusHelper.register(this);
        // stateView must be found before initData, because loadFirstPage sets its state straight
        // away.
        initStateView();
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    private void initData() {
        loadFirstPage();
    }

    private void initViews() {
        initToolBar();

        recyclerView = (RecyclerView) findViewById(R.id.rv_famous_recycler_view);
        initRecyclerView();

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.famous_swipe_refresh_widget);
        refreshLayout.setColorSchemeResources(R.color.comm_color_00bff3);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the spinner the gesture started is stopped at once. When a request
                // is already running, the gesture does nothing and the spinner stays until that
                // request's callback clears it.
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    refreshLayout.setRefreshing(false);
                    showToast(getString(R.string.error_network));
                } else {
                    if (!loading) {
                        loading = true;
                        refresh();
                    }
                }
            }
        });
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar_view);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getResources().getString(R.string.past_famous_person));
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarClickListener() {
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

    private void loadFirstPage() {
        stateView.setPageState(1);

        // pageNum is still 1 here, so setData replaces the adapter's rows. The result object is
        // dereferenced without a null check.
        UserManager.getInstance().loadUsers(pageNum, new UserListCallback() {
            @Override
            public void onResult(UserListRes user, int code) {
                if (user.users != null && user.users.size() > 0) {
                    stateView.setPageState(0);
                    // false means an empty result does not switch to the empty state here; that is
                    // left to the network refresh.
                    setData(user, false);
                }
                // 默认刷新数据间隔2分钟
                if (isExpired("KEY_PAST_FAMOUS_REFRESH_TIME", 120000L)) {
                    loading = true;
                    refresh();
                }
            }
        });

    }

    @Subscribe
    public void onLogin(LoginEvent event) {
        // Type 0 only marks that a refresh is wanted. Type 1 refreshes at once and clears the
        // mark. Other types are ignored.
        switch (event.type) {
            case 0:
                needRefresh = true;
                break;
            case 1:
                needRefresh = true;
                if (needRefresh || isExpired("KEY_PAST_FAMOUS_REFRESH_TIME", 120000L)) {
                    needRefresh = false;
                    refresh();
                }
                break;
        }

    }

    @Subscribe
    public void setFollowView(FollowEvent event) {

        // Events whose source is this page's followSource are skipped, so this page does not reapply a
        // follow change it raised itself.
        if (event != null && !event.source.equals(followSource)) {
            // Any exception from the adapter is caught and printed, so a bad event does not throw
            // back into the event bus.
            try {
                // 观察者模式，更新所有界面的状态
                adapter.updateFollowState(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    final void refresh() {
        // Going back to page 1 makes setData replace the list rather than append to it. Setting
        // the spinner here makes it show for retries that do not start from a swipe.
        pageNum = 1;
        refreshLayout.setRefreshing(true);
        requestPage();
    }

    private void requestPage() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            // Footer state 1 is the value tagClickListener treats as a network error. The page is
            // moved back so a retry asks for the same page again.
            adapter.setFooterState(1);
            if (adapter.getDataCount() == 0) {
                showToast(getResources().getString(R.string.error_network));
                stateView.setPageState(3);
            }
            refreshLayout.setRefreshing(false);
            setLoading(false);
            if (pageNum > 1) {
                pageNum--;
            }
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        // A page size of 10 matches the threshold of 10 that setData uses to decide whether more
        // pages may follow.
        map.put("pageSize", "10");
        map.put("pageNum", pageNum + "");
        map.put("searchType", "11");
        String opendId = AccountUtils.getOpenId();
        map.put("openid", opendId);
        String param = RequestSigner.signParams(context, map);
        // The signed form of the map is what is sent to getUserList.
        RestApiClient.create().getUserList(RequestSigner.sign(context, map), new Callback<UserListRes>() {
            @Override
            public void success(UserListRes res, Response response) {
                onSuccess(res, response);
            }

            private void onSuccess(UserListRes res, Response response) {
                // Returning here avoids touching views after the activity has started to finish.
                if (isFinishing()) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                setLoading(false);
                // On an error response, rows already shown are kept. Only later pages get footer
                // state 3 and move pageNum back.
                if (res == null || !res.succeed()) {
                    if (adapter.getDataCount() == 0) {
                        stateView.setPageState(3);
                    }
                    if (pageNum > 1) {
                        adapter.setFooterState(3);
                        pageNum--;
                    }


                    return;
                }

                stateView.setPageState(0);

                // Only page 1 is saved; its time is what isExpired checks on the next start and on
                // login.
                if (pageNum == 1) {
                    PrefsHelper.putLong("KEY_PAST_FAMOUS_REFRESH_TIME", System.currentTimeMillis());
                    String json = JsonUtil.toJson(res);
                    PrefsHelper.putString("KEY_PAST_FAMOUS_JSON_DATA", json);
                }
                handleResult(res);

            }

            @Override
            public void failure(final RetrofitError error) {
                // Unlike an error response, a transport failure sets footer state 3 for any page,
                // including page 1.
                if (isFinishing()) {
                    return;
                }
                setLoading(false);
                refreshLayout.setRefreshing(false);
                if (pageNum > 1) {
                    pageNum--;
                }
                adapter.setFooterState(3);
                if (adapter.getDataCount() == 0) {
                    stateView.setPageState(3);
                }
            }

        });
    }

    private void handleResult(UserListRes res) {
        setData(res, true);
    }

    private void setData(UserListRes user, boolean showEmptyView) {
        // A null user list leaves the list, the footer and the page state as they were.
        if (user.users == null) {
            return;
        }
        Logger.debug(TAG, "setData >> " + users.size());
        if (users != null && user.users.size() > 0) {
            users.addAll(user.users);
        }
        if (pageNum == 1) {
            if (user.users.size() > 0) {
                adapter.setUsers(user.users);
            } else {
                if (showEmptyView) {
                    stateView.setPageState(2);
                }
            }

            // Ten or more rows sets footer state 0; fewer sets state 2. Example: page 1 returns 7
            // rows, 7 < 10, so the footer is set to 2.
            if (adapter.getDataCount() >= 10) {
                adapter.setFooterState(0);
            } else {
                adapter.setFooterState(2);
            }
        } else {
            // A full later page leaves the footer as it is. A short or empty page sets state 2.
            // Example: page 3 returns 4 rows, which are appended, then the footer is set to 2.
            if (user.users.size() >= 10) {
                adapter.addUsers(user.users);
            } else {
                if (user.users.size() > 0) {
                    adapter.addUsers(user.users);
                    adapter.setFooterState(2);
                } else {
                    adapter.setFooterState(2);
                }
            }
        }
        // Going offline during the request overrides the footer chosen above with the
        // network-error state.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            adapter.setFooterState(1);

        }

    }

    /**
     * 加载异常，点击去刷新列表
     */
    public ItemClickListener tagClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The tag is an Integer that the adapter sets on the footer view. Cases 1 and 3 match
            // the footer states set in requestPage.
            int tag = (Integer) view.getTag();
            switch (tag) {
                // 网络错误
                case 1:
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        showToast(getString(R.string.error_network));
                    } else {
                        if (!loading) {
                            adapter.setFooterState(0);
                            loading = true;
                            if (pageNum == 1) {
                                refresh();
                            } else {
                                // pageNum was moved back when the last attempt failed, so this
                                // asks for the failed page again. Example: page 3 fails, pageNum
                                // drops to 2, and this click raises it to 3 again.
                                loadNextPage();
                            }
                        } else {
                            showToast("请稍后重试");
                        }
                    }
                    break;
                // 加载失败
                case 3:
                    // Same retry as case 1, but the network is checked first and the offline toast
                    // comes last.
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        if (!loading) {
                            adapter.setFooterState(0);
                            loading = true;
                            if (pageNum == 1) {
                                refresh();
                            } else {
                                loadNextPage();
                            }
                        } else {
                            showToast("请稍后重试");
                        }
                    } else {
                        showToast(getString(R.string.error_network));
                    }
                    break;
                default:
                    break;
            }
        }
    };


    private void initStateView() {
        Logger.debug(TAG, "initStateView ---------->");
        stateView = (CommonStateView) findViewById(R.id.state_view);
        stateView.setPageFrom(0);
        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                // Unlike the swipe and footer paths, this retry does not check or set loading
                // before calling refresh.
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    showToast(getString(R.string.error_network));
                } else {
                    stateView.setPageState(1);
                    refresh();
                }
            }
        });

    }

    private void initRecyclerView() {
        recyclerView.setScrollbarFadingEnabled(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The layoutManager field must be set before the scroll listener is attached, because the
        // listener reads it on each scroll.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // 添加item之间的距离
        recyclerView.addItemDecoration(new SpaceItemDecoration(this));
        //添加滚动监听
        attachLoadMoreListener(recyclerView);
    }
}
