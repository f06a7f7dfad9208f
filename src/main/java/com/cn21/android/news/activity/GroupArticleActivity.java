/*
 * Shows a paged, pull-to-refresh list of articles for one group and lets the user subscribe to or
 * unsubscribe from that group through the toolbar's right button. onCreate reads the group id,
 * name and hot flag from the intent and builds the adapter and views, then refresh() resets the
 * paging cursors and requestArticles() enqueues the call. handleArticleList or onArticleListFailed
 * clear the shared isLoading flag and either fill the adapter or roll pageNo back. Scrolling near
 * the end, or tapping a retry footer, calls loadNextPage. subscribeState and subscribeType are set
 * from the group returned with each page and flipped after each successful subscribe call.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.ResponseCallback;
import com.cn21.android.news.manage.SubscribeCallback;
import com.cn21.android.news.manage.SubscribeManager;
import com.cn21.android.news.manage.article.ArticleRepository;
import com.cn21.android.news.material.event.ArticleReadEvent;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.model.ArticleItem;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.GroupEntity;
import com.cn21.android.news.model.MainArticleListRes;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.DisplayUtils;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.PrefsUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.adapter.ArticleListAdapter;
import com.cn21.android.news.view.adapter.OnItemClickListener2;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

public class GroupArticleActivity extends BaseActivity implements View.OnClickListener {
    private ToolBarView toolBar;
    /**
     * Equals subscribedValue (1) while the group is subscribed and 0 otherwise; the toolbar label
     * follows it.
     */
    private int subscribeState;
    /**
     * One-based page counter: loadNextPage raises it, and a failed later page lowers it again so a
     * retry asks for the same page.
     */
    protected int pageNo = 1;
    protected SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Blocks overlapping list requests; scroll, pull and footer paths set it before requesting,
     * and both response handlers clear it.
     */
    protected boolean isLoading;
    /**
     * Action the next toggle sends, always the opposite of the current subscription, as derived by
     * setSubscribeType.
     */
    private int subscribeType;
    private int subscribedValue = 1;

    private ArticleRepository articleListManager = new ArticleRepository();

    private int groupId;
    private boolean fromGroupHot;
    private int chooseListSize;
    private retrofit2.Call<MainArticleListRes> articleRequest;
    /**
     * Publish-time cursors sent with each request; refresh zeroes both, and loadNextPage sets
     * ltPublishTime to the last shown article's time.
     */
    private long ltPublishTime;
    private long gtPublishTime;
    /**
     * True while a subscribe call is in flight, so a second tap is ignored until a callback clears
     * it.
     */
    private boolean isSubscribing = false;

    static final String TAG = GroupArticleActivity.class.getSimpleName();
    /**
     * Example: subscribe 1 (subscribed) gives TYPE_UNSUBSCRIBE, while 0 gives TYPE_SUBSCRIBE.
     */
    private void setSubscribeType(int subscribe) {
        if (subscribe == subscribedValue) {
            subscribeType = SubscribeManager.TYPE_UNSUBSCRIBE;
        } else {
            subscribeType = SubscribeManager.TYPE_SUBSCRIBE;
        }
    }

    public static void start(Context context, int groupId, String groupName) {
        start(context, groupId, groupName, false);
    }

    /**
     * The context is cast to Activity, so callers must pass an Activity or the cast throws
     * ClassCastException.
     */
    public static void start(Context context, int groupId, String groupName, boolean fromGroupHot) {
        Intent intent = new Intent(context, GroupArticleActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("from_group_hot", fromGroupHot);
        ActivityUtils.startActivity((Activity)context, intent);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with onDetachedFromWindow, so read events are only received while
        // the window is attached.
        EventBusHelper.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusHelper.unregister(this);
    }

    @Subscribe
    public void onEvent(ArticleReadEvent event){
        // Source 6 is the value itemClickListener passes to ArticleDetailActivity, so only reads
        // opened from this list are applied. The event carries an adapter position: toDataPosition
        // maps it to the data index, while notifyItemChanged needs the adapter position. A stale
        // position throws, and the exception is only logged.
        if (event != null && event.from == 6) {
            try {
                if (adapter != null) {
                    adapter.getItem(adapter.toDataPosition(event.position)).hasRead = event.hasRead;
                    adapter.notifyItemChanged(event.position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_article);
        context = this;
        groupId = getIntent().getIntExtra("group_id", 0);
        fromGroupHot = getIntent().getBooleanExtra("from_group_hot", false);
        chooseListSize = getIntent().getIntExtra("ChooseListSize", 0);
        String groupName = getIntent().getStringExtra("group_name");
        // The adapter must exist before initViews attaches it, and initViews must assign
        // refreshLayout before showLoadingState calls refresh, which uses it.
        adapter = new ArticleListAdapter(this);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnFooterClickListener(footerClickListener);
        initStateView();
        initViews(groupName);
        showLoadingState();
    }

    private void initViews(String groupName) {
        initToolBar(groupName);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        initRecyclerView();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.color_scheme_1);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GroupArticleActivity.this.onRefresh();
            }
        });
    }

    private void setLoading(boolean loading) {
        isLoading = loading;
    }

    private void setScrollListener(RecyclerView recyclerView) {
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //监听下拉
                if (dy > 0) {
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();
                    if (adapter.canLoadMore()) {
                        //不滚到底部不加载
                        totalItemCount -= 10;
                        if (lastVisiblePosition >= totalItemCount) {
                            // Offline, the footer switches to state 1 and no request is sent.
                            if (!NetworkUtils.isNetworkAvailable(context)) {
                                adapter.setFooterState(1);
                            } else if (!isLoading) {
                                setLoading(true);
                                Log.d(TAG, "  load more ------------->");
                                loadNextPage();
                            } else {
                                Log.d(TAG, "ignore manually update!");
                            }
                        }
                    }
                }
            }
        });
    }

    private void initToolBar(String groupName) {
        toolBar = (ToolBarView) findViewById(R.id.toolBar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(groupName);
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                goBack();
            }

            @Override
            public void onCenterClick() {
            }

            @Override
            public void onRightClick() {
                toggleSubscribe();
            }
        });
    }

    private void initRecyclerView() {
        recyclerView.setScrollbarFadingEnabled(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        setScrollListener(recyclerView);
    }

    private void showLoadingState() {
        // The full-page loading state covers the screen until the first response replaces it.
        stateView.setPageState(1);
        refresh();
    }

    /**
     * Zeroing pageNo and both cursors makes the request return the newest first page, which
     * onArticleListLoaded then puts in place of the current list.
     */
    final void refresh() {
        //reset parameters
        pageNo = 1;
        ltPublishTime = 0;
        gtPublishTime = 0;
        refreshLayout.setRefreshing(true);
        requestArticles();
    }

    private void requestArticles() {
        // Offline, the error page appears only when nothing is shown yet, so existing articles
        // stay visible. The spinner is stopped here because no response will arrive to stop it.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            adapter.setFooterState(1);
            if (adapter.getArticleCount() == 0) {
                showToast(getResources().getString(R.string.net_connect_error_toast_text));
                stateView.setPageState(3);
            }
            refreshLayout.setRefreshing(false);
            return;
        }

        Map<String, String> params = new HashMap<>();
        // Page size 20 is the same threshold onArticleListLoaded uses to decide whether more pages
        // may exist.
        params.put("pageSize", String.valueOf(20));
        params.put("ltPublishTime", String.valueOf(ltPublishTime));
        params.put("gtPublishTime", String.valueOf(gtPublishTime));

        params.put("groupId", String.valueOf(groupId));
        params.put("deviceId", DisplayUtils.getDeviceId(this));
        params.put("isOrderHot", fromGroupHot ? "1" : "0");

        String openid = AccountUtils.getOpenId();
        params.put("openid", openid);
        // pageNo is sent only for hot ordering; otherwise paging relies on ltPublishTime alone.
        if (fromGroupHot){
            params.put("pageNo", String.valueOf(pageNo));
        }
        articleRequest = apiService.getGroupArticles(RequestParamUtils.buildParams(this, params));
        articleRequest.enqueue(new ApiCallback<MainArticleListRes>() {
            @Override
            public void onFailure() {
                onArticleListFailed();
            }

            @Override
            public void onSuccess(MainArticleListRes res) {
                handleArticleList(res);
            }
        });
    }

    /**
     * A null list leaves everything as it is. Group info, when present, refreshes the toolbar and
     * subscribeType. Page 1 replaces the list, or shows the empty state (2) when it has no
     * articles. A later page is appended when non-empty, and a page shorter than 20 sets footer
     * state 2 to end paging; for example, page 3 with 7 items is appended and paging stops. Losing
     * the network at the end overrides the footer with state 1.
     */
    public void onArticleListLoaded(MainArticleListRes entity) {
        if (entity.list != null) {
            if (entity.group != null) {
                updateSubscribeView(entity.group);
                setSubscribeType(entity.group.isSubscribe);
            }
            if (pageNo == 1) {
                // first page
                if (entity.list.size() > 0) {
                    adapter.setArticles(entity.list);
                } else {
                    stateView.setPageState(2);
                }
                // Counts the articles held after the replace: a first page of 20 keeps paging open
                // (0), and 12 closes it (2).
                if (adapter.getArticleCount() >= 20) {
                    adapter.setFooterState(0);
                } else {
                    adapter.setFooterState(2);
                }
            } else {
                if (entity.list.size() >= 20) {
                    adapter.addArticles(entity.list);
                } else {
                    if (entity.list.size() > 0) {
                        adapter.addArticles(entity.list);
                        adapter.setFooterState(2);
                    } else {
                        adapter.setFooterState(2);
                    }
                }
            }
            if (!NetworkUtils.isNetworkAvailable(context)) {
                adapter.setFooterState(1);
            }
        }
    }

    /**
     * 更新下拉
     */
    public void onRefresh() {
        // While a load is running, the pull is ignored and the running request stops the spinner
        // when it finishes.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            refreshLayout.setRefreshing(false);
            showToast(getString(R.string.net_connect_error_toast_text));
        } else if (!isLoading) {
            setLoading(true);
            refresh();
        }
    }

    /**
     * 加载更多
     */
    protected void loadNextPage() {
        // Relies on the adapter holding at least one article, because the cursor comes from
        // getLastArticle.
        pageNo++;
        ltPublishTime = adapter.getLastArticle().publishTime;
        gtPublishTime = 0;

        requestArticles();
    }

    /**
     * The checks run in order: network, then in-flight guard, then the last-subscription guard.
     * Only after all three are passed are the toolbar controls hidden and the call sent.
     */
    final void toggleSubscribe() {

        //无网络则不让用户点击此按钮
        if (!NetworkUtils.isNetworkAvailable(context)){
            showToast(getResources().getString(R.string.net_connect_error_toast_text));
            isSubscribing = false;
            return;
        }

        if (isSubscribing) {
            return;
        }
        //至少保留一个分类的关注
        if (PrefsUtils.getBoolean("lastSub", false) && subscribeType == 0){
            ToastUtils.show(context, "至少保留一个分类的关注");
            return;
        }

        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setRightProgressBarVisibility(View.GONE);
        isSubscribing = true;
        // Each of the three callbacks ends in a handler that clears isSubscribing and redraws the
        // button.
        SubscribeManager.getInstance().subscribe(this, String.valueOf(groupId), subscribeType, requestTag, new SubscribeCallback() {
            @Override
            public void onSuccess(BaseEntity entity) {
                onSubscribeSuccess(entity);
            }

            @Override
            public void onError() {
                onSubscribeError();
            }

            @Override
            public void onFailed(BaseEntity entity) {
                onSubscribeFailed(entity);
            }
        });
    }

    /**
     * Groups with id 0 get no subscription state. Otherwise subscribeState is taken from the
     * server's isSubscribe, and the label and color are set to subscribed or not subscribed.
     */
    private void updateSubscribeView(GroupEntity results) {
        //设置关注按钮的显示
        toolBar.setRightProgressBarVisibility(View.GONE);
        if (results.groupId == 0){
            //groupId 为 0 时隐藏关注的按钮
            toolBar.setRightTxtVisibility(View.GONE);
        }else {
            toolBar.setRightTxtVisibility(View.GONE);
            if (results.isSubscribe == subscribedValue) {
                //已关注
                subscribeState = subscribedValue;
                toolBar.setRightTxtColor(getResources().getColor(R.color.theme_red));
                toolBar.setRightTxt(getResources().getString(R.string.label_subscribed));
            } else {
                //未关注
                subscribeState = 0;
                toolBar.setRightTxtColor(getResources().getColor(R.color.gray_txt));
                toolBar.setRightTxt(getResources().getString(R.string.label_subscribe));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolBar_txt_rightText:
                toggleSubscribe();
                break;
            case R.id.back_img:
                goBack();
                break;
        }
    }

    /**
     * Applies the same label and color rules as updateSubscribeView, but from a locally known
     * state instead of server data.
     */
    private void updateSubscribeButton(int state) {
        toolBar.setRightProgressBarVisibility(View.GONE);
        toolBar.setRightTxtVisibility(View.GONE);
        if (state == subscribedValue) {
            subscribeState = subscribedValue;
            toolBar.setRightTxtColor(getResources().getColor(R.color.theme_red));
            toolBar.setRightTxt(getResources().getString(R.string.label_subscribed));
        } else {
            subscribeState = 0;
            toolBar.setRightTxtColor(getResources().getColor(R.color.gray_txt));
            toolBar.setRightTxt(getResources().getString(R.string.label_subscribe));
        }
    }

    /**
     * Flips the state and then recomputes subscribeType, so the next tap sends the opposite
     * action. Example: subscribed (1) becomes 0, and the next type is TYPE_SUBSCRIBE.
     */
    public void onSubscribeSuccess(BaseEntity entity) {
        isSubscribing = false;
        if (subscribeState == subscribedValue) {
            subscribeState = 0;
        } else {
            subscribeState = subscribedValue;
        }
        setSubscribeType(subscribeState);
        updateSubscribeButton(subscribeState);
    }

    /**
     * Keeps subscribeState unchanged and redraws the button from it, then shows the server's
     * message.
     */
    public void onSubscribeFailed(BaseEntity entity) {
        isSubscribing = false;
        setSubscribeType(subscribeState);
        updateSubscribeButton(subscribeState);
        ToastUtils.show(context, entity.msg);
    }

    public void onSubscribeError() {
        isSubscribing = false;
        setSubscribeType(subscribeState);
        updateSubscribeButton(subscribeState);
        ToastUtils.show(context, "操作失败");
    }

    /**
     * Returns early once the activity is finishing, so no views are touched after that. The
     * spinner and isLoading are cleared before branching, so any outcome frees further loads. A
     * successful response passes through articleListManager.process before the content state and
     * onArticleListLoaded. An unsuccessful one shows the error page only when the list is empty.
     * On later pages it sets retry footer 3 and rolls pageNo back, for example from 3 to 2, so
     * loadNextPage asks for page 3 again.
     */
    public void handleArticleList(MainArticleListRes res) {
        if (isFinishing()){
            return;
        }
        refreshLayout.setRefreshing(false);
        setLoading(false);
        if (res != null && res.succeed()) {
            articleListManager.process(res, new ResponseCallback<MainArticleListRes>() {
                @Override
                public void onResult(MainArticleListRes entity) {
                    stateView.setPageState(0);
                    onArticleListLoaded(entity);
                }
            });

        } else {
            if (adapter.getArticleCount() == 0) {
                stateView.setPageState(3);
            }
            if (pageNo > 1) {
                adapter.setFooterState(3);
                pageNo--;
            }
        }
    }

    /**
     * Network failure: on any page the footer becomes retry state 3, and pageNo is rolled back the
     * same way as for an unsuccessful response.
     */
    public void onArticleListFailed() {
        if (isFinishing()){
            return;
        }
        setLoading(false);
        refreshLayout.setRefreshing(false);
        if (pageNo > 1) {
            pageNo--;
        }
        adapter.setFooterState(3);
        if (adapter.getArticleCount() == 0) {
            stateView.setPageState(3);
        }
    }
    private void initStateView() {
        LogUtils.log(TAG, "initStateView ---------->");
        stateView = (CommonStateView) findViewById(R.id.stateView);
        stateView.setPageFrom(0);
        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                // A retry from the error page reloads from page 1 only when a network is
                // available.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    showToast(getString(R.string.net_connect_error_toast_text));
                } else {
                    stateView.setPageState(1);
                    refresh();
                }
            }
        });
    }
    CommonStateView stateView;
    ArticleListAdapter adapter;
    Context context;
    LinearLayoutManager layoutManager;

    OnItemClickListener2 itemClickListener = new OnItemClickListener2() {
        @Override
        public void onItemClick(View view, int position) {
            Log.i(TAG, "onItemClick ---> position :  " + position);
            // The clicked row's view tag holds its ArticleItem, and source 6 ties the detail
            // page's read events back to onEvent.
            ArticleItem item = (ArticleItem) view.getTag();
            ArticleDetailActivity.start(context, item.id, item.originalUrl, 6, position, "", "");
        }
    };

    public OnItemClickListener2 footerClickListener = new OnItemClickListener2() {
        @Override
        public void onItemClick(View view, int position) {
            onFooterItemClick(view);
        }
    };

    /**
     * The footer's tag is its state; only 1 (offline) and 3 (failed) react. With pageNo at 1 the
     * retry calls refresh, otherwise loadNextPage. A failed second page has already rolled pageNo
     * back to 1, so its retry reloads from the start.
     */
    public void onFooterItemClick(View view) {
        int tag = (Integer) view.getTag();
        switch (tag) {
            case 1:
            case 3:
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    showToast(getString(R.string.net_connect_error_toast_text));
                } else if (!isLoading) {
                    // The footer goes back to loading state 0 before the request, so it does not
                    // keep showing the retry state.
                    adapter.setFooterState(0);
                    setLoading(true);

                    if (pageNo == 1) {
                        refresh();
                    } else {
                        loadNextPage();
                    }
                } else {
                    showToast("请稍后重试");
                }
                break;
        }
    }
}
