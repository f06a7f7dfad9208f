/*
 * Shows the signed-in user's withdrawal records as a paged list, built on the base
 * message-fragment list machinery. onActivityCreated puts the state view in state 1 and requests
 * page 1. loadMoreData2 and the state view's retry (through loadFirstPageData) only set pageNo
 * before calling loadData. loadData sends pageNo, pageSize and the user's openid, signed, to
 * listWithdrawOrders. The callback sets the state view and hands non-null item lists to
 * renderRecords, which replaces or appends adapter rows and picks the footer state. All of these
 * share pageNo, which is rolled back when a later page fails.
 */
package com.cn21.android.news.ui.mine.profit;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.BaseCardAdapter;
import com.cn21.android.news.adapter.CashRecordAdapter;
import retrofit2.Call;
import com.cn21.android.news.model.ToCashRecordEntity;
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
 * Description : 提现申请详情
 */
public class CashRecordFragment extends BaseMessageFragment {

    /**
     * Bundle keys for the two optional string arguments read in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstArg;
    private String secondArg;

    private View rootView;

    private CommonStateView stateView;
    /**
     * One-based page to request next. loadFirstPageData resets it to 1, loadMoreData2 raises it
     * before a request, and failures lower it again, but a failure never takes it below 1.
     */
    private int pageNo = 1;
    /**
     * Rows asked for per request; renderRecords compares each page's size against it to decide
     * whether more pages may exist.
     */
    private final int pageSize = 20;

    private CashRecordAdapter adapter7;
    private ListDividerDecoration itemDecoration = null;

    // 网络请求
    private Call<ToCashRecordEntity> request;

    public CashRecordFragment() {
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
        // recyclerView is inherited from the base fragment, not declared here.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // State 1 is set before the first request goes out; the callback later switches the state
        // view to 0, 2 or 3.
        stateView.setPageState(1);

        loadData();

        setLoadMoreListener();
    }

    private void initStateView(View rootView) {
        stateView = (CommonStateView) rootView.findViewById(R.id.stateView);
        stateView.setPageFrom(5);
        // Retry checks the network first. Offline it only shows a toast and leaves the state view
        // alone; online it returns to state 1 and reloads from page 1.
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
        adapter7 = new CashRecordAdapter(context);
        adapter7.setOnItemClickListener(itemClickListener);
        return adapter7;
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

    /**
     * Builds the request for the current pageNo and sends it asynchronously; the result arrives in
     * the callback below. Example: after two load-mores pageNo is 3, so the map holds pageNo=3,
     * pageSize=20 and the openid before SignUtil2 signs it.
     */
    private void loadData() {
        Map<String, String> params = new HashMap<>();
        String openId = UserInfoUtil.getOpenId();
        params.put("pageNo", pageNo + "");
        params.put("pageSize", pageSize + "");
        params.put("openid", openId);


            setRefreshing(true);
            // The call is kept in request, replacing any earlier one.
            request = apiService.listWithdrawOrders(SignUtil2.signParams(context, params));
            request.enqueue(new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((ToCashRecordEntity) response);
                }

                @Override
                public void onFailure() {
                    // The callback can arrive after the fragment is detached; when isAdded() is
                    // false, every view update is skipped.
                    if (!isAdded()) {
                        return;
                    }
                    setRefreshing(false);
                    // Undoes the increment made by loadMoreData2, so the next load-more asks for
                    // the same page again. A failed page 3 sets pageNo back to 2, and the next
                    // scroll requests 3 again; page 1 is never lowered.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    stateView.setPageState(3);
                }

                public void handleResponse(ToCashRecordEntity response) {
                    if (!isAdded()) {
                        return;
                    }
                    setRefreshing(false);
                    // Only ret == 0 with a non-null items list counts as success. A null response,
                    // a nonzero ret and null items all take the same rollback-and-state-3 path as
                    // a network failure.
                    if (response != null && response.ret == 0) {
                        if (response.items != null) {
                            stateView.setPageState(0);
                            renderRecords(response);
                        } else {
                            if (pageNo > 1) {
                                pageNo--;
                            }
                            stateView.setPageState(3);
                        }
                    } else {
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        stateView.setPageState(3);
                    }
                }
            });

    }


    /**
     * Applies one successful page to the adapter, using pageNo to choose between replacing rows
     * (page 1) and appending them (later pages).
     */
    private void renderRecords(ToCashRecordEntity response) {
        if (response.items != null) {
            if (pageNo == 1) {//第一页
                if (response.items.size() > 0) {
                    adapter7.setRecords(response.items);
                } else {
                    // An empty first page leaves the adapter rows untouched and switches the state
                    // view to 2.
                    stateView.setPageState(2);
                }
                // Footer rule for page 1 with pageSize 20: 20 or more rows give footer state 0, 0
                // to 18 rows hide the footer, and exactly 19 rows give footer state 2.
                if (response.items.size() >= pageSize) {//记录为20条
                    adapter7.setFooterState(0);
                } else if (response.items.size() < pageSize - 1) {
                    adapter7.setFooterVisible(false);
                } else {
                    adapter7.setFooterState(2);//19条
                }
            } else {//不是第一页
                // On a later page, a full page is appended and the footer is left unchanged. A
                // short page is appended and sets footer state 2, and an empty page only sets
                // state 2.
                if (response.items.size() >= pageSize) {
                    adapter7.addRecords(response.items);
                } else if (response.items.size() > 0) {
                    adapter7.addRecords(response.items);
                    adapter7.setFooterState(2);
                } else {
                    adapter7.setFooterState(2);
                }
            }

            // Checked after rendering: if the network has dropped, footer state 1 overrides
            // whatever was chosen above.
            boolean isNetAvailable = NetworkUtil.isNetworkAvailable(context);
            if (!isNetAvailable) {
                adapter7.setFooterState(1);
            }
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }
}
