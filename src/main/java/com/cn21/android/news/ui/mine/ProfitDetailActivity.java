/*
 * Lists the income detail of one day: start passes the date string as an extra, and onCreate
 * builds the state view, a header showing that date and the RecyclerView, then requests the day's
 * items and switches the state view by the outcome. initStateView runs before initViews, and
 * within initViews the adapter is created before the header is attached and before the list uses
 * it. The pending request is cancelled in onDestroy.
 */
package com.cn21.android.news.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.adapter.IncomeDetailAdapter;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.model.IncomeDetailEntityRes;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.utils.ActivityNavigator;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.decoration.ListDividerDecoration;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ProfitDetailActivity extends BaseActivity {

    protected RecyclerView recyclerView;
    private Context mContext;

    private ToolBarView toolBar;
    private LinearLayoutManager layoutManager;

    private IncomeDetailAdapter adapter;
    private CommonStateView stateView;

    /**
     * Milliseconds since the epoch as text; it is parsed as a long for the header and sent
     * unchanged as distDate.
     */
    private String date;

    private retrofit2.Call<IncomeDetailEntityRes> incomeCall;

    private int currentPage = 1;
    private final int pageSize = 20;

    private ListDividerDecoration divider = null;

    /**
     * The context must be an Activity because of the cast in the animated start.
     */
    public static void start(Context context, String date) {
        Intent intent = new Intent(context, ProfitDetailActivity.class);
        intent.putExtra("date", date);
        ActivityNavigator.startActivityWithAnim((Activity) context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profit_detail);
        mContext = this;
        initStateView();
        date = getIntent().getStringExtra("date");
        initViews();
        loadData();
    }

    private void initViews() {
        initToolbar();
        // createAdapter must run first, because addHeader and initRecycler both use adapter.
        createAdapter();
        addHeader();
        initRecycler();
    }

    private void initRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setScrollbarFadingEnabled(true);
        layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        divider = new ListDividerDecoration(this);
        // The header is attached before this check, so the header count is above 0 and the first
        // divider is hidden.
        divider.setHideFirst(adapter.getHeaderCount() > 0);
        recyclerView.addItemDecoration(divider);
    }

    private void addHeader() {
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.to_cash_record_group_item, null, false);
        final TextView monthTv = (TextView) headerView.findViewById(R.id.month_tv);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());     //定义格式，不显示毫秒
        // A date that is not a number makes parseLong throw and stops onCreate; an empty or
        // missing date leaves the header text unset. The format uses the default time zone.
        if (!TextUtils.isEmpty(date)) {
            monthTv.setText(formatter.format(Long.valueOf(Long.parseLong(date))));
        }

        adapter.setHeader(new HeaderHolder(headerView));
    }

    private IncomeDetailAdapter createAdapter() {
        adapter = new IncomeDetailAdapter(this);
        return adapter;
    }

    private void initToolbar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt("收入明细");
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onLeftClick() {
                finishActivity();
            }

            @Override
            public void onRightIconClick() {
            }

            @Override
            public void onRightTextClick() {
            }
        });

    }

    private void initStateView() {
        stateView = (CommonStateView) findViewById(R.id.stateView);
        stateView.setPageFrom(0);
        // Retry only shows a toast when offline; otherwise it runs loadData, which resets the page
        // state.
        stateView.setErrorListener(new CommonStateView.OnErrorListener() {
            @Override
            public void onRetry() {
                if (!NetworkUtil.isNetworkAvailable(mContext)) {
                    showShortToast(getString(R.string.net_not_available));
                } else {
                    loadData();
                }
            }
        });
        stateView.setPageState(0);
    }

    /**
     * The state view is set to 1 before each request; the callbacks replace it unless the page is
     * finishing.
     */
    private void loadData() {
        stateView.setPageState(1);
        requestIncome();
    }

    private void requestIncome() {
        Map<String, String> pm = new HashMap<>();
        pm.put("openid", UserInfoUtil.getOpenId());
        // date may be null if the extra is missing; it is still put into the map.
        pm.put("distDate", date);
        pm = SignUtil2.signParams(this, pm);
        incomeCall = mNewsApi.listIncomeDetail(pm);
        incomeCall.enqueue(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                handleIncome((IncomeDetailEntityRes) response);
            }

            public void handleIncome(IncomeDetailEntityRes result) {

                if (isFinishing()) {
                    return;
                }

                // A successful response with items sets state 0 and hands the items to the
                // adapter; success with a null or empty list sets 2; a null or failed response
                // sets 3, the same as a network failure.
                if (result != null && result.succeed()) {
                    if (result.list != null && result.list.size() > 0) {
                        stateView.setPageState(0);
                        adapter.setItems(result.list);
                    } else {
                        stateView.setPageState(2);
                    }

                } else {
                    stateView.setPageState(3);
                }
            }

            @Override
            public void onFailure() {
                if (isFinishing()) {
                    return;
                }

                stateView.setPageState(3);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a request still pending when the page closes; the callbacks also check
        // isFinishing.
        if (incomeCall != null) {
            incomeCall.cancel();
        }
    }

    /**
     * Wraps the inflated date header so the adapter can hold it as its header row; its click
     * handler does nothing.
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public HeaderHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View v) {

        }

    }

}
