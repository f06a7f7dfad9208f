/*
 * Shows a paged list of blackboards for one region, with a header whose picture, title and memo
 * come from each list response. onCreate reads regionId from a VIEW URI or from extras, builds the
 * toolbar, state view, list and header, then calls onRefresh for page 1. onRefresh and onLoadMore
 * set pageNo and call loadTopics, whose response goes to onLoadSuccess or onLoadError. bindTopics
 * then replaces or appends items and sets the state view and the load-more footer. pageNo is
 * shared by all these steps and is stepped back when a later page fails, so the next load asks for
 * it again; a login event triggers a fresh page-1 load.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.list.BlackBoardListAdapter;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.material.event.LoginEvent;
import com.cn21.android.news.model.BlackBoardEntity;
import com.cn21.android.news.model.RegionTopicListRes;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.ImageLoader2;
import com.cn21.android.news.utils.ImageUrlUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.recycler.ListAdapter;
import com.cn21.android.news.view.recycler.OnItemClickListener2;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import com.squareup.otto.Subscribe;

/**
 * adapter is created in createAdapter and also receives the header built by initHeader.
 */
public class BlackBoardListActivity extends BaseListActivity {
    private ToolBarView toolBar;
    private BlackBoardListAdapter adapter;
    CommonStateView stateView;

    private BlackBoardListHeaderHolder headerHolder;

    private int regionId;
    /**
     * Set to 1 through the "from_blackboardlistactivity" extra; close then returns to
     * MainActivity.
     */
    private int fromMainPage = 0;
    /**
     * Holds the last list request; each load replaces it.
     */
    private Call<RegionTopicListRes> listCall;

