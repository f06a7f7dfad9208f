/*
 * Shows one news channel as a pull-to-refresh list, filled first from the local database and then
 * from the server. initDatas binds the adapter to datas and starts NewsListTask, which shows up to
 * 20 cached rows. Becoming visible or resuming calls doRefresh, which can start a pull-down
 * refresh. Pull-down resets currentPage to 1 and pull-up raises it; both call requestData, which
 * sends a Volley GET tagged with the column id. handleResponeResult parses the reply into
 * newChannelListData and saves rows on a background thread. notifyDataChange then merges them into
 * datas, and isLoading blocks overlapping requests in the meantime.
 */
package com.cn21.android.news.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.BaseActivity;
import com.cn21.android.news.activity.MainPageActivity;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.dao.ChannelListNewsDAO;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.entity.ResChannelListNewsEntity;
import com.cn21.android.news.helper.DataCache;
import com.cn21.android.news.net.NetAccessor;
import com.cn21.android.news.net.volley.VolleyTool;
import com.cn21.android.news.utils.DownLoadImageUtil;
import com.cn21.android.news.utils.FormatUtil;
import com.cn21.android.news.utils.JsonMapperUtils;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.utils.UpdateUtil;
import com.cn21.android.news.view.FocusImageList;
import com.cn21.android.news.view.adapter.RefreshNewsAdapter2;
import com.cn21.android.news.view.pullToRefresh.PullToRefreshBase;
import com.cn21.android.news.view.pullToRefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述: 新闻列表Fragment
 */
public class NewsListFragment extends BaseFragment implements BaseFragment.FragmentSelectedListener {
    private static final String TAG = NewsListFragment.class.getSimpleName();
    //当前列表的position
    private int current_position = 0;
    //加载的页数
    private int currentPage = 1;
    //是否正在加载数据
    private boolean isLoading = false;
    //是否需要下拉刷新
    private boolean initRefresh = false;
    //是否频道配置发生了变化，更新成功true,初始化默认false
    private boolean isUpdateColumn = false;
    //下拉刷新的列表控件
    private PullToRefreshListView mPullListView;
    //用于显示列表的ListView
    private ListView mListView;
    //列表的adapter
    private RefreshNewsAdapter2 adapter;
    //用于显示列表新闻的实体类，每个实体类对应列表上的一条
    private List<ChannelListNewsEntity> datas;
    //当前栏目的按钮,默认为新闻栏目
    private String CURRENT_COLUMN = "954r";//列表id
    /**
     * Also drives behaviour: initHeaderViews adds the focus-image header only when this equals
     * "新闻", and offline paging reads the local table when it equals "本地".
     */
    private String CURRENT_COLUMN_NAME = "新闻";//列表title
    private String CURRENT_COLUMN_ARTICLETYPE = "11";//articleType
    private int columnPosition = -1;
    private BaseActivity mContext;
    private DownLoadImageUtil mDownLoadImageUtil = null;
    private int mListViewPendingPaddingTop = -1;
    //后台是否存在加载好的数据
    private boolean loadedDatas;
    /**
     * Set true at the end of onCreateView and false in onDestroyView; doRefresh does nothing while
     * it is false, because a visibility change can arrive before the views exist or after they are
     * gone.
     */
    private boolean isInit = false;
    private Preferences pref;
    /**
     * Holds the latest network page between handleResponeResult and notifyDataChange.
     * notifyDataChange merges it into datas and resets it to null, so a later error callback
     * cannot merge the same rows twice.
     */
    private List<ChannelListNewsEntity> newChannelListData = null;
    private boolean mIsStart = true;
    private FocusImageList mHeaderPicView;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, passed to UpdateUtil.isNeedToUpdate together with the
     * column's stored refresh time.
     */
    private static final long INTERVAL = 30 * 60 * 1000;//刷新的最小间隔时间为30分钟

