/*
 * Shows the user's drift bottle list, cached in a local DAO and refreshed from a paged network
 * endpoint, and lets the user pick up a new bottle. onCreate registers a broadcast receiver,
 * resets a pushed-bottle counter, wires the views and starts BottleListTask, which fills the list
 * from the DAO and starts a refresh when online. Refresh and load-more go through requestData; its
 * Volley response is parsed on a worker thread into the shared Rows buffer and the DAO, then
 * mHandler calls notifyDataChange on the main thread to merge Rows into datas according to
 * currentPage. Picking up a bottle blocks on a Volley future inside an AsyncTask and drives the
 * getting, success and fail overlays.
 */
package com.cn21.android.news.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.dao.ActionDao;
import com.cn21.android.news.dao.MyBottleListDao;
import com.cn21.android.news.dao.entity.UserActionEntity;
import com.cn21.android.news.entity.MyBottleEntity;
import com.cn21.android.news.entity.ResMyBottleEntity;
import com.cn21.android.news.helper.DataCache;
import com.cn21.android.news.net.NetAccessor;
import com.cn21.android.news.net.volley.VolleyTool;
import com.cn21.android.news.utils.FormatUtil;
import com.cn21.android.news.utils.JsonMapperUtils;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.view.XListView;
import com.cn21.android.news.view.adapter.MyBottleListAdapter;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DriftBottleActivity extends BaseActivity {

    private static final String TAG = DriftBottleActivity.class.getSimpleName();

    private SlidingMenu mSlidingMenu;
    private RelativeLayout headerLeft = null;
    private TextView headerTitle = null;
    private RelativeLayout headerRight;
    /**
     * Approximate middle visible row, recomputed on every scroll callback; for example, first
     * visible 10 with 6 rows visible gives 13.
     */
    private int current_position = 0;
    /**
     * One-based page number shared by the DAO query, the URL and notifyDataChange; page 1 means a
     * refresh that replaces datas and wipes the DAO cache, and higher pages append.
     */
    private int currentPage = 1;
    private boolean initRefresh = false;
    private int columnPosition = -1;
    private long startColunmTime = 0;
    /**
     * Set before any network list request and cleared in the error listener or in mHandler, so
     * refresh and load-more never run two requests at once.
     */
    private boolean isLoading = false;
    RelativeLayout LoadingMask = null;
    /**
     * Key under which DataCache stores the last successful refresh time, which FormatUtil turns
     * into the pull-header label.
     */
    private static final String KEY_FRAGMENT_FLAG = "bottle_refresh_time";
    /**
     * 1 * 30 * 60 * 1000 = 1,800,000 milliseconds, that is 30 minutes.
     */
    private static final long INTERVAL = 1 * 30 * 60 * 1000;
    private XListView mListView;
    private MyBottleListAdapter adapter;

    private ImageView mBackBtn;
    private RelativeLayout mMoreTaskFooterLly;
    private TextView mMoreTaskHeaderTv;
    private Preferences pref;
    RelativeLayout loadingFail;
    private RelativeLayout mBottleGettingRly;
    private RelativeLayout mBottleGetSuccessRly;
    private RelativeLayout mBottleGetFailRly;
    private Button getBottleBtn;
    /**
     * Written by pickUpBottle on the AsyncTask's background thread; 0 means the pick-up failed or
     * timed out.
     */
    private int bottleId;
    /**
     * Id of the last bottle picked up, opened when the user taps the success overlay.
     */
    private int pickResult;
    /**
     * Runs the 2-second overlay timers; onDestroy removes all its pending callbacks so none fire
     * after the activity is gone.
     */
    private Handler handler;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout_bottle_list);
        handler = new Handler();
        // Start of the stay-time measurement written to ActionDao in onDestroy.
        startColunmTime = System.currentTimeMillis();
        mContext = AppApplication.getAppContext();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BOTTLE_STATUS_CHANGED");
        intentFilter.addAction("REFRESH_BOTTLE_LIST");
        // The receiver is registered on the application context, so onDestroy must unregister it
        // on that same context.
        mContext.registerReceiver(receiver, intentFilter);
        // MODE_MULTI_PROCESS lets this read and write see changes made by other processes; opening
        // the page resets the pushed-bottle counter to 0.
        SharedPreferences sp = mContext.getSharedPreferences("push_bottle_num",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        sp.edit().putInt("key_notify_bottle_num", 0).commit();
        // initView must run first because initDatas sets the adapter on mListView and
        // BottleListTask touches the mask views.
        initView();
        initDatas();
    }

    private void initView() {
        mListView = (XListView) findViewById(R.id.mainListView);
        mListView.setOnScrollListener(mOnScrollListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setXListViewListener(mIXListViewListener);
        mListView.setFooterDividersEnabled(false);
        mListView.setRefreshTimeVisibility(View.VISIBLE);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        LoadingMask = (RelativeLayout) findViewById(R.id.LoadingMask);
        loadingFail = (RelativeLayout) findViewById(R.id.loadingFail);
        loadingFail.setOnClickListener(clickListener);
        mBackBtn = (ImageView) findViewById(R.id.iv_backBtn);
        mBackBtn.setOnClickListener(clickListener);
        mMoreTaskHeaderTv = (TextView) findViewById(R.id.tv_moreTaskHeader);
        mMoreTaskFooterLly = (RelativeLayout) findViewById(R.id.ll_moreTaskFooter);
        getBottleBtn = (Button) findViewById(R.id.getBottleBtn);
        getBottleBtn.setOnClickListener(clickListener);
        mBottleGettingRly = (RelativeLayout) findViewById(R.id.bottle_getting_rly);
        mBottleGetSuccessRly = (RelativeLayout) findViewById(R.id.bottle_get_success_rly);
        mBottleGetFailRly = (RelativeLayout) findViewById(R.id.bottle_get_fail_rly);
        mBottleGetFailRly.setOnClickListener(clickListener);
        mBottleGetSuccessRly.setOnClickListener(clickListener);
        // If any pick-up overlay is already visible when the layout is inflated, list taps are
        // disabled.
        if (mBottleGetSuccessRly.getVisibility() == View.VISIBLE
                ||mBottleGetFailRly.getVisibility() == View.VISIBLE
                || mBottleGettingRly.getVisibility() == View.VISIBLE) {
            mListView.setClickable(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            // Redraws rows so changes made while paused, such as isClicked or a status set by the
            // receiver, show up; changeColor then reapplies the day or night theme.
            adapter.notifyDataSetChanged();
        }
        changeColor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(receiver);
        handler.removeCallbacksAndMessages(null);
        long endColunmTime = System.currentTimeMillis();
        // Integer division truncates to whole seconds, so a stay of 95,400 ms is recorded as 95.
        long temp = (endColunmTime - startColunmTime) / 1000;
        insertStayAction(temp);
        // Cancels list requests tagged with TAG and the pick-up request tagged "pickUpBottle", so
        // no callback reaches this destroyed activity.
        VolleyTool.getInstance().cancelPendingRequests(TAG);
        VolleyTool.getInstance().cancelPendingRequests("pickUpBottle");
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the fallback when the broadcast carries no bottleId, and such broadcasts
            // change nothing.
            int bottleId = intent.getIntExtra("bottleId",-1);
            if (intent.getAction().equals("BOTTLE_STATUS_CHANGED")) {
                if (bottleId!=-1) {
                    for(MyBottleEntity entity: datas) {
                        if (entity.bottleId == bottleId) {
                            // Only the first entity with a matching id is marked with status 4,
                            // which openBottleInfo treats as a bottle that gets no relayId.
                            entity.status = 4;
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }else if (intent.getAction().equals("REFRESH_BOTTLE_LIST")) {
            }
        }
    };

    private void initDatas() {
        pref = new Preferences(mContext);
        // An empty list is bound before the background query finishes, so the adapter never starts
        // with null data.
        datas = new ArrayList<MyBottleEntity>();
        adapter = new MyBottleListAdapter(datas, mContext);
        mListView.setAdapter(adapter);
        BottleListTask mBottleListTask = new BottleListTask();
        mBottleListTask.execute();
    }

    // Shows the locally cached bottles first, then refreshes from the network if available
    private class BottleListTask extends AsyncTask<String, Void, List<MyBottleEntity>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingMask.setVisibility(View.VISIBLE);
            loadingFail.setVisibility(View.GONE);
        }

        @Override
        protected List<MyBottleEntity> doInBackground(String... params) {
            // Reads one cached page of 20 rows; on the first run currentPage is 1.
            return MyBottleListDao.get().queryBottles(20, currentPage);
        }

        @Override
        protected void onPostExecute(List<MyBottleEntity> result) {
            super.onPostExecute(result);
            // The cached result replaces datas; the list is shown and the mask hidden only when at
            // least one cached row exists.
            datas = result;
            if (datas != null && datas.size() > 0 ) {
                adapter.setData(datas);
                adapter.notifyDataSetChanged();
                LoadingMask.setVisibility(View.GONE);
                loadingFail.setVisibility(View.GONE);
            }
            // Online, the stored refresh time is shown and the list starts refreshing with a 50 dp
            // header converted to pixels; offline with no cached rows, the fail view is shown
            // instead.
            if (NetworkUtil.isNetworkAvailable(mContext)) {
                mListView.setRefreshTime(FormatUtil.getRefreshShowTime(KEY_FRAGMENT_FLAG));
                mListView.startRefresh(ClientUtil.dip2px(mContext, 50));
            } else if (datas == null || datas.size() <= 0) {
                LoadingMask.setVisibility(View.GONE);
                loadingFail.setVisibility(View.VISIBLE);
            }
        }

    }
    @Override
    protected void finishPage() {
        finish();
        // Slides this page out to the right while the page underneath stays still.
        overridePendingTransition(R.anim.activity_notmove, R.anim.slide_out_right);
    }

    private List<MyBottleEntity> datas;
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position counts list header views, so they are subtracted; with one header, a tap at
            // position 3 opens item 2, and taps on headers or footers fall outside the bounds
            // check.
            int itemIndex = position - mListView.getHeaderViewsCount();
            if (0<=itemIndex && itemIndex < adapter.getCount()) {
                MyBottleEntity entity = (MyBottleEntity) adapter.getItem(itemIndex);
                openBottleInfo(entity);
                // Marked only after the detail page has been started, so the adapter can draw the
                // row as read when it is redrawn.
                entity.isClicked = true;
                adapter.notifyDataSetChanged();
            }

        }
    };


    private void insertStayAction(long temp) {
        UserActionEntity actionEntity = new UserActionEntity();
        // Records a STAY_TIME action of list type for this page with the duration in seconds.
        actionEntity.ACTION = UserActionEntity.Action_Info.STAY_TIME.name();
        actionEntity.ACTION_MSG = actionEntity.getStayTimeMsg(UserActionEntity.Stay_Tpye.LIST.name(),
                "我的漂流瓶", String.valueOf(temp));
        ActionDao.get(mContext).add(actionEntity);
    }

    public void openBottleInfo(MyBottleEntity entity) {
        Log.d(TAG, "openBottleInfo" + entity.bottleId);
        // Without a network only a toast is shown and nothing is opened.
        if (!NetworkUtil.isNetworkAvailable(DriftBottleActivity.this)) {
            ToastUtil.showShortToast(DriftBottleActivity.this, "网络不可用");
        } else {
            Intent intent = new Intent(DriftBottleActivity.this, BottleInfoActivity.class);
            intent.putExtra("bottleId", entity.bottleId);
            // relayId is sent only when status is neither 4 nor 7.
            if (entity.status != 4 && entity.status != 7) {
                intent.putExtra("relayId", entity.id);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
        }

    }

    protected XListView.IXListViewListener mIXListViewListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            Log.d(TAG, "mIXListViewListener onRefresh");
            if (NetworkUtil.isNetworkAvailable(mContext)) {
                // isLoading keeps refresh and load-more from starting a second request. The Volley
                // error listener or the parse result handler clears it.
                if (!isLoading) {
                    isLoading = true;
                    // A refresh always restarts at page 1, so notifyDataChange replaces the list
                    // rather than appending.
                    currentPage = 1;
                    requestData();
                }
            } else {
                toastNetworkError();
                // Flipping stack-from-bottom on and then off leaves it false while forcing a
                // change of the setting, before the refresh header is stopped.
                if (!mListView.isStackFromBottom()) {
                    mListView.setStackFromBottom(true);
                }
                mListView.setStackFromBottom(false);
                mListView.stopRefresh();
            }

        }

        @Override
        public void onLoadMore() {
            Log.d(TAG, "mIXListViewListener onLoadMore");
            if (NetworkUtil.isNetworkAvailable(mContext)) {
                Log.d(TAG, "datas : " + datas.size());
                if (!isLoading) {
                    isLoading = true;
                    // The page is advanced before the request, so requestData builds the URL for
                    // the next page.
                    currentPage += 1;
                    requestData();
                }
            } else {
                // Offline, load-more reads the next cached page synchronously instead of going to
                // the network.
                MyBottleListDao dao = MyBottleListDao.get();
                List<MyBottleEntity> result;
                currentPage += 1;
                result = dao.queryBottles(20, currentPage);
                if (result.size()<1) {
                    ToastUtil.showLongToast(mContext, "网络不给力  请检查网络连接");
                } else {
                    datas.addAll(result);
                }
                // With Rows empty, notifyDataChange appends nothing, stops the load-more footer
                // and, since fewer than 20 new rows arrived, disables further load-more.
                notifyDataChange();
            }

        }

        @Override
        public void onPullDown() {
            // Updates the "last refreshed" label each time the user starts pulling.
            mListView.setRefreshTime(FormatUtil.getRefreshShowTime(KEY_FRAGMENT_FLAG));
        }

    };

    public void requestData() {
        // The full-screen loading mask appears only for a first-page request while the list is
        // empty, so an existing list is never hidden during refresh.
        if (currentPage == 1) {
            if (datas.size() <= 0) {
                LoadingMask.setVisibility(View.VISIBLE);
                loadingFail.setVisibility(View.GONE);
            }
        }
        // The page size 20 matches the DAO page size and the end-of-data threshold in
        // notifyDataChange.
        String url = NetAccessor.getMyBottleListUrl(mContext, currentPage, 20);
        Log.d(TAG, "---> request URL > " + url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                url, (JSONObject) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                // isLoading stays true for a non-null body because parsing continues on a worker
                // thread, and mHandler clears it when that thread finishes.
                isLoading = jsonObject != null;
                handleResponeResult(jsonObject);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                LoadingMask.setVisibility(View.GONE);
                // A failed refresh over existing rows keeps them and only toasts; otherwise the
                // fail view is shown and notifyDataChange runs with an empty Rows, which stops the
                // header or footer indicator.
                if (currentPage == 1 && datas.size() > 0) {
                    mListView.stopRefresh();
                    toastNetworkError();
                } else {
                    loadingFail.setVisibility(View.VISIBLE);
                    notifyDataChange();
                }
            }
        });
        // Tagged with TAG so onDestroy can cancel it.
        VolleyTool.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch views and datas posted
     * from the parsing thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 || msg.what == 1) {
                isLoading = false;
                // A failed first page drops any partly parsed rows and keeps the current list; a
                // failed later page still goes through notifyDataChange, appending whatever was
                // parsed before the failure.
                if (msg.what == 1 && currentPage == 1) {
                    Rows.clear();
                    mListView.stopRefresh();
                    toastNetworkError();
                } else {
                    notifyDataChange();
                }

            }
        }
    };

    /**
     * Buffer filled by the parsing thread and drained and cleared on the main thread in
     * notifyDataChange.
     */
    private List<MyBottleEntity> Rows = new ArrayList<MyBottleEntity>();

    private void handleResponeResult(final JSONObject jsonObj) {
        if (jsonObj != null) {
            LoadingMask.setVisibility(View.GONE);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Log.d(TAG, "jsonObj : " + jsonObj.toString());
                        ResMyBottleEntity bottleListEntity = JsonMapperUtils.toObject(jsonObj.toString(),ResMyBottleEntity.class);
                        // A first-page response wipes the cached bottles before storing the fresh
                        // ones, so the cache starts over from page 1.
                        if (currentPage == 1) {
                            MyBottleListDao.get().clean();
                        }
                        for (MyBottleEntity entity : bottleListEntity.Rows) {
                            // Null entries in the response are skipped, so they never reach the
                            // DAO or the list.
                            if (entity != null) {
                                MyBottleListDao.get().add(entity);
                                Rows.add(entity);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(1);
                        return;
                    }
                    // A parse failure sends message 1 instead, so the refresh or load-more
                    // indicator always stops.
                    mHandler.sendEmptyMessage(0);
                }
            }).start();
        }

    }

    protected void notifyDataChange() {
        if (currentPage == 1) {
            datas.clear();
            // Page 1 replaces the whole list with the new rows; later pages append them at the
            // end.
            datas.addAll(0, Rows);
            // Only a first-page update stamps the refresh time shown by the pull header.
            DataCache.putRefreshTime(KEY_FRAGMENT_FLAG, System.currentTimeMillis());

        } else {
            datas.addAll(Rows);
        }
        adapter.setData(datas);
        adapter.notifyDataSetChanged();
        // Page 1 stops the pull-down header and later pages stop the load-more footer, matching
        // which gesture started the request.
        if (currentPage == 1) {
            if (!mListView.isStackFromBottom()) {
                mListView.setStackFromBottom(true);
            }
            mListView.setStackFromBottom(false);
            mListView.stopRefresh();
        } else {
            mListView.stopLoadMore();
        }
        LoadingMask.setVisibility(View.GONE);
        Log.d(TAG, "Rows.size :" + Rows.size());
        // Load-more is turned off when the list holds fewer than 7 rows or the last batch had
        // fewer than 20; receiving 20 rows with 40 shown keeps it on, while receiving 12 turns it
        // off.
        if (datas.size() < 7 || Rows.size() < 20) {
            mListView.setPullLoadEnable(false);
        } else {
            mListView.setPullLoadEnable(true);
        }
        // Cleared so the next request starts with an empty buffer.
        Rows.clear();
        Log.d(TAG, " after clear > Rows.size :" + Rows.size());
    }

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            current_position = (visibleItemCount / 2) + firstVisibleItem;

        }
    };

    /**
     * Retry path from the fail view; it reuses the current currentPage instead of resetting it.
     */
    protected void loadingData() {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            LoadingMask.setVisibility(View.VISIBLE);
            loadingFail.setVisibility(View.GONE);
            requestData();
        } else {
            LoadingMask.setVisibility(View.GONE);
            loadingFail.setVisibility(View.VISIBLE);
        }

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_backBtn:
                    finishPage();
                    break;
                case R.id.loadingFail:
                    loadingData();
                    break;

                case R.id.getBottleBtn:
                    getBottle();
                    break;
                case R.id.bottle_get_fail_rly:
                    if (mBottleGetFailRly.getVisibility() == View.VISIBLE) {
                        mBottleGetFailRly.setVisibility(View.GONE);
                    }
                    break;
                case R.id.bottle_get_success_rly:
                    if (mBottleGetSuccessRly.getVisibility() == View.VISIBLE) {
                        mBottleGetSuccessRly.setVisibility(View.GONE);
                        // Tapping the success overlay opens the bottle at once; hiding the overlay
                        // first makes the 2-second timer's visibility check skip a second open.
                        openBottle(pickResult);
                    }
                    break;
            }
        }
    };

    private void toastNetworkError() {
        ToastUtil.showLongToast(mContext, "网络不给力  请检查网络连接");
    }

    private void changeColor() {
        View view = findViewById(R.id.bottle_list_main);
        Resources res = getResources();
        // A mode value of 2 selects the night drawables and colors; any other value selects the
        // day set.
        if(UIModeManager.getCurrtMode() == 2){
            mListView.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
            mListView.setDivider(res.getDrawable(R.drawable.bottle_divider_night));
            // Both themes use a divider height of 2 dp converted to pixels.
            mListView.setDividerHeight(ClientUtil.dip2px(mContext, 2));
            LoadingMask.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
            loadingFail.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
            mMoreTaskHeaderTv.setBackgroundResource(R.drawable.bottle_top_nav_night);
            mMoreTaskHeaderTv.setTextColor(Color.parseColor("#616871"));
            mMoreTaskFooterLly.setBackgroundResource(R.drawable.bottle_foot_nav_night);
            mBackBtn.setBackgroundResource(R.drawable.back_button_night_selector);
            getBottleBtn.setBackgroundResource(R.drawable.bottle_get_button_night_selector);
            getBottleBtn.setTextColor(Color.parseColor("#616871"));
            view.setBackgroundColor(res.getColor(R.color.night_bottle_list_bg));
        }else {
            mListView.setBackgroundColor(Color.parseColor("#f1f1f1"));
            mListView.setDivider(res.getDrawable(R.drawable.bottle_divider));
            mListView.setDividerHeight(ClientUtil.dip2px(mContext, 2));
            LoadingMask.setBackgroundColor(getResources().getColor(R.color.news_list_bg));
            mMoreTaskHeaderTv.setBackgroundResource(R.drawable.task_top_bg);
            mMoreTaskHeaderTv.setTextColor(res.getColor(R.color.header_bottle_title_color));
            mMoreTaskFooterLly.setBackgroundResource(R.drawable.bottle_foot_nav);
            mBackBtn.setBackgroundResource(R.drawable.back_button_selector);
            getBottleBtn.setBackgroundResource(R.drawable.bottle_get_button_selector);
            getBottleBtn.setTextColor(Color.parseColor("#666666"));
            view.setBackgroundColor(Color.parseColor("#f1f1f1"));
        }
    }

    private void getBottle() {
        Log.d(TAG, "openBottle" + bottleId);
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.showLongToast(mContext, "网络不可用");
        } else {
            AsyncTask<String, Void, Integer> asyncTask = new AsyncTask<String, Void, Integer>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The getting overlay stays up while the background step blocks on the pick-up
                    // request.
                    mBottleGettingRly.setVisibility(View.VISIBLE);
                }

                @Override
                protected Integer doInBackground(String... params) {
                    // Runs off the main thread, which is why pickUpBottle can block on its future
                    // here.
                    int bottleId = pickUpBottle();
                    return bottleId;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    // Runs on the main thread, so the overlays can be changed directly.
                    doAfterPickUp(result);
                }

            };
            asyncTask.execute("");
        }
    }

    private int pickUpBottle() {
        String url = NetAccessor.getPickUpBottleUrl();
        // 已在 AsyncTask 的后台步骤里：等应答回来再取 bottleId
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest jsonObjectRequestBottle = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                future, future);
        // Tagged "pickUpBottle" so onDestroy can cancel this request separately from the list
        // requests.
        VolleyTool.getInstance().addToRequestQueue(jsonObjectRequestBottle,"pickUpBottle");
        try {
            // Waits at most 30 seconds; a timeout, a request error or a missing bottleId field all
            // end in the catch branch and give 0.
            bottleId = future.get(30, TimeUnit.SECONDS).getInt("bottleId");
        } catch (Exception e) {
            bottleId = 0;
            e.printStackTrace();
        }

        return bottleId;

    }

    private void doAfterPickUp(int result) {
        mBottleGettingRly.setVisibility(View.GONE);
        // 0 shows the fail overlay for 2 seconds, a positive id shows the success overlay, and a
        // negative value changes neither overlay.
        if (result == 0) {
            mBottleGetFailRly.setVisibility(View.VISIBLE);
            mBottleGetSuccessRly.setVisibility(View.GONE);

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mBottleGetFailRly.setVisibility(View.GONE);
                }
            }, 2000);

        } else if (result > 0) {
            mBottleGetFailRly.setVisibility(View.GONE);
            mBottleGetSuccessRly.setVisibility(View.VISIBLE);
            // Kept so a tap on the success overlay can open the same bottle before the timer
            // fires.
            pickResult = result;
            if (mBottleGetSuccessRly.getVisibility() == View.VISIBLE) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The timer opens the bottle only if the overlay is still visible, so a
                        // bottle that was already opened by a tap is not opened twice.
                        if (mBottleGetSuccessRly.getVisibility() == View.VISIBLE) {
                            openBottle(result);
                        }
                    }
                }, 2000);
            }

        }
    }

    private void openBottle(int result) {
        Intent intent = new Intent(DriftBottleActivity.this, BottleInfoActivity.class);
        intent.putExtra("bottleId", result);
        // Marks the detail page as opened from a pick-up, unlike list taps in openBottleInfo,
        // which send relayId instead.
        intent.putExtra("bottle_from_pick_up", "bottle_from_pick_up");
        startActivity(intent);
        // Hiding the overlay here keeps it from showing again when the user returns to this page.
        mBottleGetSuccessRly.setVisibility(View.GONE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
    }
}