    public static void start(Context context, int regionId) {
        Intent intent = new Intent(context, BlackBoardListActivity.class);
        intent.putExtra("regionId", regionId);
        ActivityUtils.startActivity((Activity) context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blackboard_list);

        // A VIEW intent takes regionId from the URI's "regionId" query parameter and leaves
        // fromMainPage at 0, so close only finishes. If the URI is null, or its regionId is
        // missing or not a number, regionId stays 0.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                try {
                    regionId = Integer.valueOf(uri.getQueryParameter("regionId"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Both extras default to 0 when absent.
            regionId = getIntent().getIntExtra("regionId", 0);
            fromMainPage = getIntent().getIntExtra("from_blackboardlistactivity", 0);
        }

        // refreshLayout is assigned in initRecyclerView, so that call must come before onRefresh,
        // which turns the refresh indicator on.
        initToolBar();
        initStateView();
        initRecyclerView();
        initSwipeRefresh();

        initHeader();

        initRecyclerListeners();

        initPagination();
        onRefresh();

        // Registered after the first load has started, and unregistered in onDestroy.
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Subscribe
    public void onLogon(LoginEvent event) {
        // Only loginState 1 reloads, starting again from page 1.
        if (event != null && event.loginState == 1) {
            onRefresh();
        }
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setCenterTitleTxt(getString(R.string.square_tab_title));
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onBackClick() {
                close();
            }

            @Override
            public void onTitleClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
    }

    // When opened from the main page, go back to MainActivity instead of just finishing
    final void close() {
        if (fromMainPage == 1) {
            Intent i = new Intent(BlackBoardListActivity.this, MainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and removes the
            // activities above it.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
        } else {
            finish();
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
        }
    }


    private void initStateView() {
        stateView = (CommonStateView) findViewById(R.id.state_view);
        // The state view starts in state 1, which the retry handler also sets before reloading.
        stateView.setPageFrom(0);
        stateView.setPageState(1);
        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                // While offline, retry only shows a toast, so the state view keeps its current
                // state.
                if (!NetworkUtils.isNetworkAvailable(BlackBoardListActivity.this)) {
                    showToast(getString(R.string.network_not_available_please_check));
                    return;
                }

                stateView.setPageState(1);
                onRefresh();
            }
        });

    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_view);
        refreshLayout.setColorSchemeResources(R.color.light_blue);
    }

    private void initHeader() {
        // Inflated with no parent. The holder keeps the views that showHeader fills on every
        // successful load.
        View headerView = LayoutInflater.from(this).inflate(R.layout.fragment_blackboard_list_header, null, false);
        headerHolder = new BlackBoardListHeaderHolder(headerView);
        adapter.addHeader(headerHolder);
    }

    public void showHeader(String backPicUrl, String title, String memo) {
        // backPicUrl is expanded with ImageUrlUtils.getFullUrl before loading, with the default
        // cover drawable as fallback.
        ImageLoader2.displayWithPlaceholder(this, ImageUrlUtils.getFullUrl(BlackBoardListActivity.this, backPicUrl), headerHolder.backPicView,
                R.drawable.img_default_game_cover, R.drawable.img_default_game_cover);
        headerHolder.titleView.setText("" + title);
        headerHolder.memoView.setText("" + memo);
    }

    @Override
    protected ListAdapter createAdapter() {
        adapter = new BlackBoardListAdapter(this);
        adapter.setItemClickListener(itemClickListener);
        adapter.setContainer(listContainer);
        return adapter;
    }

    public OnItemClickListener2 itemClickListener = new OnItemClickListener2() {
        @Override
        public void onItemClick(View view, int position) {
            // The clicked row's tag must hold its BlackBoardEntity; its tpid opens that
            // blackboard.
            BlackBoardEntity entity = (BlackBoardEntity) view.getTag();
            BlackBoardActivity.start(BlackBoardListActivity.this, entity.tpid);
        }
    };

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1, which bindTopics treats as replace rather than
        // append.
        pageNo = 1;
        refreshLayout.setRefreshing(true);
        loadTopics();
    }

    @Override
    public void onLoadMore() {
        // Raised before the request, and the failure paths lower it again. A failed page 3 leaves
        // pageNo at 2, so the next load-more asks for 3 again.
        pageNo++;
        loadTopics();
    }

    private void loadTopics() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // No request without network. A later page is stepped back so the next load asks for
            // it again. The page state changes only when nothing is shown, so loaded items stay
            // visible.
            if (pageNo > 1) {
                pageNo--;
            }
            if (adapter.getDataCount() == 0) {
                stateView.setPageState(3);
            }
            setLoading(false);
            adapter.setLoadState(1);
            refreshLayout.setRefreshing(false);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("openid", AccountUtils.getOpenId());
        // The 20 must match the threshold in bindTopics, which treats a page of 20 or more items
        // as a sign that more may follow.
        map.put("pageSize", "20");
        map.put("pageNo", "" + pageNo);
        map.put("regionId", "" + regionId);

        listCall = apiService.getRegionTopicList(RequestParamUtils.buildParams(this, map));
        listCall.enqueue(new ApiCallback<RegionTopicListRes>() {
            @Override
            public void onFailure() {
                onLoadError();
            }

            @Override
            public void onSuccess(RegionTopicListRes res) {
                onLoadSuccess(res);
            }
        });
    }

    /**
     * Ignored once finishing. It stops both the load-more and refresh indicators before handling
     * the body.
     */
    public void onLoadSuccess(RegionTopicListRes res) {
        if (isFinishing()) {
            return;
        }
        setLoading(false);
        refreshLayout.setRefreshing(false);

        if (res != null && res.succeed()) {
            bindTopics(res);
        } else {
            // A refused later page is stepped back so the next load asks for it again. The page
            // state changes only when nothing is shown, so loaded items stay visible.
            if (pageNo > 1) {
                pageNo--;
            }
            if (adapter.getDataCount() == 0) {
                stateView.setPageState(3);
            }
        }
    }

    public void onLoadError() {
        if (isFinishing()) {
            return;
        }

        setLoading(false);
        refreshLayout.setRefreshing(false);
        // A failed later page only steps pageNo back and leaves the list as it is. A failed page 1
        // sets state 3 only when no items are shown, so items already loaded stay visible.
        if (pageNo > 1) {
            pageNo--;
        } else {
            if (adapter.getDataCount() == 0) {
                stateView.setPageState(3);
            }
        }
    }

    /**
     * The outcome depends on the list size. With 20 or more items the list is replaced or
     * appended, and load-more stays on with state 0. With 1 to 19 items, page 1 replaces the list
     * with load-more off, while later pages append with load state 2. An empty page 1 shows state
     * 2, an empty later page keeps the items with load state 2, and a null list is handled as a
     * failure. For example, page 3 with 12 items is appended and the footer gets state 2.
     */
    private void bindTopics(RegionTopicListRes res) {
        if (res == null) {
            return;
        }

        // The header is refreshed from every successful response, including later pages.
        showHeader(res.backPicUrl, res.title, res.memo);

        if (res.list != null && res.list.size() >= 20) {
            stateView.setPageState(0);
            if (pageNo == 1) {
                adapter.setItems(res.list);
            } else {
                adapter.appendItems(res.list);
            }
            adapter.setLoadMoreEnabled(true);
            adapter.setLoadState(0);
        } else if (res.list != null && res.list.size() > 0) {
            stateView.setPageState(0);
            if (pageNo == 1) {
                adapter.setLoadMoreEnabled(false);
                adapter.setItems(res.list);
            } else {
                adapter.appendItems(res.list);
                adapter.setLoadMoreEnabled(true);
                adapter.setLoadState(2);
            }
        } else if (res.list != null && res.list.size() == 0) {
            if (pageNo == 1) {
                stateView.setPageState(2);
                adapter.setLoadState(2);
            } else {
                stateView.setPageState(0);
                adapter.setLoadMoreEnabled(true);
                adapter.setLoadState(2);
            }
        } else {
            // A null list on page 1 shows state 3. On a later page pageNo is stepped back so that
            // page is asked for again.
            if (pageNo == 1) {
                stateView.setPageState(3);
            } else {
                pageNo--;
            }
            adapter.setLoadMoreEnabled(true);
            adapter.setLoadState(3);
        }

        // If the network is gone when the response is bound, a later page number is stepped back
        // and the footer gets state 1, as in the offline branch of loadTopics.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            if (pageNo > 1) {
                pageNo--;
            }
            adapter.setLoadState(1);
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }
}
