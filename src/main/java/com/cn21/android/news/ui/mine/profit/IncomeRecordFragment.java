/*
 * Shows the user's daily income records as a paged list with a fixed tip header and dividers,
 * built on the base message-fragment list machinery. onActivityCreated attaches the header and
 * divider, sets the state view to 1 and loads page 1; loadMoreData2 and the retry listener only
 * set pageNo before calling loadData. loadData sends nothing when offline. Otherwise it sends the
 * signed pageNo, pageSize and openid to listDailyIncome and keeps the call in request. The
 * callback ignores a call cancelled by onDestroyView, routes every bad response to onFailure, and
 * passes good lists to renderRecords, which replaces or appends items and picks the footer state.
 */
package com.cn21.android.news.ui.mine.profit;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter;
import com.cn21.android.news.adapter.DayIncomeAdapter;
import retrofit2.Call;
import com.cn21.android.news.model.IncomeRecordEntityRes;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.ui.message.category.BaseMessageFragment;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.decoration.ListDividerDecoration;

import java.util.HashMap;
import java.util.Map;

/**
 * Description :收益明细列表
 */
public class IncomeRecordFragment extends BaseMessageFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstArg;
    private String secondArg;

    private View rootView;

    private CommonStateView stateView;
    /**
     * One-based page to request. loadFirstPageData resets it to 1, loadMoreData2 raises it, and
     * loadData lowers it again when it finds no network.
     */
    private int pageNo = 1;
    /**
     * Page size; a page with fewer rows than this is treated as the last one.
     */
    private final int pageSize = 20;

    private DayIncomeAdapter adapter6;
    private ListDividerDecoration itemDecoration = null;

    // 网络请求
    private Call<IncomeRecordEntityRes> request;

    public IncomeRecordFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArg = getArguments().getString(ARG_PARAM1);
            secondArg = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profit_record, container, false);
        initStateView(rootView);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // add header
        View headerView = LayoutInflater.from(context).inflate(R.layout.profit_record_tip_layout, null, false);
        // The tip layout is wrapped in a view holder so the adapter can show it as its header.
        // adapter6 is used here, so createAdapter must already have run.
        IncomeRecordViewHolder headerViewHolder = new IncomeRecordViewHolder(headerView);
        adapter6.setHeaderHolder(headerViewHolder);

        // add divider
        itemDecoration = new ListDividerDecoration(getActivity());
        // setHideFirst keeps the divider from being drawn for the first position.
        itemDecoration.setHideFirst(true);
        recyclerView.addItemDecoration(itemDecoration);

        stateView.setPageState(1);
        loadData();
        setLoadMoreListener();
    }

    private void initStateView(View rootView) {
        stateView = (CommonStateView) rootView.findViewById(R.id.stateView);
        stateView.setPageFrom(9);
        // Retry shows a toast when offline; otherwise it returns to state 1 and reloads from page
        // 1.
        stateView.setErrorListener(new CommonStateView.OnErrorListener() {
            @Override
            public void onRetry() {
                boolean isNetAvailable = NetworkUtil.isNetworkAvailable(context);
                if (!isNetAvailable) {
                    showShortToast(getString(R.string.net_not_available));
                } else {
                    stateView.setPageState(1);
                    loadFirstPageData();
                }
            }
        });
    }

    @Override
    protected BaseCardAdapter createAdapter() {
        adapter6 = new DayIncomeAdapter(context);
        adapter6.setOnItemClickListener(itemClickListener);
        return adapter6;
    }


    @Override
    protected void loadFirstPageData() {
        pageNo = 1;
        loadData();
    }

    @Override
    protected void loadMoreData2() {
        pageNo++;
        loadData();
    }

    private void loadData() {
        // The offline check runs before any request is built, so nothing is sent and refreshing is
        // never set. Example: scrolling to page 3 offline raises pageNo to 3; this block drops it
        // back to 2, shows footer state 1 and keeps the rows already loaded. Only when the adapter
        // is empty does it also show a toast and switch the state view to 3.
        boolean isNetAvailable = NetworkUtil.isNetworkAvailable(context);
        if (!isNetAvailable) {
            if (pageNo > 1) {
                pageNo -= 1;
            }
            adapter6.setFooterState(1);
            if (adapter6.getCount() == 0) {
                showShortToast(getResources().getString(R.string.net_not_available));
                stateView.setPageState(3);
            }
            return;
        }
        Map<String, String> params = new HashMap<>();
        String openId = UserInfoUtil.getOpenId();
        params.put("pageNo", pageNo + "");
        params.put("pageSize", pageSize + "");
        params.put("openid", openId);


        setRefreshing(true);
        request = apiService.listDailyIncome(SignUtil2.signParams(context, params));
        // The callbacks check this local copy because a later loadData can replace request before
        // this response arrives.
        final Call<IncomeRecordEntityRes> call = request;
        request.enqueue(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                // A request cancelled in onDestroyView leaves the views alone.
                if (call.isCanceled()) {
                    return;
                }
                handleResponse((IncomeRecordEntityRes) response);
            }

            /**
             * Like the offline case in loadData: rows already shown stay visible with a failed
             * footer, and the full-page error appears only when nothing has loaded yet.
             */
            @Override
            public void onFailure() {
                if (call.isCanceled()) {
                    return;
                }
                setRefreshing(false);
                adapter6.setFooterState(1);
                if (adapter6.getCount() == 0) {
                    stateView.setPageState(3);
                }
            }

            // Called only from onResponse, after the cancel check there.
            public void handleResponse(IncomeRecordEntityRes response) {
                setRefreshing(false);
                // Success needs succeed() true and a non-null list. Every other case reuses
                // onFailure, so a bad payload gets the same footer and state as a network failure.
                if (response != null && response.succeed()) {
                    if (response.list != null) {
                        stateView.setPageState(0);
                        renderRecords(response);
                    } else {
                        onFailure();
                    }
                } else {
                    onFailure();
                }
            }
        });
    }

    /**
     * Applies one successful page: page 1 replaces the adapter items, and later pages append to
     * them.
     */
    private void renderRecords(IncomeRecordEntityRes response) {
        if (response.list != null) {
            if (pageNo == 1) {//第一页
                if (response.list.size() > 0) {
                    adapter6.setItems(response.list);
                } else {
                    stateView.setPageState(2);
                }
                // Page 1 footer: 20 or more rows give state 0; anything fewer, including 0 and 19,
                // gives state 5.
                if (response.list.size() >= pageSize) {//记录为20条
                    adapter6.setFooterState(0);
                } else {
                    adapter6.setFooterState(5);
                }
            } else {//不是第一页
                // On a later page, a full page is appended and the footer is left unchanged. 1 to
                // 19 rows are appended and set footer state 2, and an empty page only sets state
                // 2.
                if (response.list.size() >= pageSize) {
                    adapter6.appendItems(response.list);
                } else if (response.list.size() > 0) {
                    adapter6.appendItems(response.list);
                    adapter6.setFooterState(2);
                } else {
                    adapter6.setFooterState(2);
                }
            }

            // If the network is gone after rendering, footer state 1 overrides the footer chosen
            // above.
            boolean isNetAvailable = NetworkUtil.isNetworkAvailable(context);
            if (!isNetAvailable) {
                adapter6.setFooterState(1);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling makes both callbacks return early instead of touching views that are being
        // torn down. request is null only if loadData never got past the offline check.
        if (request != null) {
            request.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Stores the inherited flag only; nothing on screen changes here.
        this.refreshing = refreshing;
    }

    /**
     * Holds the inflated tip layout so it can be handed to the adapter as its header; its onClick
     * has an empty body.
     */
    public static class IncomeRecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public IncomeRecordViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
