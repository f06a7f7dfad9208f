/*
 * Shows the user's reading history as a paged list, with a header that carries the total read
 * count and reading time. On create it shows the cached first page from preferences at once, then
 * fetches from the network. The list is paged with a cursor: each next page sends the createTime
 * of the last loaded item, and pageNum tracks the page so that failures can step back. The loading
 * flag is shared by the pull-to-refresh, scroll, footer and network callbacks, and it keeps a
 * second request from starting while one is in flight. While scrolling, the toolbar title follows
 * the day of the first visible item.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.cn21.android.news.R;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.material.event.MaterialEvent;
import com.cn21.android.news.model.ReadTrackEntity;
import com.cn21.android.news.model.ReadTrackListRes;
import com.cn21.android.news.net.callback.ApiCallback;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.JsonUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.PrefsUtils;
import com.cn21.android.news.utils.RequestParamUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.adapter.OnItemClickListener2;
import com.cn21.android.news.view.adapter.ReadTrackAdapter;
import com.cn21.android.news.view.decoration.DividerItemDecoration2;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class ReadTrackActivity extends BaseActivity {
    /**
     * Preference key for the time of the last successful first-page load; isCacheExpired compares
     * against it.
     */
    private static final String KEY_REFRESH_TIME = "KEY_READ_TRACK_REFRESH_TIME";
    /**
     * Preference key for the serialized JSON of the last successful first-page response, which
     * loadFromLocal reads back.
     */
    private static final String KEY_RESPONSE_JSON = "KEY_READ_TRACK_JSON_DATA";

    /**
     * Static, so the last header values stay set across instances; both are overwritten from the
     * cache and from each successful response.
     */
    private static int readCount;
    private static int readTime;
    static String memo;
    static String TAG = ReadTrackActivity.class.getSimpleName();
    protected Context context;
    protected SwipeRefreshLayout swipeRefresh;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    ReadTrackAdapter adapter;
    protected int pageNum = 1;
    /**
     * True while a request started by refresh, scroll or footer is in flight; each network
     * callback and the offline branch of loadPageFromNet clear it.
     */
    protected boolean loading;
    ToolBarView toolBar;
    CommonStateView stateView;
    private TrackHeaderHolder headerHolder;
    private RelativeLayout empltView;

    /**
     * Sets an absolute text size on the characters in [star, end) and leaves the rest unchanged;
     * the true flag makes size a dip value, not pixels.
     */
    public static SpannableString sizeSpan(String text, int star, int end, int size) {
        SpannableString spannableString = new SpannableString(text);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(size, true);
        spannableString.setSpan(span, star, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Parses the string as a double and groups it in thousands with no decimals, so "1234567"
     * becomes "1,234,567"; text that is not a number throws NumberFormatException.
     */
    public static String formatCount(String countStr) {
        DecimalFormat df = new DecimalFormat("###,###");
        return df.format(Double.parseDouble(countStr));
    }

    public static void start(Context launchFrom) {
        Intent intent = new Intent(launchFrom, ReadTrackActivity.class);
        ActivityUtils.startActivity((Activity) launchFrom, intent);
    }

    /**
     * Paging cursor: 0 means first page, so no ltCreateTime is sent; otherwise it holds the
     * createTime of the last item already shown.
     */
    private long lastCreateTime;

    /**
     * Converts a yyyy-MM-dd string to the yyyy年MM月dd日 form; if parsing fails, the stack trace is
     * printed and the input is returned unchanged.
     */
    public static String formatDate(String day) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = inputFormat.parse(day);
            SimpleDateFormat outFormat = new SimpleDateFormat("yyyy年MM月dd日");
            day = outFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return day;
    }

    @Override
    public void finishWithTransition() {
        finish();
        overridePendingTransition(R.anim.activity_scale_close_enter, R.anim.activity_slide_close_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_recycler);
        context = this;
        // The state view, toolbar and recycler must be found before loadFromLocal, which writes to
        // stateView, headerHolder and adapter.
        initStateView();
        initToolbar();
        initRecycler();

        loadFromLocal();
        // Both setup methods throw if swipeRefresh, recyclerView or adapter is still null, so they
        // must run after initRecycler.
        setupRefreshListener();
        setupScrollListener();

        empltView = (RelativeLayout) findViewById(R.id.rl_empty_result);
        View empltBtn = findViewById(R.id.btn_jump_home_page);
        // The empty-result button posts a TO_MAIN_HOT_PAGE event for other listeners, then closes
        // this screen.
        empltBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialEvent event = new MaterialEvent();
                event.type = "TO_MAIN_HOT_PAGE";
                EventBusHelper.post(event);
                finishWithTransition();
            }
        });
    }

    private void initRecycler() {
        adapter = createAdapter();
        View headView = LayoutInflater.from(this).inflate(R.layout.head_track, null, false);
        headerHolder = new TrackHeaderHolder(headView);
        // The header holder is shared with the adapter, so later setReadInfo calls change the
        // header shown at position 0 of the list.
        adapter.setHeaderHolder(headerHolder);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeResources(R.color.view_round_color);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new DividerItemDecoration2(this, R.drawable.item_divider));
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void initToolbar() {
        toolBar = (ToolBarView) findViewById(R.id.toolBar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(getResources().getString(R.string.record_recently_record_txt));
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                finishWithTransition();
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
        stateView = (CommonStateView) findViewById(R.id.stateView);
        stateView.setPageFrom(0);
        // Retry does nothing but toast while offline; otherwise it sets page state 1 and refetches
        // the first page.
        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtils.show(context, getString(R.string.no_network_toast));
                    return;
                }
                stateView.setPageState(1);
                loadFirstPage();
            }
        });
    }

    private ReadTrackAdapter createAdapter() {
        ReadTrackAdapter adapter = new ReadTrackAdapter(this);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnFooterClickListener(footerClickListener);
        return adapter;
    }

    OnItemClickListener2 itemClickListener = new OnItemClickListener2() {
        @Override
        public void onItemClick(View view, int position) {
            // Each row view carries its ReadTrackEntity as a tag, and its articleId opens the
            // article detail.
            ReadTrackEntity tag = (ReadTrackEntity) view.getTag();
            ArticleDetailActivity.start(context, tag.articleId);
        }
    };

    OnItemClickListener2 footerClickListener = new OnItemClickListener2() {
        @Override
        public void onItemClick(View view, int position) {
            onFooterClick(view, position);
        }

    };

    private void loadFromLocal() {
        Log.i(TAG, "--loadDataFromLocal:");
        // Page state 1 is shown first and stays until cached or network data replaces it.
        stateView.setPageState(1);
        String json_data = PrefsUtils.getString(KEY_RESPONSE_JSON, "");
        if (!TextUtils.isEmpty(json_data)) {
            ReadTrackListRes res = JsonUtils.fromJson(json_data, ReadTrackListRes.class);
            // A cache entry with an empty list counts as no cache, and the data is fetched from
            // the network.
            if (res != null && res.list != null && res.list.size() > 0) {
                stateView.setPageState(0);

                readCount = res.readCount;
                readTime = res.readTime;
                memo = res.memo;
                headerHolder.setReadInfo(context.getString(R.string.read_track_act, readCount),
                        context.getString(R.string.read_track_time_act, formatCount("" + readTime)));
                showResult(res);
                // With an expiry of 0, the cache counts as expired once any time has passed since
                // the last save, so a cached list is normally still refreshed from the network.
                if (isCacheExpired(KEY_REFRESH_TIME, 0)) {
                    loading = true;
                    loadFirstPage();
                }
            } else {
                loadFirstPage();
            }

        } else {
            loadFirstPage();
        }
    }

    private Call<ReadTrackListRes> pendingCall;

    private void loadPageFromNet() {
        Log.i(TAG, "--loadDataFromNet来自loadFirstPageData");
        if (NetworkUtils.isNetworkAvailable(context)) {
            Map<String, String> params = new HashMap<>();
            params.put("openid", AccountUtils.getOpenId());
            // Page size 20 matches the threshold that fillList uses to decide whether more pages
            // may follow.
            params.put("pageSize", "20");
            if (lastCreateTime != 0) {
                params.put("ltCreateTime", "" + lastCreateTime);
            }
            // The call is kept so that onDestroy can cancel it; each new request replaces the
            // reference.
            pendingCall = apiService.getReadTrackList(RequestParamUtils.buildParams(context, params));
            pendingCall.enqueue(new ApiCallback<ReadTrackListRes>() {

                @Override
                public void onSuccess(ReadTrackListRes res) {
                    onNetSuccess(res);
                }

                @Override
                public void onError() {
                    onNetError();
                }
            });
        } else {
            // Offline: clear loading and the spinner, set footer state 1 so a footer tap can
            // retry, and show page state 3 only when nothing is listed yet.
            loading = false;
            swipeRefresh.setRefreshing(false);
            adapter.setFooterState(1);
            if (adapter.getDataCount() == 0) {
                ToastUtils.show(context, getResources().getString(R.string.no_network_toast));
                stateView.setPageState(3);
            }
        }
    }


    public void loadFirstPage() {
        Log.i(TAG, "--loadFirstPageData");
        // Does nothing until initRecycler has found swipeRefresh; it resets the cursor so that the
        // request is for the newest items.
        if (swipeRefresh != null) {
            pageNum = 1;
            lastCreateTime = 0;
            swipeRefresh.setRefreshing(true);
            loadPageFromNet();
        }
    }

    public void onFooterClick(View view, int position) {
        // The footer view's tag holds its current state as an Integer, and only states 1 (offline)
        // and 3 (failed page) start a load.
        int footerState = (Integer) view.getTag();
        Log.i(TAG, "--点击了footer");
        switch (footerState) {
            case 3:
            case 1:
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    showToast(getString(R.string.no_network_toast));
                    return;
                }

                if (loading) {
                    showToast("请稍后重试");
                    return;
                }
                adapter.setFooterState(0);
                loading = true;
                // pageNum is still 1 when the first page has failed, so the tap repeats that
                // request and does not move to the next page.
                if (pageNum == 1) {
                    loadFirstPage();
                } else {
                    loadNextPage();
                }
                break;
        }
    }


    public void onNetSuccess(ReadTrackListRes res) {
        swipeRefresh.setRefreshing(false);
        loading = false;
        if (res != null && res.succeed()) {
            stateView.setPageState(0);
            // Only the first page is cached, so the next launch restores just the newest items.
            if (pageNum == 1) {
                PrefsUtils.putLong(KEY_REFRESH_TIME, System.currentTimeMillis());
                PrefsUtils.putString(KEY_RESPONSE_JSON, JsonUtils.toJson(res));
            }
            readCount = res.readCount;
            readTime = res.readTime;
            memo = res.memo;
            headerHolder.setReadInfo(context.getString(R.string.read_track_act, readCount),
                    context.getString(R.string.read_track_time_act, formatCount("" + readTime)));
            showResult(res);
        } else {
            if (adapter.getDataCount() == 0) {
                stateView.setPageState(3);
            }
            //列表模式
            if (pageNum > 1) {
                adapter.setFooterState(3);
                pageNum--;
            }
        }
    }

    private void showResult(ReadTrackListRes res) {
        fillList(res, true);
    }

    private void fillList(ReadTrackListRes res, boolean isSuccess) {
        // A null list is ignored, so a successful response without a list leaves the adapter and
        // footer unchanged.
        if (res.list == null) return;

        if (pageNum == 1) {
            // The first page replaces the adapter data; an empty successful first page shows the
            // empty view, not the list.
            if (res.list.size() > 0) {
                adapter.setData(res.list);
            } else {
                if (isSuccess) {
                    stateView.setPageState(0);
                    empltView.setVisibility(View.VISIBLE);
                }
            }
            // Fewer than 20 items means there is no further page, so the footer is turned off, and
            // it is turned on in state 0 only for a full page.
            if (adapter.getDataCount() >= 20) {
                adapter.setFooterEnabled(true);
                adapter.setFooterState(0);
            } else {
                adapter.setFooterEnabled(false);
            }
        } else {
            // A full later page of 20 appends and leaves the footer as it is; a shorter or empty
            // one sets footer state 2.
            if (res.list.size() >= 20) {
                adapter.addData(res.list);
            } else {
                if (res.list.size() > 0) {
                    adapter.addData(res.list);
                    adapter.setFooterState(2);
                } else {
                    adapter.setFooterState(2);
                }
            }
        }
        // Footer state 1 is set after any fill while offline, so that a tap on the footer checks
        // again.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            adapter.setFooterState(1);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the last request so that it does not keep running after the activity is gone.
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        super.onDestroy();
    }

    /**
     * True when more than expiredTime milliseconds have passed since the time saved under key; if
     * nothing was saved, the stored value reads as 0, so it is expired.
     */
    public boolean isCacheExpired(String key, long expiredTime) {
        return System.currentTimeMillis() -
                PrefsUtils.getLong(key, 0L) > expiredTime;
    }

    public void onNetError() {
        loading = false;
        swipeRefresh.setRefreshing(false);
        // Steps back from a failed later page so that a retry uses the same pageNum; footer state
        // 3 lets the user tap to retry.
        if (pageNum > 1) {
            pageNum--;
        }
        adapter.setFooterState(3);
        if (adapter.getDataCount() == 0) {
            stateView.setPageState(3);
        }
    }

    protected void loadNextPage() {
        pageNum++;
        // The cursor comes from the last item in the adapter, so this needs at least one loaded
        // item.
        lastCreateTime = adapter.getLastItem().createTime;
        loadPageFromNet();
    }

    protected void setupScrollListener() {
        if (recyclerView == null) {
            throw new IllegalArgumentException("RecyclerView uninitialized");
        }
        if (adapter == null) {
            throw new IllegalArgumentException("Adapter is not created");
        }

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Position 0 is the header, which gets the default title.
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Any other top row sets the title to its createDay; if that row has none, the row
                // above it supplies the day.
                if (firstVisibleItem == 0) {
                    toolBar.setCenterTitleTxt(getResources().getString(R.string.record_recently_record_txt));
                } else {
                    if (adapter.getItem(firstVisibleItem).createDay != null) {
                        toolBar.setCenterTitleTxt(formatDate(adapter.getItem(firstVisibleItem).createDay));
                    } else {
                        toolBar.setCenterTitleTxt(formatDate(adapter.getItem(firstVisibleItem - 1).createDay));
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can prefetch; with 40 items, the next page starts once the
                // last visible position reaches 30.
                if (dy > 0) {
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount() - 10;
                    if (adapter.isFooterEnabled()) {
                        if (lastVisibleItem >= totalItemCount) {
                            // While offline, footer state 1 is set and the title update below is
                            // skipped for this scroll event.
                            if (!NetworkUtils.isNetworkAvailable(context)) {
                                adapter.setFooterState(1);
                                return;
                            }
                            if (!loading) {
                                loading = true;
                                loadNextPage();
                            } else {
                                Log.d(TAG, "ignore manually update!");
                            }
                        }
                    }
                    int itemPosition = layoutManager.findFirstVisibleItemPosition();
                    // Rows of view type 22 update the title as soon as they reach the top, without
                    // waiting for scrolling to stop.
                    if (adapter.getItemViewType(itemPosition) == 22) {
                        toolBar.setCenterTitleTxt(formatDate(adapter.getItem(itemPosition).createDay));
                    }
                }
            }
        });
    }

    public void setupRefreshListener() {
        Log.i(TAG, "--setOnRefreshListener--:");
        if (swipeRefresh == null) {
            throw new IllegalArgumentException("SwipeRefreshLayout uninitialized");
        }
        if (adapter == null) {
            throw new IllegalArgumentException("Adapter is not created");
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the spinner is cleared at once, since no request will end it.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    swipeRefresh.setRefreshing(false);
                    showToast(getString(R.string.no_network_toast));
                    return;
                }

                // loading is set before the request so that a scroll or footer load cannot start
                // at the same time.
                if (!loading) {
                    loading = true;
                    loadFirstPage();
                } else {
                    Log.d(TAG, "ignore manually update!");
                }
            }
        });
    }
}
