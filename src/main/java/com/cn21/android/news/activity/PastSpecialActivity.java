/*
 * Shows a paged, refreshable list of past topics for one topic id passed in the launching intent.
 * onCreate builds the views and first shows cached data through SpecialDataManager, then requests
 * page 1 when there is no cache or the cache is stale. Swipe-to-refresh, scrolling near the end,
 * footer taps and the error view's retry all go through refresh or loadNextPage into requestPage,
 * which sends ten items per page with page, itemId and the adapter's footer state. The shared page
 * counter and isLoading flag keep requests from overlapping, and each failed later page is rolled
 * back so a retry asks for the same page.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.model.PastSpecialItem;
import com.cn21.android.news.model.PastSpecialListEntity;
import com.cn21.android.news.manage.DataLoadListener;
import com.cn21.android.news.manage.SpecialDataManager;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.JsonUtils;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.PrefsUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.adapter.LoadMoreAdapter2;
import com.cn21.android.news.view.adapter.OnItemClickListener2;
import com.cn21.android.news.view.decoration.DividerItemDecoration;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * 过往专题的列表
 */
public class PastSpecialActivity extends BaseActivity {

    static final String TAG = PastSpecialActivity.class.getSimpleName();

    /**
     * The context is cast to Activity, so callers must pass an Activity; any other Context throws
     * ClassCastException.
     */
    public static void start(Context from) {
        Intent intent = new Intent(from, PastSpecialActivity.class);
        ActivityUtils.startActivity((Activity) from, intent);
    }

    private RecyclerView recyclerView;

    CommonStateView stateView;

    LoadMoreAdapter2 adapter;

    Context context;

    LinearLayoutManager layoutManager;

    //当前所处的分页
    protected int page = 1;

    /**
     * true 正在拉取数据，false 拉取完毕
     */
    protected boolean isLoading = false;

    private ToolBarView toolBar;

    /**
     * 刷新控件
     */
    protected SwipeRefreshLayout refreshLayout;

    /**
     * 跳转到过往专题的专题Id
     */
    private String itemId;
    private String itemName;

