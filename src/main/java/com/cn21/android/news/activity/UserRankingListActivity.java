/*
 * Shows a ranking list of users for the item named in the launching intent, with a header for the
 * current user, a footer that reports load state, and a help dialog. onCreate builds the toolbar,
 * list, state view and header, then starts the first load. Each load goes through loadRanking,
 * which either reports that there is no network or sends a request whose callback ends in
 * onRankingLoaded or onRankingLoadFailed. The page counter, the loading flag and the adapter's
 * item count are shared by these paths: a failed later page rolls the counter back, and the footer
 * and state view are chosen from the counter and the count. Login events from the event bus
 * restart loading from page one.
 */
package com.cn21.android.news.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.material.event.LoginEvent;
import com.cn21.android.news.model.RankingUserRes;
import com.cn21.android.news.model.RankingUserRes.RankingUserEntity;
import com.cn21.android.news.net.api.ApiCallback;
import com.cn21.android.news.net.api.ApiFactory;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.adapter.OnItemClickListener;
import com.cn21.android.news.view.adapter.UserRankingAdapter;
import com.cn21.android.news.view.decoration.DividerItemDecoration;
import com.cn21.android.news.view.discover.CurrentUserHeaderView;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

public class UserRankingListActivity extends BaseActivity {
    protected static final String TAG = UserRankingListActivity.class.getSimpleName();

    protected ApiService rankingApi;

    protected Context context;

    protected RecyclerView recyclerView;

    protected LinearLayoutManager layoutManager;

    /**
     * Page counter starting at 1. It is raised before a next-page load and lowered again when that
     * load fails, and it is only lowered when above 1, so it never drops below 1.
     */
    protected int page = 1;
    /**
     * Holds the most recently sent ranking request; each load replaces it.
     */
    private retrofit2.Call<RankingUserRes> rankingCall;
    protected SwipeRefreshLayout refreshLayout;
    /**
     * Set to true only in onRefresh, and cleared when any response or failure arrives. onRefresh
     * and footer retries refuse to start while it is set.
     */
    protected boolean loading;

    CommonStateView stateView;

    private UserRankingAdapter adapter;
    private String itemId;
    private ToolBarView toolBar;
    private String itemName = "";
    /**
     * Filled from the first page's response and used as the help dialog title; it stays empty
     * until then.
     */
    private String helpTips = "";
    private CurrentUserHeaderView headerView;

    /**
     * Registration with the event bus follows the window, so onLogin only receives events between
     * attach and detach.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBusHelper.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusHelper.unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        rankingApi = ApiFactory.create(ApiService.class);
        setContentView(R.layout.activity_user_ranking_list);


        // itemId is sent with every ranking request, and itemName becomes the toolbar title.
        itemId = getIntent().getStringExtra("itemId");
        itemName = getIntent().getStringExtra("itemName");

        // The order matters: initRecyclerView creates the adapter that initHeader adds to and that
        // setupRefresh checks, and refreshLayout must exist before refreshFirstPage calls
        // setRefreshing on it.
        initToolBar();
        initRecyclerView();
        initStateView();
        initHeader();


        setupRefresh();
        refreshFirstPage();

    }

    /**
     * Reads the clicked row's RankingUserEntity from its view tag and opens that user's profile by
     * openid. A missing or mismatched tag is caught, and its stack trace is only printed.
     */
    OnItemClickListener userClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            try {
                RankingUserEntity userEntity = (RankingUserEntity) itemView.getTag();
                UserInfoActivity.launch(context, userEntity.openid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Footer clicks are forwarded to onItemClick, which decides from the footer's tag whether to
     * retry.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            UserRankingListActivity.this.onItemClick(view, position);
        }
    };

    /**
     * Raises the counter before loading, so each failure path has to undo the increment.
     */
    protected void loadNextPage() {
        page++;
        loadRanking();
    }

