/*
 * Lists the articles of one topic, with a header bound to the topic name and each successful
 * response. launch passes the topic id and name as extras; onCreate builds the adapter before the
 * views, because initRecyclerView hands it a header holder, and then startLoading calls reload for
 * page 1. Pages are requested by requestData and return through onResponse, which on success hands
 * the result to the article repository and applies it in onDataLoaded; failures go to onLoadFailed
 * or the failure branch of onResponse. The page counter and loading flag are checked by the scroll
 * listener, pull-to-refresh and footer taps before they start a request, and read events from the
 * event bus mark listed articles as read.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.ResponseCallback;
import com.cn21.android.news.manage.data.ArticleRepository;
import com.cn21.android.news.material.event.ArticleReadEvent;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.model.ArticleItem;
import com.cn21.android.news.model.MainArticleListRes;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.adapter.ArticleListAdapter3;
import com.cn21.android.news.view.adapter.OnItemClickListener2;
import com.cn21.android.news.view.decoration.DividerItemDecoration2;
import com.cn21.ued.apm.util.UEDAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * @className com.cn21.android.news.activity.TopicArticleActivity
 * @description 话题下的文章列表
 */
public class TopicArticleActivity extends BaseActivity implements View.OnClickListener {

    static final String TAG = TopicArticleActivity.class.getSimpleName();
    LinearLayoutManager layoutManager;

    private ArticleRepository articleManager = new ArticleRepository();

    /**
     * Topic id sent as tagId; 0 when the extra is missing.
     */
    private int groupId;