    @Override
    public void setArguments(Bundle args) {
        // A non-null bundle replaces every default above; a missing key yields null for the
        // strings and 0 or false for the others, as Bundle getters do.
        if (args != null) {
            CURRENT_COLUMN = args.getString("listId");
            CURRENT_COLUMN_ARTICLETYPE = args.getString("articleType");
            CURRENT_COLUMN_NAME = args.getString("title");
            columnPosition = args.getInt("position");
            isUpdateColumn = args.getBoolean("isUpdateColumn");
        }
        Log.d(TAG, "setArguments() > initRefresh:" + initRefresh + " CURRENT_COLUMN:" + CURRENT_COLUMN + " columnName:" + CURRENT_COLUMN_NAME);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // doRefresh ignores this call until isInit is set, so a hint that arrives before
        // onCreateView only records visibility, and onResume refreshes later instead.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            doRefresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()  > " + CURRENT_COLUMN_NAME);
        if (savedInstanceState != null) {            //取出数据
            // Saved values are restored only when the column configuration did not change, so new
            // arguments from setArguments win over stale state from a previous layout.
            if (!isUpdateColumn) {//如果栏目配置没有改变
                mListViewPendingPaddingTop = savedInstanceState.getInt("mListViewPendingPaddingTop");
                CURRENT_COLUMN_ARTICLETYPE = savedInstanceState.getString("CURRENT_COLUMN_ARTICLETYPE");
                CURRENT_COLUMN_NAME = savedInstanceState.getString("CURRENT_COLUMN_NAME");
                columnPosition = savedInstanceState.getInt("position");
                CURRENT_COLUMN = savedInstanceState.getString("CURRENT_COLUMN");
            }

        }
        pref = new Preferences(AppApplication.getAppContext());
        // Registers this fragment as its own selection listener; OnFragmentSelected below is
        // empty.
        setFragmentSelectedListener(this);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.d(TAG, "onSaveInstanceState;" + CURRENT_COLUMN_NAME);
        // Saves the column identity and pending padding for onCreate to read back after the
        // fragment is recreated.
        outState.putInt("mListViewPendingPaddingTop", mListViewPendingPaddingTop);
        outState.putString("CURRENT_COLUMN", CURRENT_COLUMN);
        outState.putString("CURRENT_COLUMN_ARTICLETYPE", CURRENT_COLUMN_ARTICLETYPE);
        outState.putString("CURRENT_COLUMN_NAME", CURRENT_COLUMN_NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView()  CURRENT_COLUMN_NAME : " + CURRENT_COLUMN_NAME);
        View contentView = inflater.inflate(R.layout.news_list_fragment2, null);
        mContext = (BaseActivity) getActivity();
        // Paired with the unregisterReceiver call in onDestroy; each broadcast reapplies the
        // current day or night colors.
        mContext.registerReceiver(modeReceiver, new IntentFilter("DAY_NIGHT_MODE_CHANGE"));
        // initViews must run before initHeaderViews, because the header is attached to the
        // mListView that initViews assigns.
        initViews(contentView);
        initHeaderViews();
        isInit = true;
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated() > CURRENT_COLUMN_NAME : " + CURRENT_COLUMN_NAME);
        // The adapter is created here, after onCreateView, so onResume and later callbacks can use
        // it.
        initDatas();
    }

    @Override
    public void OnFragmentSelected() {
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume() > CURRENT_COLUMN_NAME : " + CURRENT_COLUMN_NAME);
        // Reapplies the current UI mode and redraws rows whose state may have changed while
        // paused, such as read flags set by item clicks.
        adapter.notifyDataSetChanged();
        changeColor(UIModeManager.getCurrtMode());
        if (getUserVisibleHint()) {
            doRefresh();
        }
    }

    /**
     * 刷新 距上次刷新30分钟内不再刷新
     */
    private void doRefresh() {
        // The label is updated first, so it shows the time since the last load even when no
        // refresh starts. A pull refresh starts only when a network is available and the stored
        // refresh time, stamped by notifyDataChange after a page-1 load, passes the INTERVAL
        // check.
        if (isInit) {    //说明初始化完毕
            setLastUpdateTime();//设置刷新时间
            if (NetworkUtil.isNetworkAvailable(mContext) && UpdateUtil.isNeedToUpdate(DataCache.getRefreshTime(CURRENT_COLUMN), INTERVAL)) {
                mPullListView.doPullRefreshing(true, 0);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause;" + CURRENT_COLUMN_NAME);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView;" + CURRENT_COLUMN_NAME);
        // Clearing isInit stops later doRefresh calls from touching mPullListView after the views
        // are released.
        isInit = false;
        adapter.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy;" + CURRENT_COLUMN_NAME);
        // Drops queued requests tagged with this column in requestData. handleResponeResult also
        // returns early once the fragment is no longer added.
        VolleyTool.getInstance().cancelPendingRequests(CURRENT_COLUMN);
        mContext.unregisterReceiver(modeReceiver);
    }

    /**
     * 初始化 View
     */
    private void initViews(View contentView) {

        mPullListView = (PullToRefreshListView) contentView.findViewById(R.id.mainListView);
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        mListView = mPullListView.getRefreshableView();
        mListView.setDivider(null); //去除分割线
        mListView.setDividerHeight(0);
        mListView.setCacheColorHint(Color.parseColor("#00000000"));
        mListView.setOnItemClickListener(mOnItemClickListener);
        mPullListView.setOnRefreshListener(mRefreshListener);

        // LoadingMask and loadingFail are not declared here and come from BaseFragment; tapping
        // the failure view retries through loadingData.
        LoadingMask = (RelativeLayout) contentView.findViewById(R.id.LoadingMask);
        loadingFail = (RelativeLayout) contentView.findViewById(R.id.loadingFail);
        loadingFail.setOnClickListener(clickListener);
    }

    private void setLastUpdateTime() {
        // The label text comes from FormatUtil using the column id, so it follows the refresh time
        // stamped for that column.
        String text = FormatUtil.getRefreshShowTime(CURRENT_COLUMN);
        mPullListView.setLastUpdatedLabel(text);
    }

    /**
     * 初始化列表头部焦点图
     */
    private void initHeaderViews() {
        // The header is added here, before initDatas calls setAdapter. The same id list is sent
        // again by onPullDownToRefresh, and the noData callback hides the header when it has
        // nothing to show.
        if ("新闻".equals(CURRENT_COLUMN_NAME)) {
            mHeaderPicView = (FocusImageList) getActivity().getLayoutInflater().inflate(R.layout.news_list_header_picview, null);
            mHeaderPicView.initHeaderViewPager("1115,1010,1146");
            mListView.addHeaderView(mHeaderPicView);
            mHeaderPicView.setNoDataListener(new FocusImageList.NoDataListener() {
                @Override
                public void noData() {
                    mHeaderPicView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        // datas is the list shared with the adapter; NewsListTask may replace it with the cached
        // rows.
        datas = new ArrayList<ChannelListNewsEntity>();
        adapter = new RefreshNewsAdapter2(datas, mContext, mPullListView);

        mListView.setAdapter(adapter);
        AsyncTask<String, Void, List<ChannelListNewsEntity>> mNewsListTask = new NewsListTask();
        mNewsListTask.execute();
    }

    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            adapter.setCenterVisible(current_position);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            current_position = visibleItemCount / 2 + firstVisibleItem;
        }
    };

    private void requestData(final String itTopTime) {
        // The full-screen mask appears only for a first page on an empty list. Later pages and
        // refreshes over existing rows keep the list visible.
        if (currentPage == 1 && datas.size() <= 0) {
            showLoadingMask();
        }
        // itTopTime is null for page 1; for later pages it is the topTime of the last row shown,
        // passed through to the list URL.
        String url = NetAccessor.getNewsListUrl(mContext, CURRENT_COLUMN, currentPage, CURRENT_COLUMN_ARTICLETYPE, itTopTime);
        Log.d(TAG, "---> request URL > " + url);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponeResult(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Rolls back the page so the next pull-up asks for the same page again; for
                // example, a failed page 3 leaves currentPage at 2. Page 1 is never lowered.
                isLoading = false;
                if (currentPage > 1) {
                    currentPage--;
                }
                Log.p(TAG, " error  msg: " + error.getMessage() + " + network msg :" + error.networkResponse);
                // newChannelListData is normally null here, so this stops the refresh indicators
                // and shows the failure view only if the list is empty.
                notifyDataChange();
            }
        });

        // The column id is the tag that onDestroy uses to cancel pending requests.
        VolleyTool.getInstance().addToRequestQueue(jsonObjectRequest, CURRENT_COLUMN);
    }

    private void handleResponeResult(JSONObject response) {
        // Volley delivers on the main thread even after the fragment is detached, so the callback
        // exits without touching views.
        if (!isAdded()) {
            return;
        }
        final ResChannelListNewsEntity mResChannelListNewsEntity;
        try {
            long parseStartTime = System.currentTimeMillis();
            Log.p(TAG, "新闻列表接口返回json: jsonObj : " + response.toString());
            JSONArray rows = response.optJSONArray("Rows");
            // Any exception in this block rolls back the page and shows the network toast; this
            // includes a reply with no Rows array, where optJSONArray gives null. An empty array
            // leaves newChannelListData unset, so nothing is merged.
            if (rows.length() > 0) {
                mResChannelListNewsEntity = JsonMapperUtils.toObject(response.toString(), ResChannelListNewsEntity.class);
                newChannelListData = mResChannelListNewsEntity.Rows;

                if (currentPage == 1) {
                    offlineDownloadColumn(newChannelListData);
                }
                if (mResChannelListNewsEntity.Rows != null && mResChannelListNewsEntity.Rows.size() > 0) {
                    // The database inserts run off the main thread, one row at a time, so parsing
                    // and the list update are not delayed by storage.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (ChannelListNewsEntity mChannelListNewsEntity : mResChannelListNewsEntity.Rows) {
                                ChannelListNewsDAO.getInstance().InsertNewsListEntity(mChannelListNewsEntity);
                            }
                        }
                    }).start();

                }
            }
            // Elapsed milliseconds divided by 1000.000 give seconds; for example, 250 ms logs
            // 0.25.
            Log.d(TAG, "解析新闻列表数据结束" + (System.currentTimeMillis() - parseStartTime) / 1000.000);

        } catch (Exception e) {
            e.printStackTrace();
            if (currentPage > 1) {
                currentPage--;
            }
            toastNetworkError();
        }
        isLoading = false;
        Log.p(TAG, "handleResponeResult");
        notifyDataChange();
    }

    protected void notifyDataChange() {
        Log.d(TAG, "notifyDataChange current thread--" + Thread.currentThread().getName());
        Log.p(TAG, "notifyDataChange current thread--" + Thread.currentThread().getName());
        if (newChannelListData != null && newChannelListData.size() > 0) {
            // Page 1 replaces the whole list and stamps the refresh time that doRefresh checks.
            // Other pages append after the existing rows.
            if (currentPage == 1) {
                datas.clear();
                datas.addAll(0, newChannelListData);
                DataCache.putRefreshTime(CURRENT_COLUMN, System.currentTimeMillis());
            } else {
                datas.addAll(newChannelListData);
            }
        }
        // A page shorter than 20 rows ends paging; for example, 12 rows give false and 20 give
        // true. When no new page exists, the flag is left as it was.
        if (newChannelListData != null && newChannelListData.size() < 20) {
            mPullListView.setHasMoreData(false);
        } else if (newChannelListData != null) {
            mPullListView.setHasMoreData(true);
        }
        // new Handler() binds to the calling thread's Looper, so this must run on a looper thread;
        // every shown caller is on the main thread. The delayed label update picks up the time
        // just stamped.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                setLastUpdateTime();
            }
        }, 500);

        // Cleared before the adapter refresh, so the same page is never merged on a later call.
        newChannelListData = null;
        adapter.setData(datas);
        adapter.notifyDataSetChanged();

        mPullListView.onPullDownRefreshComplete();
        mPullListView.onPullUpRefreshComplete();

        // An empty list after any load shows the failure view in place of the mask; any rows hide
        // both tips.
        if (datas.size() < 1) {
            showLoadingFail();
            Log.p(TAG, "showLoadingFail");
        } else {
            hideLoadingTip();
            Log.p(TAG, "hideLoadingMask");
        }
    }

    /**
     * 下拉刷新和上拉刷新的listener
     */
    private PullToRefreshBase.OnRefreshListener<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            mIsStart = true;
            if (null != mHeaderPicView) {
                // Reloads the focus images with the same id list used in initHeaderViews; this
                // runs even without a network.
                mHeaderPicView.setRefreshData("1115,1010,1146", 1);
            }
            if (NetworkUtil.isNetworkAvailable(mContext)) {
                // While a request is in flight, a new pull-down sends nothing; the pending
                // request's notifyDataChange ends the indicator.
                if (!isLoading) {
                    isLoading = true;
                    //reset加载数据页码
                    currentPage = 1;
                    requestData(null);
                }
            } else {
                toastNetworkError();
                // Without a network the indicator is closed at once, because no response will
                // arrive to close it.
                mPullListView.onPullDownRefreshComplete();
                setLastUpdateTime();
            }

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            mIsStart = false;
            if (NetworkUtil.isNetworkAvailable(mContext)) {
                if (!isLoading) {
                    isLoading = true;
                    String itTopTime = null;
                    if (null != datas && datas.size() > 0) {
                        // The next page is anchored to the last row's topTime; with an empty list,
                        // null is sent as for page 1.
                        itTopTime = datas.get(datas.size() - 1).topTime;
                    }
                    // The page is advanced before the request; requestData's error listener and
                    // handleResponeResult's catch roll it back on failure.
                    ++currentPage;
                    requestData(itTopTime);
                }
            } else {
                List<ChannelListNewsEntity> result = null;
                if (!CURRENT_COLUMN_NAME.equals("本地")) {
                    // Offline paging reads 20 rows per page from the database; for example,
                    // currentPage 1 reads page 2 and leaves currentPage at 2.
                    result = ChannelListNewsDAO.getInstance().getChannelNewsListEntities(20, ++currentPage,
                            CURRENT_COLUMN);
                } else {
                    result = ChannelListNewsDAO.getInstance().getLocNewsListEntities(20, ++currentPage);

                }

                // An empty page undoes the increment, so the next offline pull-up asks for the
                // same page again.
                if (result.size() < 1) {
                    --currentPage;
                    toastNetworkError();
                } else {
                    datas.addAll(result);
                }
                Log.p(TAG, "onPullUpToRefresh");
                // newChannelListData is null on this path, so notifyDataChange only hands datas to
                // the adapter and closes the indicators.
                notifyDataChange();
            }
        }
    };


    // ***加载界面操作***

    /**
     * @desc 加载失败后重新加载
     */
    protected void loadingData() {
        // Called from the failure view; it sends a request for the current page with no topTime,
        // showing the mask first.
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            showLoadingMask();
            requestData(null);
        } else {
            showLoadingFail();
            toastNetworkError();
        }

    }

    @Override
    public void changeColor(int mode) {
        super.changeColor(mode);

        // Mode 2 uses night_bottle_list_bg for the list, mask and failure view; any other mode
        // uses news_list_item_bg.
        if (mode == 2) {
            mPullListView.setBackgroundColor(getResources().getColor(
                    R.color.night_bottle_list_bg));
            LoadingMask.setBackgroundColor(getResources().getColor(
                    R.color.night_bottle_list_bg));
            loadingFail.setBackgroundColor(getResources().getColor(
                    R.color.night_bottle_list_bg));
        } else {
            mPullListView.setBackgroundColor(getResources().getColor(
                    R.color.news_list_item_bg));
            LoadingMask.setBackgroundColor(getResources().getColor(
                    R.color.news_list_item_bg));
            loadingFail.setBackgroundColor(getResources().getColor(
                    R.color.news_list_item_bg));
        }
        // The null check covers calls made before initDatas has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 新闻列表页的item点击listener
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Header views count as list positions, so they are subtracted first; for example,
            // with one header, a click at 3 opens adapter row 2. Clicks on the header become
            // negative and are ignored.
            position -= ((ListView) parent).getHeaderViewsCount();

            if (position >= 0 && position < adapter.getCount()) {
                ChannelListNewsEntity entity = (ChannelListNewsEntity) adapter.getItem(position);
                // The row is flagged before the redraw, so the adapter can draw it as already
                // read.
                entity.isClicked = true;
                MainPageActivity.openNewsArticle(getActivity(), entity, position, "read_orginal", CURRENT_COLUMN);
                adapter.notifyDataSetChanged();
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.loadingFail:
                    loadingData();
                    break;
                default:
                    break;
            }
        }
    };

    private BroadcastReceiver modeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the mode from UIModeManager instead of the intent, so it always applies the
            // current global mode.
            changeColor(UIModeManager.getCurrtMode());
        }
    };

    public void offlineDownloadColumn(List<ChannelListNewsEntity> newChannelListData) {
        // Only logs; handleResponeResult calls it with each first-page result.
        Log.d(TAG, "startOfflineCacheService");

    }

    /**
     * <p>网络发生异常时的提示</p>
     */
    private void toastNetworkError() {
        // Shown for failed parses, offline pulls and offline retries.
        ToastUtil.showShortToast(mContext, "网络不给力  请检查网络连接");
    }

    /**
     * Shows the first cached page while the network loads; onPreExecute shows the mask until
     * onPostExecute or notifyDataChange hides it.
     */
    private class NewsListTask extends AsyncTask<String, Void, List<ChannelListNewsEntity>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingMask();
        }

        @Override
        protected List<ChannelListNewsEntity> doInBackground(String... params) {
            // Runs off the main thread and reads page 1, 20 rows, from the column's table, even
            // for the "本地" column.
            return ChannelListNewsDAO.getInstance().getChannelNewsListEntities(20, 1, CURRENT_COLUMN);
        }

        @Override
        protected void onPostExecute(List<ChannelListNewsEntity> result) {
            super.onPostExecute(result);
            // The adapter is switched to the list read from the database, unless a network load
            // has already filled the list. When that list is empty
            // and a network is available, the rows come later through doRefresh and
            // notifyDataChange.
            if (datas == null || datas.isEmpty()) {
                datas = result;
            }
            if (datas != null && datas.size() > 0) {
                adapter.setData(datas);
                adapter.notifyDataSetChanged();
                hideLoadingTip();
            } else {
                // With no network and an empty cache, the failure view replaces the mask; tapping
                // it retries through loadingData.
                if (!NetworkUtil.isNetworkAvailable(mContext)) {
                    showLoadingFail();
                } else {

                    Log.d(TAG, "async  server data");
                    //服务器数据返回在数据库
                }
            }
        }
    }
}