    /**
     * Shows the spinner before the request so that every response path can stop it with
     * setRefreshing(false).
     */
    protected void refreshFirstPage() {
        page = 1;
        refreshLayout.setRefreshing(true);
        loadRanking();
    }

    private UserRankingAdapter createAdapter() {

        adapter = new UserRankingAdapter(this);
        adapter.setOnItemClickListener(userClickListener);
        adapter.setOnFooterClickListener(itemClickListener);
        return adapter;

    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }


    private void initRecyclerView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // Swiping is disabled, so the spinner only appears when code calls setRefreshing.
        refreshLayout.setEnabled(false);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setScrollbarFadingEnabled(true);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(createAdapter());
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
    }



    /**
     * Throws if called before initRecyclerView, which creates both the layout and the adapter.
     */
    public void setupRefresh() {
        if (refreshLayout == null) {
            throw new IllegalArgumentException("SwipeRefreshLayout uninitialized");
        }
        if (adapter == null) {
            throw new IllegalArgumentException("Adapter is not created");
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                UserRankingListActivity.this.onRefresh();
            }
        });
    }

    /**
     * Offline, it only stops the spinner and shows a toast. Online, it marks loading and restarts
     * from page one, unless a load is already flagged, in which case the request is ignored.
     */
    public void onRefresh() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            refreshLayout.setRefreshing(false);
            showToast(getString(R.string.error_tip2));
        } else if (!loading) {
            loading = true;
            refreshFirstPage();
        } else {
            Log.d(TAG, "ignore manually update!");
        }
    }

    private void loadRanking() {
        // Offline, the spinner stops and the footer is set to state 1. The toast and page state 3
        // are shown only when nothing is listed yet, so any rows already shown stay visible.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            refreshLayout.setRefreshing(false);
            adapter.setFooterState(1);
            if (adapter.getDataCount() == 0) {
                showToast(getResources().getString(R.string.error_tip2));
                stateView.setPageState(3);
            }
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("openid", AccountUtils.getOpenId());
            params.put("itemId", itemId);
            rankingCall = rankingApi.getUserRanking(RequestParamUtils.buildParams(context, params));
            // Both callbacks lead to methods that return early once the activity is finishing, so
            // a late response does not touch the views.
            rankingCall.enqueue(new ApiCallback<RankingUserRes>() {
                @Override
                public void onFailure() {
                    onRankingLoadFailed();
                }

                @Override
                public void onSuccess(RankingUserRes model) {
                    onRankingLoaded(model);
                }
            });
        }
    }

    /**
     * A null or unsuccessful result is handled like a failure. Page state 3 is shown only when the
     * list is empty. For a later page, the footer goes to state 3 and the counter rolls back, for
     * example from 2 to 1. For page 1, the footer is left unchanged.
     */
    public void onRankingLoaded(RankingUserRes result) {
        if (isFinishing()) return;
        refreshLayout.setRefreshing(false);
        setLoading(false);
        if (result == null || !result.succeed()) {
            if (adapter.getDataCount() == 0) {
                stateView.setPageState(3);
            }
            if (page > 1) {
                adapter.setFooterState(3);
                page--;
            }
            return;
        }

        stateView.setPageState(0);
        showRankingResult(result);
    }

    private void showRankingResult(RankingUserRes result) {
        handleRankingPage(result, true);
    }

    /**
     * A null users list changes nothing. On page 1, the items are replaced, the help tips are
     * stored and the help icon is shown. There, 20 or more users set the footer to state 0 and
     * fewer set state 2, so 12 users give state 2. Later pages append their users, and any batch
     * under 20 also sets state 2, with an empty batch adding nothing.
     */
    private void handleRankingPage(RankingUserRes result, boolean isFirstPage) {
        if (result.users != null) {
            if (page == 1) {
                helpTips = result.helpTips;
                toolBar.setRightIvVisibility(View.VISIBLE);
                if (result.users.size() > 0) {
                    adapter.setItems(result.users);
                    if (result.currentUser != null) {
                        headerView.setData(result.currentUser);
                    }
                } else {
                    // showRankingResult always passes true, so an empty first page switches the
                    // state view to state 2.
                    if (isFirstPage) {
                        stateView.setPageState(2);
                    }
                }
                if (result.users.size() >= 20) {
                    adapter.setFooterState(0);
                } else {
                    adapter.setFooterState(2);
                }
            } else {
                if (result.users.size() >= 20) {
                    adapter.addItems(result.users);
                } else {
                    if (result.users.size() > 0) {
                        adapter.addItems(result.users);
                        adapter.setFooterState(2);
                    } else {
                        adapter.setFooterState(2);
                    }
                }
            }
            // This check runs after the response is handled, so a network lost during the request
            // overrides the footer with state 1.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                adapter.setFooterState(1);
            }
        }
    }

    /**
     * For example, a failed page 2 leaves page at 1, and a failed page 3 leaves it at 2. The
     * footer goes to state 3 even when the first page fails.
     */
    public void onRankingLoadFailed() {
        if (isFinishing()) return;
        setLoading(false);
        refreshLayout.setRefreshing(false);
        if (page > 1) {
            page--;
        }
        adapter.setFooterState(3);
        if (adapter.getDataCount() == 0) stateView.setPageState(3);
    }


    /**
     * The view tag must be an Integer, or the cast throws. For states 1 and 3 it retries after
     * checking the network and the loading flag. Because failures roll the counter back, a failed
     * page 2 leaves page at 1, so the retry reloads the first page, while a failed page 3 leaves
     * 2, so the retry requests page 3 again.
     */
    public void onItemClick(View view, int position) {
        int type = (int) view.getTag();
        switch (type) {
            case 1:
            case 3:
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    showToast(getString(R.string.error_tip2));
                    return;
                }
                if (loading) {
                    showToast("请稍后重试");
                    return;
                }
                adapter.setFooterState(0);
                if (page == 1) {
                    refreshFirstPage();
                } else {
                    loadNextPage();
                }
                break;
        }
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(itemName);
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setRightIvResource(R.drawable.nav_help_selector);
        // The help icon stays hidden until a first page with a users list arrives, so onHelp is
        // only reachable once helpTips has been set from the server.
        toolBar.setRightIvVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onBack() {
                finishActivity();
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onHelp() {
                showHelpDialog();
            }
        });
    }

    /**
     * The dialog's title is the current helpTips and its only button dismisses it.
     */
    final void showHelpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.M_Theme_Light_AlertDialog);
        builder.setTitle(helpTips).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        AlertDialog dialog1 = builder.create();
        dialog1.show();
    }

    private void initStateView() {
        stateView = (CommonStateView) findViewById(R.id.button_state_view);
        // The state view starts in state 1 while the first load runs. A retry checks the network
        // first, then returns to state 1 and reloads from page one.
        stateView.setPageFrom(0);
        stateView.setPageState(1);
        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                if (!NetworkUtils.isNetworkAvailable(UserRankingListActivity.this)) {
                    showToast(getString(R.string.error_tip2));
                } else {
                    stateView.setPageState(1);
                    refreshFirstPage();
                }

            }
        });

    }

    /**
     * The header is added once, wrapped for the adapter. It is filled only when page 1 has users
     * and a current user.
     */
    private void initHeader() {
        headerView = new CurrentUserHeaderView(this);
        adapter.addHeader(new HeaderWrapper(headerView));
    }

    /**
     * Only event type 1 is handled: it resets the state view to state 1 and reloads from page one,
     * so the ranking reflects the logged-in account.
     */
    @Subscribe
    public void onLogin(LoginEvent event) {

        switch (event.type) {
            case 1:
                LogUtils.debug(TAG,"登录成功");

                stateView.setPageState(1);
                refreshFirstPage();

                break;
        }
    }

}
