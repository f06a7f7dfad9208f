/*
 * Shows a paged list of the hottest articles for the item id and title passed in the intent, with
 * pull-to-refresh, scroll-ahead paging and a tappable footer for retrying. Pages of 20 are
 * requested with the shared currentPage counter, and loadingMore blocks a second request while one
 * is running. Each response goes through onArticleListLoaded, which clears the busy flags, steps
 * the page back on failure and merges cached read state. It then hands off to renderArticleList,
 * which replaces or appends rows and picks the footer state. onCreate must build the views and
 * adapter before attaching listeners, because those setup methods throw when either is missing.
 */
package com.cn21.android.news.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.cn21.android.news.R;
import com.cn21.android.news.manage.ArticleCacheManager;
import com.cn21.android.news.material.event.ArticleReadEvent;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.model.HottestArticleEntity;
import com.cn21.android.news.model.HottestArticleListRes;
import com.cn21.android.news.net.api.ApiCallback;
import com.cn21.android.news.net.api.ApiFactory;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.DisplayUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.adapter.ArticleListAdapter;
import com.cn21.android.news.view.adapter.OnItemClickListener2;
import com.cn21.android.news.view.decoration.DividerItemDecoration;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class HotArticleListActivity extends BaseActivity {
    protected static final String logTag = com.cn21.android.news.activity.HotArticleListActivity.class.getSimpleName();

    protected Context context;

    /**
     * Starts at 1; refresh resets it, loadNextPage increments it, and a failed load of a later
     * page decrements it again.
     */
    protected int currentPage = 1;//当前页码

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Set before a refresh or next-page request and cleared in onArticleListLoaded for every
     * outcome, so touch and scroll triggers cannot stack requests.
     */
    protected boolean loadingMore;//标识是否加载中
    protected SwipeRefreshLayout refreshLayout;
    ArticleListAdapter adapter;//recyclerView的适配器

    private Call<HottestArticleListRes> articleListCall;
    private ToolBarView toolBar;

    private String itemId = "";
    private String itemName = "";

    protected ApiService apiService;

    //页面状态：0 正常，1 加载中，2 无数据，3 出错
    CommonStateView stateView;

    //底部状态：0 可加载更多，1 无网络，2 没有更多，3 加载失败
    private void renderArticleList(HottestArticleListRes listRes, boolean changeState) {
        // A null list returns before any footer change, so the footer keeps its previous state.
        if (null == listRes.list) return;
        // Page 1 replaces the adapter contents and later pages append. The 20 here matches the
        // pageSize sent by requestArticles, so a shorter page means the end was reached. For
        // example, a first page of 13 rows sets footer 2 and stops scroll loading.
        if (currentPage == 1) {
            if (listRes.list.size() > 0) {
                adapter.setList(listRes.list);
            } else if (changeState) {
                // The empty-page state is used only when changeState is true; the only caller
                // shown passes true.
                stateView.setPageState(2);
            }
            if (listRes.list.size() >= 20) {
                adapter.setFooterState(0);
            } else {
                adapter.setFooterState(2);
            }
        } else {
            if (listRes.list.size() >= 20) {
                adapter.addList(listRes.list);
            } else {
                if (listRes.list.size() > 0) {
                    adapter.addList(listRes.list);
                    adapter.setFooterState(2);
                } else {
                    adapter.setFooterState(2);
                }
            }
        }

        // Losing the network overrides whatever footer state was chosen above with the no-network
        // footer.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            adapter.setFooterState(1);
        }
    }

    private void showArticleList(HottestArticleListRes listRes) {
        renderArticleList(listRes, true);
    }

    private void initToolBar() {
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
            public void onCenterClick() {

            }

            @Override
            public void onRightClick() {
            }
        });
    }

    private void initRecyclerView() {
        initToolBar();

        // Must run after createAdapter assigns the adapter field at 134, because initStateView,
        // initRefreshListener and initScrollListener rely on these fields.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.color_main_style);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setScrollbarFadingEnabled(true);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(createAdapter());
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
    }

    private void initStateView() {
        stateView = (CommonStateView) findViewById(R.id.sv_hot_article);
        // The error listener retries only when the network is up: it returns to the loading state
        // and reloads from page 1.
        stateView.setPageFrom(0);
        stateView.setPageState(1);

        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                if (!NetworkUtils.isNetworkAvailable(HotArticleListActivity.this)) {
                    showToast(getString(R.string.no_network_tip));
                    return;
                }
                stateView.setPageState(1);
                refresh();
            }
        });
    }

    private ArticleListAdapter createAdapter() {
        // The adapter is stored in the field as well as returned, because the scroll and refresh
        // setup check that field.
        adapter = new ArticleListAdapter(this);
        adapter.setItemClickListener(itemClickListener);
        adapter.setFooterClickListener(footerClickListener);
        return adapter;
    }

    private void requestArticles() {
        // Without network nothing is sent. The spinner stops and the footer shows no-network. The
        // full-page error appears only when no rows were loaded earlier, so rows already on screen
        // stay visible.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            refreshLayout.setRefreshing(false);
            adapter.setFooterState(1);

            //无网但显示上次缓存的文章
            if (adapter.getListCount() == 0) {
                showToast(getResources().getString(R.string.no_network_tip));
                stateView.setPageState(3);
            }

            return;
        }


        Map<String, String> params = new HashMap<>();

        // The request signs pageSize, pageNo, openid, deviceId and itemId with
        // RequestParamUtils.signParams. Success and failure both end in onArticleListLoaded, and a
        // failure passes null.
        params.put("pageSize", "20");
        params.put("pageNo", currentPage + "");
        params.put("openid", AccountUtils.getOpenId());
        params.put("deviceId", DisplayUtils.getDeviceId(context));
        params.put("itemId", itemId);

        articleListCall = apiService.getHottestArticleList(RequestParamUtils.signParams(context, params));

        articleListCall.enqueue(new ApiCallback<HottestArticleListRes>() {
            @Override
            public void onSuccess(HottestArticleListRes result) {
                onArticleListLoaded(result);
            }

            @Override
            public void onFailure() {
                onArticleListLoaded(null);
            }
        });
    }

    protected void refresh() {
        currentPage = 1;
        // Shows the spinner here because programmatic refreshes from onCreate, retry and the
        // footer do not start it themselves.
        refreshLayout.setRefreshing(true);
        requestArticles();
    }

    public void onArticleListLoaded(HottestArticleListRes articleListRes) {

        // Skips all view updates once the activity is finishing, since the callback can arrive
        // after that.
        if (this.isFinishing()) {
            return;
        }
        refreshLayout.setRefreshing(false);
        setLoadingMore(false);

        // A null or unsuccessful response shows the error page only if the list is empty. On a
        // later page it also shows the failed footer and rolls the page back. For example, if page
        // 3 fails, currentPage returns to 2 and the next loadNextPage asks for page 3 again.
        if (null == articleListRes || !articleListRes.succeed()) {
            if (adapter.getListCount() == 0) {
                stateView.setPageState(3);
            }
            if (currentPage > 1) {
                adapter.setFooterState(3);
                currentPage--;
            }
            return;
        }

        stateView.setPageState(0);

        if (currentPage == 1) {
        }

        //与缓存比对，获得hasRead字段数据
        if (articleListRes.list != null && articleListRes.list.size() > 0) {
            // Replaces the list with the cache manager's result so each row carries its hasRead
            // value before it is shown.
            articleListRes.list = ArticleCacheManager.getInstance().mergeReadState(articleListRes.list);
        }

        showArticleList(articleListRes);
    }

    public void setLoadingMore(boolean isLoadingMore) {
        this.loadingMore = isLoadingMore;
    }

    protected void loadNextPage() {
        currentPage++;
        requestArticles();
    }

    private static final int PRE_LOAD_COUNT = 10;

    protected void initScrollListener() {
        if (null == recyclerView) {
            throw new IllegalArgumentException("RecyclerView uninitialized");
        }

        if (null == adapter) {
            throw new IllegalArgumentException("Adapter is not created");
        }

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolling triggers paging. A page loads when the last visible
                // position is within PRE_LOAD_COUNT of the item count and the adapter reports
                // more. For example, with 21 items, last visible position 11 gives 11 + 10 >= 21,
                // so page 2 is requested.
                if (dy > 0) {
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();
                    if (adapter.hasMore()) {
                        //dy > 0表示手指向上移动，屏幕内容向下移动
                        if (lastVisibleItem + PRE_LOAD_COUNT >= totalItemCount) {
                            // Offline, scrolling only switches the footer to no-network and sends
                            // nothing.
                            if (!NetworkUtils.isNetworkAvailable(context)) {
                                adapter.setFooterState(1);
                                return;
                            }

                            if (!isLoadingMore()) {
                                loadingMore = true;
                                loadNextPage();
                            } else {
                                Log.d(logTag, "ignore manually update!");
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

    OnItemClickListener2 itemClickListener = new OnItemClickListener2() {
        @Override
        public void onItemClick(View itemView, int position) {
            try {
                // The row view's tag carries its entity. The 5 passed to the detail screen is the
                // same value onEvent accepts in event.from, so read updates come back to this list
                // by position. Any exception, such as a missing or wrong tag, is caught and
                // printed.
                HottestArticleEntity hottestArticleEntity = (HottestArticleEntity) itemView.getTag();
                ArticleDetailActivity.start(HotArticleListActivity.this,
                        hottestArticleEntity.id, hottestArticleEntity.originalUrl, 5, position, "" , "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void footerItemClick(View footerView) {
        Object footerTag = footerView.getTag();
        // The footer tag holds its state; only no-network (1) and failed (3) act on a tap. If
        // currentPage is 1 the whole list reloads, otherwise loadNextPage requests the page after
        // the current one.
        switch ((Integer) footerTag) {
            case 1:
            case 3:
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    showToast(getString(R.string.no_network_tip));
                    return;
                }

                if (loadingMore) {
                    showToast("请稍后重试");
                    return;
                }
                // Resets the footer to its normal state while the retry runs; onArticleListLoaded
                // then sets the final footer.
                adapter.setFooterState(0);
                loadingMore = true;
                if (currentPage == 1) {
                    refresh();
                } else {
                    loadNextPage();
                }
                break;
            default:
                break;
        }
    }

    public OnItemClickListener2 footerClickListener = new OnItemClickListener2() {
        @Override
        public void onItemClick(View footerView, int positon) {
            footerItemClick(footerView);
        }
    };

    public void initRefreshListener() {
        if (null == refreshLayout) {
            throw new IllegalArgumentException("SwipeRefreshLayout uninitialized");
        }

        if (null == adapter) {
            throw new IllegalArgumentException("Adapter is not created");
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull without network stops the spinner at once, because no response will
                // arrive to stop it.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    refreshLayout.setRefreshing(false);
                    showToast(getString(R.string.no_network_tip));
                    return;
                }

                if (!loadingMore) {
                    loadingMore = true;

                    refresh();
                } else {
                    Log.d(logTag, "ignore manually update!");
                }
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The event bus delivers ArticleReadEvent to onEvent only between this registration and
        // the unregistration in onDetachedFromWindow.
        EventBusHelper.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBusHelper.unregister(this);
    }

    @Subscribe
    public void onEvent(ArticleReadEvent event) {
        if (null == event) {
            return;
        }
        // Ignores events whose from differs from the 5 used when opening detail screens from this
        // list. Any exception from getItem or the update, such as one from a stale position, is
        // caught.
        if (event.from != 5) {
            return;
        }

        if (null != adapter) {
            try {
                adapter.getItem(event.position).hasRead = event.hasRead;
                adapter.notifyItemChanged(event.position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set before initRecyclerView, which builds the layout manager with it.
        // itemName must be read before initToolBar uses it as the title. apiService must exist
        // before refresh sends the first request.
        context = HotArticleListActivity.this;
        apiService = ApiFactory.create(ApiService.class);

        itemId = getIntent().getStringExtra("itemId");
        itemName = getIntent().getStringExtra("itemName");

        setContentView(R.layout.hot_article_list_activity);
        initRecyclerView();
        initStateView();
        initRefreshListener();
        initScrollListener();
        refresh();
    }
}
