/*
 * Shows a paged list of withdrawal records fetched from the server for the current account.
 * onCreate builds the state view and the list, then startLoading sets the loading state and
 * refresh requests page 1; requestData sends the page number, page size and open id, and its
 * callback routes to onDataLoaded or onLoadFailed. The page counter and the loading flag are
 * shared by these methods. Later pages are requested only by tapping the list footer in its failed
 * or offline states, and a failed later page steps the counter back so the retry asks for the same
 * page again.
 */
package com.cn21.android.news.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cn21.android.news.R;
import com.cn21.android.news.model.ToCashRecordEntity;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.adapter.CashRecordAdapter;
import com.cn21.android.news.view.adapter.OnItemClickListener2;
import com.cn21.android.news.view.decoration.DividerItemDecoration;

import java.util.HashMap;
import java.util.Map;

/**
 * @className com.cn21.android.news.activity.ToCashRecordActivity
 * @description提现记录
 */

public class ToCashRecordActivity extends BaseActivity{

    private ToolBarView toolBar;

    private CommonStateView stateView;

    protected RecyclerView recyclerView;

    private CashRecordAdapter adapter;

    Context context;

    /**
     * Set true when a request is queued and false when its callback arrives; onFooterClick checks
     * it so a tap during a request does not start a second page.
     */
    protected boolean loading;

    private LinearLayoutManager layoutManager;

    /**
     * One-based page number sent as pageNo; refresh resets it to 1, loadNextPage advances it and
     * onLoadFailed steps it back after a failed later page.
     */
    private int page = 1;

    private final int pageSize = 20;

    private DividerItemDecoration itemDecoration = null;

    /**
     * Only the most recent call is kept, so onDestroy cancels the latest request.
     */
    private retrofit2.Call<ToCashRecordEntity> request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_record);
        // Assigned before the views are built because initRecyclerView passes it to the layout
        // manager and the network checks read it.
        context = this;
        initStateView();
        initViews();
        startLoading();
    }

    /**
     * Applies a successful response to the adapter: page 1 replaces the data and later pages
     * append, and the footer state follows the batch size against the page size of 20. For
     * example, a first page of 20 items sets footer state 0, a first page of 7 sets state 2, and a
     * later page with no items only sets state 2. A lost connection overrides the footer with
     * state 1 at the end.
     */
    private void renderItems(ToCashRecordEntity entity) {
        // A response without an item list leaves the adapter and footer untouched.
        if (entity.items == null) {
            return;
        }
        if (page == 1) {
            if(entity.items.size() > 0) {
                adapter.setData(entity.items);
            }

            if (entity.items.size() >= 20) {
                adapter.setFooterState(0);
            } else {
                adapter.setFooterState(2);
            }
        } else {
            if (entity.items.size() >= 20) {
                adapter.appendData(entity.items);
            } else {
                if (entity.items.size() > 0) {
                    adapter.appendData(entity.items);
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

    private void initViews() {
        initToolBar();
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setScrollbarFadingEnabled(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // createAdapter also stores the adapter in the field that renderItems and the footer
        // handlers use.
        recyclerView.setAdapter(createAdapter());
        itemDecoration = new DividerItemDecoration(this);
        recyclerView.addItemDecoration(itemDecoration);
    }

    private CashRecordAdapter createAdapter() {
        adapter = new CashRecordAdapter(this);
        adapter.setOnFooterClickListener(footerClickListener);
        return adapter;
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getResources().getString(R.string.to_cash_record_toolbar_title));
        // 8 is the value of View.GONE, hiding the right-hand text.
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
        stateView = (CommonStateView) findViewById(R.id.state_view);
        stateView.setPageFrom(5);
        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                // While offline the retry only shows a toast instead of requesting page 1 again.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    showToast(getString(R.string.network_error));
                } else {
                    refresh();
                }
            }
        });
        stateView.setPageState(0);
    }

    private void startLoading() {
        // Page state 1 is set before the first request; onDataLoaded or onLoadFailed replaces it
        // when the callback arrives.
        stateView.setPageState(1);
        refresh();
    }

    private void requestData() {
        Map<String, String> params = new HashMap<>();
        String openId = AccountUtils.getOpenId();
        params.put("pageNo", "" + page);
        params.put("pageSize", String.valueOf(pageSize));
        params.put("openid", openId);
        // The flag is raised before the call is queued so a footer tap in the meantime does not
        // request another page.
        setLoading(true);
        request = ApiService.listWithdrawOrders(
                RequestParamUtils.buildParams(this, params)
        );
        request.enqueue(new ApiCallback<ToCashRecordEntity>() {

            @Override
            public void onSuccess(ToCashRecordEntity result) {
                onDataLoaded(result);
            }

            @Override
            public void onFailure() {
                onLoadFailed();
            }
        });
    }

    protected void refresh() {
        page = 1;
        requestData();
    }

    public OnItemClickListener2 footerClickListener = new OnItemClickListener2() {
        @Override
        public void onItemClick(View view, int position) {
            onFooterClick(view, position);
        }
    };

    /**
     * The footer view carries its state as an int tag. In states 3 and 1 a tap, when online and
     * idle, resets the footer to state 0 and requests the next page; taps in state 0 do nothing.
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

                if (!loading) {
                    adapter.setFooterState(0);
                    loadNextPage();
                }
                break;

            case 0://正常加载状态时，进度条点击事件
                break;
        }
    }

    public void onDataLoaded(ToCashRecordEntity result) {
        if (isFinishing()) {
            return;
        }
        setLoading(false); // set loading flag to false
        // A null body or a nonzero ret is handled as a network failure.
        if(result == null || result.ret != 0) {
            onLoadFailed();
            return;
        }
        // Later pages always go to renderItems, even when empty, so the footer can be updated; an
        // empty first page instead shows the empty panel and leaves the list as it was.
        if (page > 1 || (result.items != null && result.items.size() > 0)) {
            stateView.setPageState(0);
            renderItems(result);
        } else {
            stateView.setPageState(2); //显示空面板
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    protected void loadNextPage() {
        page += 1;
        requestData();
    }

    /**
     * For a later page the counter is stepped back so the next footer tap asks for the same page:
     * if page 3 fails, page returns to 2 and loadNextPage makes it 3 again. A failed first page
     * shows page state 3 on the state view instead.
     */
    public void onLoadFailed() {
        if (isFinishing()) {
            return;
        }
        setLoading(false);
        if (page > 1) {
            page -= 1;
            adapter.setFooterState(3);
            return;
        }
        stateView.setPageState(3);
    }

    @Override
    protected void onDestroy() {
        // Cancels the latest queued call so it does not outlive the activity.
        if (request != null) {
            request.cancel();
        }
        super.onDestroy();
    }
}