    /**
     * context must be an Activity, since it is cast before the activity is started.
     */
    public static void launch(Context context, int groupId, String groupName) {
        Intent intent = new Intent(context, TopicArticleActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        ActivityUtils.startActivity((Activity) context, intent);
    }

    Context context;
    String groupName;
    ToolBarView toolBar;
    CommonStateView stateView;

    private RecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;

    ArticleListAdapter3 adapter;

    //当前页码：用于翻页
    protected int page = 1;
    /**
     * Reset to 0 by reload and set from the publish time of the last loaded item by loadNextPage.
     */
    private long lastPublishTime;
    private long lastCursor;
    /**
     * Checked by the scroll listener, pull-to-refresh and footer taps before starting a request,
     * and cleared in onResponse and onLoadFailed.
     */
    protected boolean loading;
    private TopicHeaderHolder headerHolder;
    private retrofit2.Call<MainArticleListRes> request;
    /**
     * 绑定列表滚动事件：
     * 判断是否是滑到顶部
     * 分页逻辑处理
     */
    private void bindScrollListener(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loading starts once the last visible position is within 10 of the item count:
                // with 40 items the threshold is 30, so position 30 or beyond requests the next
                // page when online and idle; offline the footer shows state 1 instead.
                if (dy > 0) {//向上滑动
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();
                    if (adapter.hasMore()) {
                        int loadingThreshold = totalItemCount - 10;
                        if (lastVisibleItem >= loadingThreshold) {
                            if (!NetworkUtils.isNetworkAvailable(context)) {
                                adapter.setFooterState(1);
                            } else if (!loading) {
                                // Raised before loadNextPage so further scroll events skip loading
                                // until the response arrives.
                                loading = true;
                                LogUtils.debug(TAG, "  load more ------------->");
                                loadNextPage();
                            } else {
                                LogUtils.debug(TAG, "ignore manually update!");
                            }
                        }
                    }
                }
                // The title shows the generic topic label while position 0 is visible and the
                // topic name once it scrolls away.
                int index = layoutManager.findFirstVisibleItemPosition();
                if (index == 0) {
                    toolBar.setCenterTitleTxt("话题");
                } else {
                    toolBar.setCenterTitleTxt(groupName);
                }

            }
        });
    }

    private void initViews(String title) {
        initToolBar(title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        initRecyclerView();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.swipe_refresh_color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline pulls stop the spinner at once; pulls during a request start nothing,
                // and the spinner stays until that request's callback turns it off.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    refreshLayout.setRefreshing(false);
                    showToast(getString(R.string.network_error));
                } else if (!loading) {
                    loading = true;
                    reload();
                }
            }
        });
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
    }

    private void startLoading() {
        // Page state 1 is set before the first request; the response or failure path replaces it.
        stateView.setPageState(1);
        reload();
    }

    private void initToolBar(String title) {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt("话题");

        toolBar.setRightTxtVisibility(8);
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                closePage();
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
        LogUtils.info(TAG, "initStateView ---------->");
        stateView = (CommonStateView) findViewById(R.id.state_view);
        stateView.setPageFrom(0);
        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                // The retry sets page state 1 again before reloading; offline it only shows a
                // toast.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    showToast(getString(R.string.network_error));
                } else {
                    stateView.setPageState(1);
                    reload();
                }

            }
        });
    }


    private void initRecyclerView() {
        // The header view is inflated without a parent and given to the adapter through
        // TopicHeaderHolder; onResponse binds it on each successful result.
        View headView = LayoutInflater.from(this).inflate(R.layout.layout_topic_site_list, null, false);
        headerHolder = new TopicHeaderHolder(headView);
        adapter.setHeaderHolder(headerHolder);
        recyclerView.setScrollbarFadingEnabled(true);
        recyclerView.addItemDecoration(new DividerItemDecoration2(this));
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        bindScrollListener(recyclerView);
    }

    public OnItemClickListener2 footerClickListener = new OnItemClickListener2() {
        @Override
        public void onItemClick(View itemView, int position) {
            onFooterClick(itemView, position);
        }
    };

    OnItemClickListener2 itemClickListener = new OnItemClickListener2() {
        @Override
        public void onItemClick(View view, int position) {
            LogUtils.info(TAG, "onItemClick ---> position :  " + position);
            // Each item view carries its ArticleItem as its tag.
            ArticleItem item = (ArticleItem) view.getTag();
            ArticleDetailActivity.start(context, item.id, item.originalUrl, 6, position, "tag", "");
        }
    };

    /**
     * 刷新，从第一页重新加载
     */
    final void reload() {
        // Resets the paging state before requesting page 1 and shows the refresh spinner, which
        // the callbacks or the offline branch of requestData turn off.
        page = 1;
        lastPublishTime = 0;
        lastCursor = 0l;
        refreshLayout.setRefreshing(true);
        requestData();
    }

    private void requestData() {
        // Offline: footer state 1, and with no data yet a toast and page state 3 on the state
        // view; the spinner is stopped and no request is sent.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            adapter.setFooterState(1);
            if (adapter.getDataCount() == 0) {
                showToast(getResources().getString(R.string.network_error));
                stateView.setPageState(3);
            }
            refreshLayout.setRefreshing(false);
            return;
        }

        Map<String, String> params = new HashMap<>();
        // The page size of 20 matches the threshold onDataLoaded uses to pick the footer state.
        params.put("pageSize", String.valueOf(20));
        params.put("tagId", String.valueOf(groupId));
        String openId = AccountUtils.getOpenId();
        params.put("openid", openId);

        params.put("pageNo", String.valueOf(page));

        // Only the latest call is kept for cancellation in onDestroy.
        request = ApiService.getTopicArticleList(
                RequestParamUtils.buildParams(this, params)
        );

        request.enqueue(new ApiCallback<MainArticleListRes>() {
            @Override
            public void onSuccess(MainArticleListRes result) {
                TopicArticleActivity.this.onResponse(result);
            }

            @Override
            public void onFailure() {
                onLoadFailed();
            }
        });
    }

    protected void loadNextPage() {
        page += 1;
        // Reads the last loaded item before requesting; lastPublishTime comes from it and
        // lastCursor is reset to 0.
        ArticleItem lastItem = adapter.getLastItem();
        lastPublishTime = lastItem.publishTime;
        lastCursor = 0;
        requestData();
    }

    /**
     * Footer states 3 and 1 retry when online and idle, and the page counter decides what is
     * retried: page 1 reloads from the start, anything higher calls loadNextPage, which adds one
     * again. So if page 3 failed and was stepped back to 2, the tap requests page 3; if page 2
     * failed, page is 1 and the tap reloads from the first page.
     */
    public void onFooterClick(View view, int itemPosition) {
        int state = (int) view.getTag();
        switch (state) {
            case 3://加载失败状态时，出错信息行点击事件
            case 1://无网状态时,网络错误点击事件

                if (!NetworkUtils.isNetworkAvailable(context)) {
                    showToast(getString(R.string.network_error));
                    return;
                }

                if (loading) {
                    showToast("请稍后重试");
                    return;
                }

                adapter.setFooterState(0);
                loading = true;
                if (page == 1) {
                    reload();
                } else {
                    loadNextPage();
                }
                break;
            case 0://正常加载状态时，进度条点击事件
                break;
        }
    }

    /**
     * Applies one page of results. On page 1 the list is replaced, even when empty, in which case
     * page state 2 is shown; the footer then follows the total data count, state 0 for 20 or more
     * and state 2 below. Later pages append and set state 2 once a batch has fewer than 20 items,
     * e.g. a third page of 12 items is appended and sets state 2. A null list changes nothing, and
     * offline the footer ends in state 1.
     */
    public void onDataLoaded(MainArticleListRes result) {
        if (result.list != null) {
            if (page == 1) {
                if (result.list.size() > 0) {
                    adapter.setData(result.list);
                } else {
                    adapter.setData(result.list);
                    stateView.setPageState(2);
                }
                if (adapter.getDataCount() >= 20) {
                    adapter.setFooterState(0);
                } else {
                    adapter.setFooterState(2);
                }
            } else {
                if (result.list.size() >= 20) {
                    adapter.appendData(result.list);
                } else {
                    if (result.list.size() > 0) {
                        adapter.appendData(result.list);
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
     * Network failure path: stops the spinner and clears the loading flag, steps a later page back
     * by one so it can be retried, sets footer state 3, and shows page state 3 when the list holds
     * no data.
     */
    public void onLoadFailed() {
        if (isFinishing()) {
            return;
        }
        setLoading(false);
        refreshLayout.setRefreshing(false);
        if (page > 1) {
            page--;
        }
        adapter.setFooterState(3);
        if (adapter.getDataCount() == 0) {
            stateView.setPageState(3);
        }
    }

    /**
     * A null result or one that fails succeed() shows page state 3 if the list is empty, and for
     * later pages sets footer state 3 and steps the counter back; unlike onLoadFailed, a failed
     * first page with data already shown leaves the footer as it was.
     */
    public void onResponse(MainArticleListRes result) {
        if (isFinishing()) {
            return;
        }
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
        } else {
            // The header is rebound from every successful response, including later pages.
            headerHolder.bind(groupName, result);
            // Data is applied inside the repository callback. The state panel is hidden before
            // onDataLoaded runs, so an empty first page can show the empty state.
            articleManager.process(result, new ResponseCallback<MainArticleListRes>() {

                @Override
                public void onResult(MainArticleListRes newsList) {
                    stateView.setPageState(0);
                    onDataLoaded(newsList);

                }
            });

        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach limits read events to the time the
        // window is attached.
        EventBusHelper.register(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_text:
                closePage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_article);
        context = this;
        groupId = getIntent().getIntExtra("group_id", 0);
        groupName = getIntent().getStringExtra("group_name");
        adapter = new ArticleListAdapter3(this);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnFooterClickListener(footerClickListener);
        initStateView();
        initViews(groupName);
        startLoading();
        // Records a topic_click analytics event each time the activity is created.
        UEDAgent.trackCustomKVEvent(this, "topic_click", null);
    }

    @Override
    protected void onDestroy() {
        // Cancels the latest queued call so it does not outlive the activity.
        if (request != null) {
            request.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusHelper.unregister(this);
    }

    @com.squareup.otto.Subscribe
    public void onEvent(ArticleReadEvent articleReadEvent) {
        // from 6 matches the value passed to ArticleDetailActivity.start by itemClickListener,
        // so only reads opened from this list apply.
        if (articleReadEvent != null && articleReadEvent.from == 6) {
            if (adapter != null) {
                try {
                    // The event position is treated as an adapter position: it is mapped to a data
                    // index for getItem and used as it is for notifyItemChanged. Any exception,
                    // such as one from a position outside the data, is printed and ignored.
                    ArticleItem item = adapter.getItem(adapter.toDataPosition(articleReadEvent.position));
                    item.hasRead = articleReadEvent.hasRead;
                    adapter.notifyItemChanged(articleReadEvent.position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
