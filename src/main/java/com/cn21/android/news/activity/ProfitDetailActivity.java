/*
 * Lists income details for one day. The day arrives as a millisecond timestamp string in the date
 * extra; it is shown in a header row and sent unchanged as distDate. onCreate sets up the state
 * view first, then the adapter, header and list, and then reload() shows the loading state and
 * enqueues the request. ProfitDetailCallback fills the adapter or sets an empty or error state,
 * and a retry from the error view goes back to reload() through ProfitDetailErrorListener.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.model.IncomeDetailEntityRes;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.adapter.IncomeAdapter;
import com.cn21.android.news.view.decoration.DividerItemDecoration;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class ProfitDetailActivity extends BaseActivity {

    /**
     * Kept so onDestroy can cancel the request.
     */
    private retrofit2.Call<IncomeDetailEntityRes> detailCall;

    protected RecyclerView recyclerView;

    /**
     * Package-private so ProfitDetailCallback can pass it the loaded list.
     */
    IncomeAdapter adapter;

    private ToolBarView toolBar;

    private LinearLayoutManager layoutManager;

    private int page = 1;

    private final int pageSize = 20;

    /**
     * Package-private so the callback can set the page state by number.
     */
    CommonStateView stateView;

    Context context;

    private DividerItemDecoration decoration = null;

    private String date;

    /**
     * The date must be a long in text form, because addDateHeader parses it with Long.parseLong;
     * null or any other text throws NumberFormatException in onCreate.
     */
    public static void start(Context context, String date) {
        Intent intent = new Intent(context,ProfitDetailActivity.class);
        intent.putExtra("date",date);
        com.cn21.android.news.utils.ActivityUtils.startActivity((Activity)context,intent);
    }

    private IncomeAdapter initAdapter() {
        adapter = new IncomeAdapter(ProfitDetailActivity.this);
        return adapter;
    }

    /**
     * Formats the timestamp as year-month-day in the device's default time zone; for example "0"
     * shows 1970-01-01 under UTC. The view is added as an adapter header, so it scrolls with the
     * list.
     */
    private void addDateHeader() {
        View header = LayoutInflater.from(context).inflate(R.layout.header_income,null,false);
        TextView dateText = (TextView) header.findViewById(R.id.date);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        dateText.setText(format.format(Long.parseLong(date)));
        HeaderItem item = new HeaderItem(header);
        adapter.addHeader(item);
    }

    /**
     * The adapter must exist before the header is added and before the list is set up, since both
     * use it.
     */
    private void initViews() {

        initToolBar();
        initAdapter();
        addDateHeader();
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        recyclerView.setScrollbarFadingEnabled(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        decoration = new DividerItemDecoration(this);
        // The section info is read once, here, after the date header has been added.
        decoration.setSectionInfo(adapter.getSectionInfo());
        recyclerView.addItemDecoration(decoration);
    }

    private void initToolBar() {
        toolBar = (ToolBarView)findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt("收入明细");
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ProfitDetailToolBarListener(this));
    }

    /**
     * Starts in state 0 and registers the retry listener; this runs before initViews so that
     * reload can switch the state.
     */
    private void initStateView(){
        stateView = (CommonStateView) findViewById(R.id.common_status_view);
        stateView.setPageFrom(0);
        stateView.setErrorListener(new ProfitDetailErrorListener(this));
        stateView.setPageState(0);
    }

    /**
     * State 1 is set before each request, and the callback later replaces it with 0, 2 or 3.
     */
    final void reload() {
        stateView.setPageState(1);
        loadDetails();
    }

    /**
     * Each call replaces detailCall, so onDestroy cancels only the latest request.
     */
    private void loadDetails() {
        Map<String,String> infoMap = new HashMap<>();
        infoMap.put("openid", AccountUtils.getOpenId());
        infoMap.put("distDate",date);
        detailCall = apiService.listIncomeDetail(RequestParamUtils.buildParams(ProfitDetailActivity.this,infoMap));
        detailCall.enqueue(new ProfitDetailCallback(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profit);
        this.context = ProfitDetailActivity.this;
        initStateView();
        // Read before initViews, which needs it for the header.
        date = getIntent().getStringExtra("date");
        initViews();
        reload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (detailCall != null) {
            detailCall.cancel();
        }
    }

}