    /**
     * Holds the most recent list call; each requestPage replaces it.
     */
    private Call<PastSpecialListEntity> request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past_special);
        context = PastSpecialActivity.this;
        // itemId becomes the itemId query parameter and the suffix of both preference keys, so
        // each topic gets its own cache entry.
        itemId = getIntent().getStringExtra("itemId");
        itemName = getIntent().getStringExtra("itemName");
        if(TextUtils.isEmpty(itemName))
        {
            itemName = "过往专题";
        }
        // The adapter must exist before initViews, because initRecyclerView attaches it, and
        // initStateView must run before loadData, because requestFirstPage sets the state view's
        // page state.
        adapter = new LoadMoreAdapter2(this);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnFooterClickListener(footerClickListener);
        initStateView();
        initViews();
        loadData();
    }

    private void initViews() {
        initToolBar();
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        initRecyclerView();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.common_f1);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isLoading blocks a second refresh while one is already running; without a
                // network the spinner is stopped at once and nothing is sent.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    refreshLayout.setRefreshing(false);
                    showToast(getString(R.string.net_not_available));
                } else if (!isLoading) {
                    isLoading = true;
                    refresh();
                }
            }
        });
    }

    private void initToolBar()
    {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(itemName);
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                goBack();
            }

            @Override
            public void onRightClick()
            {
            }

            @Override
            public void onCenterClick()
            {
            }
        });
    }

    private void loadData() {
        requestFirstPage();
    }

    /**
     * page is still 1 here, so the cache lookup is always for the first page; the request is
     * decided in onCacheResult.
     */
    private void requestFirstPage()
    {
        stateView.setPageState(1);
        SpecialDataManager.getInstance().loadPastSpecialCache(page, itemId, new DataLoadListener() {
            @Override
            public void onLoaded(PastSpecialListEntity result, int createTime) {
                onCacheResult(result, createTime);
            }
        });
    }

    /**
     * 刷新过程的一个发起点
     */
    final void refresh() {
        // refresh leaves isLoading alone; the swipe, footer and cache paths set it before calling.
        page = 1;
        refreshLayout.setRefreshing(true);
        requestPage();
    }

    /**
     * 向后台页面时发起请求，而不管是下拉刷新还是加载更多
     *
     */
    private void requestPage() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            adapter.setFooterState(1);
            if (adapter.getDataCount() == 0) {
                showToast(getResources().getString(R.string.net_not_available));
                stateView.setPageState(3);
            }
            setLoading(false);
            // loadNextPage raised page before this call, so it is lowered again to the last loaded
            // page; a later retry then asks for the same page.
            if (page > 1) {
                page--;
            }
            refreshLayout.setRefreshing(false);
        } else {
            final Map<String, String> queryMap = new HashMap<String, String>();
            // The page size of 10 matches the threshold of 10 in bindEntity that decides whether
            // more pages may follow.
            queryMap.put("pageSize", "10");

            queryMap.put("pageNo",  page + "");
            queryMap.put("itemId", itemId);
            request = apiService.getPastSpecialList(
                    RequestParamUtils.buildParams(context, queryMap));
            request.enqueue(new ApiCallback<PastSpecialListEntity>() {
                @Override
                public void onFailure() {
                    onRequestFailed();
                }

                @Override
                public void onSuccess(PastSpecialListEntity data) {
                    onRequestSucceeded(data);
                }
            });
        }

    }

    /**
     * 数据请求成功
     */
    public void onRequestSucceeded(PastSpecialListEntity result) {
        // The callback can arrive after the activity has started finishing, and then the views are
        // left untouched.
        if (isFinishing()) {
            return;
        }
        refreshLayout.setRefreshing(false);
        setLoading(false);
        if (result != null && result.succeed()) {
            stateView.setPageState(0);
            // cache
            if (page == 1) {
                long now = System.currentTimeMillis();
                PrefsUtils.putLong("KEY_PAST_SPECIAL_REFRESH_TIME" + itemId, now);
                String json = JsonUtils.toJson(result);
                PrefsUtils.putString("KEY_PAST_SPECIAL_JSON_DATA" + itemId, json);
            }
            showEntity(result);
        } else {
            if (adapter.getDataCount() == 0) {
                stateView.setPageState(3);
            }
            // A failed later page puts footer state 3 and rolls page back, so a footer tap retries
            // the same page number.
            if (page > 1) {
                adapter.setFooterState(3);
                page--;
            }
        }
    }

    private void showEntity(PastSpecialListEntity result) {
        // 正常情况下，显示数据 或 设置加载更多
        bindEntity(result, true);

    }

    protected void loadNextPage() {
        page++;
        requestPage();
    }
    /**
     * 设置列表与recyclerView的绑定
     */
    private void bindEntity(PastSpecialListEntity entity, boolean isNetRequest) {
        // A null list changes nothing, including the footer.
        if(entity.list!=null){
            if (page == 1) {
                if (entity.list.size() > 0) {
                    adapter.setList(entity.list);
                }else if(isNetRequest){
                    stateView.setPageState(2);
                }
                // Ten or more items on page 1 sets footer state 0; fewer sets state 2. For
                // example, 7 items give state 2, and 10 give state 0.
                if (adapter.getDataCount() >= 10){
                    adapter.setFooterState(0);
                }else {
                    adapter.setFooterState(2);
                }
            } else if (entity.list.size() >= 10) {
                adapter.addList(entity.list);
            } else if (entity.list.size() > 0) {
                adapter.addList(entity.list);
                adapter.setFooterState(2);
            } else {
                adapter.setFooterState(2);
            }
            // With no network, footer state 1 overrides whatever the branches above set.
            if (!NetworkUtils.isNetworkAvailable(context) ) {
                adapter.setFooterState(1);
            }
        }
    }

    OnItemClickListener2 itemClickListener = new OnItemClickListener2() {
        @Override
        public void onItemClick(View view, int position) {
            Log.i(TAG, "onItemClick ---> position :  " + position);
            // The row view's tag is cast to PastSpecialItem, and its id opens
            // SpecialSubjectActivity.
            PastSpecialItem item = (PastSpecialItem) view.getTag();
            SpecialSubjectActivity.start(context,item.id,true);
        }
    };

    private void setLoading(boolean isLoading)
    {
        this.isLoading = isLoading;
    }

    /**
     * 底部点击事件
     */
    public OnItemClickListener2 footerClickListener = new OnItemClickListener2() {
        @Override
        public void onItemClick(View view, int position) {
            onFooterClick(view, position);
        }
    };

    /**
     * 点击底部没有结果或网络错误的处理
     */
    public void onFooterClick(View view, int position) {
        // The footer view's tag is cast to Integer, and only tags 1 and 3 start a retry; any other
        // tag is ignored.
        switch ((Integer) view.getTag()) {
            case 1:
            case 3:
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    showToast(getString(R.string.net_not_available));
                } else if(isLoading) {
                    showToast("请稍后重试");
                }else {
                    adapter.setFooterState(0);
                    setLoading(true);
                    // After a rollback, page is the last loaded page. For example, a failed page 3
                    // leaves page at 2, and loadNextPage asks for 3 again; at page 1 the whole
                    // list is refreshed.
                    if (page == 1) {
                        refresh();
                    } else {
                        loadNextPage();
                    }
                }
                break;
            default:
                break;
        }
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
                // Only downward scrolls are checked.
                if (dy > 0) {
                    int lastPos = layoutManager.findLastVisibleItemPosition();
                    int itemCount = layoutManager.getItemCount();
                    if (adapter.canLoadMore()
                            && lastPos >= --itemCount) {
                        // isLoading is set here before loadNextPage, so further scroll events
                        // during the request are logged and dropped.
                        if(!isLoading) {
                            isLoading = true;
                            Log.d(TAG, "  load more ------------->");
                            loadNextPage();
                        }else{
                            Log.d(TAG, "ignore manually update!");
                        }
                    }
                }
            }
        });
    }

    /**
     * 初始化recyclerView
     */
    private void initRecyclerView() {
        recyclerView.setScrollbarFadingEnabled(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // setHasFixedSize tells RecyclerView that content changes do not resize the list view
        // itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        setScrollListener(recyclerView);
    }

    /**
     * 数据，加载更多失败
     */
    public void onRequestFailed() {
        if (isFinishing()) {
            return;
        }
        setLoading(false);
        refreshLayout.setRefreshing(false);
        // Same rollback as on an unsuccessful response, so the footer retry asks again for the
        // page that failed.
        if (page > 1) {
            page--;
        }
        adapter.setFooterState(3);
        // The full-page error state appears only when nothing is shown yet; otherwise the list
        // stays and only the footer shows state 3.
        if (adapter.getDataCount() == 0) {
            stateView.setPageState(3);
        }
    }

    /**
     * 初始化统一页面控制层
     */
    private void initStateView() {
        LogUtils.log(TAG, "initStateView ---------->");
        stateView = (CommonStateView) findViewById(R.id.commonStateView);
        stateView.setPageFrom(0);
        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                // Unlike the swipe and footer paths, this retry does not check or set isLoading
                // before refreshing.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    showToast(getString(R.string.net_not_available));
                } else {
                    stateView.setPageState(1);
                    refresh();
                }
            }
        });
    }

    /**
     * 对于缓存的回调
     */
    public void onCacheResult(PastSpecialListEntity result, int createTime) {
        // Cached items are shown at once. When isExpired reports the saved refresh time as within
        // 120000 ms, the method returns without a request.
        if (result.list != null && result.list.size() > 0) {
            stateView.setPageState(0);
            bindEntity(result, false);
            if (!isExpired("KEY_PAST_SPECIAL_REFRESH_TIME" + itemId,
                    120000L)) {
                return;
            }
        }
        // An empty cache, or cached data past that window, leads to a network refresh of page 1
        // with isLoading set, so scroll and swipe are blocked until the request ends.
        isLoading = true;
        refresh();
    }
}
