/*
 * Shows a paged list of articles for the tag id passed in the intent, 20 per request. A pull or
 * retry calls refresh, which restarts at page 1. Scrolling near the end calls loadNextPage, which
 * increments the page. Both go through requestPage, and the shared loading flag keeps a second
 * request from starting while one is pending. Successful responses pass through the article
 * repository into handleArticleList, which replaces or appends adapter data and sets the footer
 * state. Failures roll pageNo back so a retry asks for the same page again. While attached to a
 * window, the activity receives read events and marks matching items as read.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

public class TagArticleActivity extends BaseActivity implements View.OnClickListener {
    static final String TAG = TagArticleActivity.class.getSimpleName();

    private ToolBarView toolBar;
    private RecyclerView recyclerView;
    OnItemClickListener2 itemClickListener = new OnItemClickListener2() {

        @Override
        public void onItemClick(View view, int position) {
            LogUtils.info(TAG, "onItemClick ---> position :  " + position);
            // Rows carry their ArticleItem as the view tag; the source value 6 passed to the
            // detail page is the same value onEvent filters on, so read updates come back only for
            // articles opened here.
            ArticleItem newsItem = (ArticleItem) view.getTag();
            ArticleDetailActivity.start(context, newsItem.id, newsItem.originalUrl,
                    6, position, "tag", "");
        }
    };

    public OnItemClickListener2 itemActionListener = new OnItemClickListener2() {

        @Override
        public void onItemClick(View view, int position) {
            onItemAction(view, position);
        }
    };

    /**
     * Set true before each triggered request and cleared by handleResponse or onLoadFailed;
     * scroll, pull and footer retry all check it to avoid overlapping requests.
     */
    protected boolean loading;
    LinearLayoutManager layoutManager;
    ArticleListAdapter3 adapter;
    CommonStateView stateView;
    protected SwipeRefreshLayout refreshLayout;
    /**
     * Page number of the last requested page, starting at 1; it is incremented before a next-page
     * request and decremented again when that request fails.
     */
    protected int pageNo = 1;
    private long lastPublishTime;
    private long cursorTime;
    Context context;
    private int groupId;
    private retrofit2.Call<MainArticleListRes> articleRequest;
    private ArticleRepository articleRepository = new ArticleRepository();

    public static void start(Context context, int groupId, String groupName) {
        Intent intent = new Intent(context, TagArticleActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        ActivityUtils.startActivity((Activity) context, intent);
    }

    private void addScrollListener(final RecyclerView recyclerView) {
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // Only downward scrolls can trigger paging, and nothing happens once the adapter
                // reports it cannot load more.
                if (dy > 0) {
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();
                    if (!adapter.canLoadMore()) {
                        return;
                    }

                    // 剩下10个item时自动加载下一页
                    if (lastVisibleItem >= totalItemCount - 10) {
                        // Without a network the footer is put into state 1 instead of sending a
                        // request; e.g. with 40 items the check fires once position 30 is visible.
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            adapter.setFooterState(1);
                        } else {
                            if (!loading) {
                                loading = true;
                                LogUtils.debug(TAG, "  load more ------------->");
                                loadNextPage();

                            } else {
                                LogUtils.debug(TAG, "ignore manually update!");
                            }
                        }
                    }
                }
            }
        });
    }

    private void initViews(String groupName) {
        initToolBar(groupName);
        recyclerView = (RecyclerView) findViewById(R.id.base_recyclerview);
        setupRecyclerView();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.base_general_swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.base_swipe_refresh_color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Without a network the spinner is stopped at once and a toast shown; while a
                // request is pending, the pull is ignored.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    refreshLayout.setRefreshing(false);
                    showToast(getString(R.string.no_net_value));
                    return;
                }
                if (!loading) {
                    loading = true;
                    refresh();
                }
            }
        });
    }

    private void setLoading(boolean isLoading) {
        this.loading = isLoading;
    }

    /**
     * Puts the state view into state 1 and loads page 1; it needs refreshLayout, so it must run
     * after initViews.
     */
    private void showReloadState() {
        stateView.setPageState(1);
        refresh();
    }

    private void initToolBar(String groupName) {
        toolBar = (ToolBarView) findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(groupName);
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                finishWithTransition();
            }

            @Override
            public void onCenterClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
    }

    private void initStateView() {
        LogUtils.info(TAG, "initStateView ---------->");
        stateView = (CommonStateView) findViewById(R.id.tag_state_view);
        stateView.setPageFrom(0);
        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                // Retry from the error view is refused with a toast when offline, otherwise it
                // shows state 1 and reloads page 1.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    showToast(getString(R.string.no_net_value));
                    return;
                }
                stateView.setPageState(1);
                refresh();
            }
        });
    }

    private void setupRecyclerView() {
        recyclerView.setScrollbarFadingEnabled(true);
        recyclerView.addItemDecoration(new DividerItemDecoration2(this));
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter must already exist here, which is why onCreate creates it before initViews.
        recyclerView.setAdapter(adapter);
        addScrollListener(recyclerView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
        context = this;
        groupId = getIntent().getIntExtra("group_id", 0);
        String groupName = getIntent().getStringExtra("group_name");
        adapter = new ArticleListAdapter3(this);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnFooterClickListener(itemActionListener);
        initStateView();
        initViews(groupName);
        // Runs last because refresh touches refreshLayout and the adapter, which initViews and the
        // lines above set up.
        showReloadState();
        UEDAgent.trackCustomKVEvent(this, "tag_click", null);
    }

    /**
     * Resets paging to page 1 and shows the spinner before requesting; the first-page response
     * then replaces the adapter data rather than appending.
     */
    final void refresh() {
        pageNo = 1;
        lastPublishTime = 0;
        cursorTime = 0;
        refreshLayout.setRefreshing(true);
        requestPage();
    }

    private void requestPage() {
        // When offline no request is sent; the error page and toast appear only if the list is
        // still empty, so existing rows stay visible.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            adapter.setFooterState(1);
            if (adapter.getDataCount() == 0) {
                showToast(getResources().getString(R.string.no_net_value));
                stateView.setPageState(3);
            }
            refreshLayout.setRefreshing(false);
        } else {
            // Page size 20 here matches the 20-item threshold handleArticleList uses to decide
            // whether more pages may follow.
            Map<String, String> map = new HashMap<>();
            map.put("pageSize", String.valueOf(20));
            map.put("tagId", String.valueOf(groupId));
            map.put("openid", AccountUtils.getOpenId());
            map.put("pageNo", String.valueOf(pageNo));
            articleRequest = apiService.getTagArticleList(RequestParamUtils.buildParams(this,
                    map));
            articleRequest.enqueue(new ApiCallback<MainArticleListRes>() {

                @Override
                public void onSuccess(MainArticleListRes res) {
                    handleResponse(res);
                }

                @Override
                public void onFailure() {
                    onLoadFailed();
                }
            });
        }
    }

    protected void loadNextPage() {
        // The incremented pageNo is what requestPage sends; lastPublishTime is read from the
        // adapter's last item.
        pageNo += 1;
        lastPublishTime = adapter.getLastItem().publishTime;
        cursorTime = 0;
        requestPage();
    }

    public void onItemAction(View view, int position) {
        // The footer's tag is an Integer; tag values 1 and 3 start a retry, all other values are
        // ignored.
        Integer item = (Integer) view.getTag();
        switch (item) {
            case 1:
            case 3:
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    showToast(getString(R.string.no_net_value));
                    return;
                }
                if (loading) {
                    showToast("请稍后重试");
                    return;
                }
                adapter.setFooterState(0);
                loading = true;
                // Retrying on page 1 reloads from scratch; on later pages loadNextPage increments
                // again, e.g. page 3 failed, onLoadFailed set pageNo to 2, and the retry requests
                // page 3 again.
                if (pageNo == 1) {
                    refresh();
                } else {
                    loadNextPage();
                }
                break;
        }
    }

    /**
     * A null list leaves adapter and footer untouched; handleResponse then shows the empty state
     * if no data is held.
     */
    public void handleArticleList(MainArticleListRes response) {
        if (response.list != null) {
            if (pageNo == 1) {
                if (response.list.size() > 0) {
                    adapter.setData(response.list);
                } else {
                    adapter.setData(response.list);
                    stateView.setPageState(2);
                }
                // Page 1 leaves more to load only when at least 20 items arrived; e.g. 12 items
                // sets footer state 2 so scrolling stops requesting.
                if (adapter.getDataCount() >= 20) {
                    adapter.setFooterState(0);
                } else {
                    adapter.setFooterState(2);
                }
            } else {
                // A later page of 20 or more items keeps the current footer; 1 to 19 items are
                // appended and end paging; an empty page only ends paging.
                if (response.list.size() >= 20) {
                    adapter.addData(response.list);
                } else {
                    if (response.list.size() > 0) {
                        adapter.addData(response.list);
                        adapter.setFooterState(2);
                    } else {
                        adapter.setFooterState(2);
                    }
                }
            }
            // Losing the network overrides whatever footer state was just set with state 1.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                adapter.setFooterState(1);
            }
        }
    }

    /**
     * Ignored once the activity is finishing; otherwise it clears loading and the spinner, then
     * moves pageNo back one so the failed page is requested again on retry.
     */
    public void onLoadFailed() {
        if (isFinishing()) {
            return;
        }
        setLoading(false);
        refreshLayout.setRefreshing(false);
        if (pageNo > 1) {
            pageNo -= 1;
        }
        adapter.setFooterState(3);
        if (adapter.getDataCount() == 0) {
            stateView.setPageState(3);
        }
    }

    public void handleResponse(final MainArticleListRes response) {
        if (isFinishing()) {
            return;
        }
        refreshLayout.setRefreshing(false);
        setLoading(false);
        // A null or unsuccessful response shows the error page only when nothing is loaded; on
        // pages above 1 it also sets footer state 3 and rolls pageNo back.
        if (response == null || !response.succeed()) {
            if (adapter.getDataCount() == 0) {
                stateView.setPageState(3);
            }
            if (pageNo > 1) {
                adapter.setFooterState(3);
                pageNo -= 1;
            }
            return;
        }

        // The response passes through the repository before it is shown. The content state is set
        // before the list is applied, so an empty result can replace it with the empty state.
        articleRepository.process(response, new ResponseCallback<MainArticleListRes>() {
            @Override
            public void onResult(MainArticleListRes response) {
                stateView.setPageState(0);
                handleArticleList(response);
                // Needed because handleArticleList does nothing for a null list, which would
                // otherwise leave content state 0 over an empty adapter.
                if (response.list == null && adapter.getDataCount() == 0) {
                    stateView.setPageState(2);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back_btn:
                finishWithTransition();
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows window attachment, and onDetachedFromWindow undoes it, so read
        // events arrive only while the window is attached.
        EventBusHelper.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusHelper.unregister(this);
    }

    @com.squareup.otto.Subscribe
    public void onEvent(ArticleReadEvent event) {
        // Only events with source 6, the value sent when an article is opened from this list, are
        // applied.
        if (event != null && event.from == 6 && adapter != null) {
            try {
                // The event position is an adapter position: it is converted to a data index to
                // fetch the item, but the raw position is used for the redraw; any exception from
                // the lookup is printed and the event dropped.
                ArticleItem item = adapter.getItem(adapter.toDataPosition(event.position));
                item.hasRead = event.hasRead;
                adapter.notifyItemChanged(event.position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
