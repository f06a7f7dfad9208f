/*
 * Shows a pageable list of complaint entries, first from the local complaint table and then from a
 * JSON feed fetched with Volley. When the view is ready, page one is read from the table on an
 * AsyncTask; when the fragment is visible and the stored refresh time is older than INTERVAL, the
 * list's startRefresh is called. Pull refresh and load-more go through requestData, whose response
 * is parsed on a worker thread into tempCompDatas and written to the table, then passed through
 * mHandler to notifyDataChange, which merges it into datas and closes the refresh or load-more
 * state. currentPage, isLoading and tempCompDatas are shared by these paths, and currentPage
 * decides whether a result replaces or extends the list. A broadcast receiver, registered with the
 * view and removed with it, reapplies the day or night colors.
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
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.dao.ComplanintsDAO;
import com.cn21.android.news.dao.entity.ComplanintsEntity;
import com.cn21.android.news.helper.DataCache;
import com.cn21.android.news.net.NetAccessor;
import com.cn21.android.news.net.volley.VolleyTool;
import com.cn21.android.news.utils.FormatUtil;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.utils.UpdateUtil;
import com.cn21.android.news.view.XListView;
import com.cn21.android.news.view.adapter.ComplaintNewsAdapter;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComplaintListFragment extends BaseFragment {

    private static final String TAG = ComplaintListFragment.class.getSimpleName();
    private static final long INTERVAL = 1800000;// 半个小时更新一次
    public static final String KEY_FRAGMENT_FLAG = "Complaint_List";

    private BaseActivity mContext;
    private XListView mListView;
    private ComplaintNewsAdapter adapter;
    private List<ComplanintsEntity> datas;
    /**
     * Item index near the middle of the visible rows, rewritten on every scroll event.
     */
    private int current_position = 0;
    /**
     * Zero-based network page: page 0 makes a result replace the list, any higher page appends,
     * and the request offset is currentPage * 20.
     */
    private int currentPage = 0;
    private boolean initRefresh = false;
    private int columnPosition = -1;
    /**
     * Top padding to give the list when its view is built; -1 means none was saved.
     */
    private int mListViewPendingPaddingTop = -1;
    private boolean loadedDatas;
    /**
     * True only between onCreateView and onDestroyView, so doRefresh never touches the list while
     * no view exists.
     */
    private boolean isInit = false;
    /**
     * Set before a pull refresh or load-more request and cleared by either Volley callback, so a
     * second request is not started while one is in flight.
     */
    private boolean isLoading = false;
    private RelativeLayout complaints_footer_lly;
    private Button sendComplaint;

    public void setArguments(android.os.Bundle args) {
        if (args != null) {
            // A missing "position" key gives 0 from Bundle.getInt.
            columnPosition = args.getInt("position");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved values override what setArguments set.
        if (savedInstanceState != null) {
            mListViewPendingPaddingTop = savedInstanceState.getInt("mListViewPendingPaddingTop");
            columnPosition = savedInstanceState.getInt("position");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mListViewPendingPaddingTop", mListViewPendingPaddingTop);
        outState.putInt("position", columnPosition);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View contentView = inflater.inflate(R.layout.complaints_frag_layout, null);
		mContext = (BaseActivity) getActivity();
        // Paired with the unregisterReceiver call in onDestroyView.
        mContext.registerReceiver(modeReceiver, new IntentFilter("DAY_NIGHT_MODE_CHANGE"));
        initViews(contentView);
        isInit = true;
		return contentView;
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mListView exists when initDatas attaches the adapter.
        initDatas();
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
        changeColor(UIModeManager.getCurrtMode());
        // setUserVisibleHint also calls doRefresh, so a fragment resumed while visible refreshes
        // here and one shown later refreshes there.
        if (getUserVisibleHint()) {
            doRefresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists; doRefresh then does nothing because isInit
        // is still false.
        if (isVisibleToUser) {
            doRefresh();
        }
    }

    private void doRefresh() {
        if (isInit) {

            // Refreshes only with a network and when the time stored under KEY_FRAGMENT_FLAG is
            // older than INTERVAL (1800000 ms, 30 minutes) as UpdateUtil judges it;
            // notifyDataChange stores a new time only after a page-0 result with rows.
            if (NetworkUtil.isNetworkAvailable(mContext) && UpdateUtil.isNeedToUpdate(DataCache.getRefreshTime(KEY_FRAGMENT_FLAG), INTERVAL)) {
                // Skips when a refresh is already running, so automatic and pulled refreshes do
                // not stack.
                if (!mListView.isRefreshing()) {
                    mListView.setRefreshTime(FormatUtil.getRefreshShowTime(KEY_FRAGMENT_FLAG));
                    // 50 dp is converted to pixels for the device density before startRefresh
                    // receives it.
                    mListView.startRefresh(ClientUtil.dip2px(mContext, 50));
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Keeps doRefresh away from the destroyed list if setUserVisibleHint fires again.
        isInit = false;
        mContext.unregisterReceiver(modeReceiver);
    }

    @Override
    public void onDestroy() {
        // The cancel below matches by TAG, the same tag requestData queues every request with.
        super.onDestroy();
        // 移除网络请求
        VolleyTool.getInstance().cancelPendingRequests(TAG);
    }

    private void initViews(View contentView) {
        mListView = (XListView) contentView.findViewById(R.id.mainListView);
        mListView.setOnScrollListener(mOnScrollListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        if (mListViewPendingPaddingTop != -1) {
            mListView.setPaddingTop(mListViewPendingPaddingTop);
        }
        mListView.setXListViewListener(mIXListViewListener);
        mListView.setFooterDividersEnabled(false);
        mListView.setRefreshTimeVisibility(View.VISIBLE);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);

        LoadingMask = (RelativeLayout) contentView.findViewById(R.id.LoadingMask);
        loadingFail = (RelativeLayout) contentView.findViewById(R.id.loadingFail);
        // The failure view is clickable so a failed load can be retried through loadingData.
        loadingFail.setOnClickListener(clickListener);
        sendComplaint = (Button)contentView.findViewById(R.id.send_complanint);
        sendComplaint.setOnClickListener(clickListener);
        complaints_footer_lly = (RelativeLayout)contentView.findViewById(R.id.complaints_footer_lly);

    }

    private void initDatas() {
        // datas starts empty so requestData can read its size before any result arrives.
        datas = new ArrayList<ComplanintsEntity>();
        adapter = new ComplaintNewsAdapter(datas, mContext, mListView);
        mListView.setAdapter(adapter);
        AsyncTask<String, Void, List<ComplanintsEntity>> mComplaintListTask = new ComplaintListTask().execute();
    }

    /**
     * Reads the cached list from the local table off the main thread and shows it, or shows the
     * failure view when nothing is cached and there is no network.
     */
    private class ComplaintListTask  extends AsyncTask<String, Void, List<ComplanintsEntity>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingMask();
        }

        @Override
        protected List<ComplanintsEntity> doInBackground(String... params) {
            // 20 rows of table page 1; table page numbers here run one ahead of currentPage.
            return ComplanintsDAO.getInstance().getComplanintsEntities(20, 1);
        }
        @Override
        protected void onPostExecute(List<ComplanintsEntity> result) {
            super.onPostExecute(result);
            // datas is replaced by the returned list rather than filled, so later appends go to
            // this list.
            datas = result;
            if (datas != null && datas.size() > 0) {
                adapter.setData(datas);
                adapter.notifyDataSetChanged();
                hideLoadingTip();
            } else {
                if (!NetworkUtil.isNetworkAvailable(mContext)) {
                    showLoadingFail();
                }
            }
        }
    }

    /**
     * limit is rows per page and start the row offset, e.g. load-more to page 1 asks for 20 rows
     * from offset 20.
     */
    private void requestData(int limit, int start) {

        // The full-screen mask covers only a first page on an empty list; refreshes of a filled
        // list and later pages leave the current rows visible.
        if (currentPage == 0 && datas.size() <= 0) {
            LoadingMask.setVisibility(View.VISIBLE);
            loadingFail.setVisibility(View.GONE);
        }

        String url = NetAccessor.getComplaintListUrl(mContext, limit, start);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                                              (JSONObject) null,
                                              new Response.Listener<JSONObject>() {
                                                  @Override
                                                  public void onResponse(JSONObject jsonObject) {
                                                      Log.d(TAG, "jsonObject : " + jsonObject.toString());
                                                      // Cleared before parsing, so a new refresh or
                                                      // load-more can start while this result is
                                                      // processed.
                                                      isLoading = false;
                                                      handleResponeResult(jsonObject);
                                                  }
                                              }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error : " + error.getMessage());
                isLoading = false;
                // notifyDataChange runs before currentPage is rolled back, so a failed load-more
                // still ends with stopLoadMore; afterwards the counter returns to the last loaded
                // page, e.g. 2 back to 1.
                notifyDataChange();
                if (currentPage > 0) {
                    currentPage--;
                }
            }
        });

        VolleyTool.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
    }

    private synchronized void handleResponeResult(final JSONObject jsonObj) {
        // A response arriving after detachment is dropped without touching the list.
        if (isAdded()) {
            String code = jsonObj.optString("code");
            // Only code "1" is parsed; any other code sends the message with tempCompDatas as it
            // stands, so notifyDataChange only closes the refresh or load-more state.
            if (code.equals("1")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A fresh empty list each time, so an empty or missing "list" array
                            // leaves nothing to merge and the shown rows stay.
                            tempCompDatas = new ArrayList<ComplanintsEntity>();
                            JSONArray list = jsonObj.optJSONArray("list");
                            if (list != null && list.length() > 0) {
                                // For page 0 the table is emptied before the new rows go in, so it
                                // then starts with this first page; an empty page 0 keeps the old
                                // cache.
                                if (currentPage == 0) {
                                    ComplanintsDAO.getInstance().cleanComplanintsEntity();
                                }
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject row = list.optJSONObject(i);
                                    ComplanintsEntity entity = new ComplanintsEntity();
                                    // The single-argument URLDecoder.decode uses the platform
                                    // default charset; only title, shuqiu and url are decoded, the
                                    // rest are stored as received.
                                    entity.title = URLDecoder.decode(row.optString("title"));
                                    entity.id = row.optString("id");
                                    entity.cid = row.optString("cid");
                                    entity.ctime = row.optString("ctime");
                                    entity.picture = row.optString("picture");
                                    entity.replynum = row.optString("replynum");
                                    entity.username = row.optString("username");
                                    entity.shuqiu = URLDecoder.decode(row.optString("shuqiu"));
                                    entity.url = URLDecoder.decode(row.optString("url"));
                                    tempCompDatas.add(entity);
                                    //添加到数据库中
                                    ComplanintsDAO.getInstance().InsertComplanintsEntity(entity);
                                }
                            }
                        } catch (Exception e) {
                            // An exception stops parsing but keeps the rows already added, and the
                            // message below is still sent.
                            e.printStackTrace();
                        }
                        mHandler.sendEmptyMessage(0);
                    }
                }).start();
            } else {
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Built with no explicit Looper, so it delivers on the looper of the thread that constructs
     * the fragment, where notifyDataChange then updates views.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                notifyDataChange();
            }
        }
    };

    /**
     * Hand-off from the parsing thread to notifyDataChange; null when nothing is pending and reset
     * to null after each merge.
     */
    private List<ComplanintsEntity> tempCompDatas = null;

    /**
     * Called from mHandler after a response, directly on a Volley error, and after an offline
     * load-more.
     */
    protected void notifyDataChange() {
        Log.d(TAG, "notifyDataChange current thread--" + Thread.currentThread().getName());
        if (tempCompDatas != null && tempCompDatas.size() > 0) {
            // Page 0 replaces the whole list and records the refresh time doRefresh checks; later
            // pages append in arrival order.
            if (currentPage == 0) {
                datas.clear();
                datas.addAll(0, tempCompDatas);
                DataCache.putRefreshTime(KEY_FRAGMENT_FLAG, System.currentTimeMillis());
            } else {
                datas.addAll(tempCompDatas);
            }
        }
        // Cleared so a later call does not merge the same rows again.
        tempCompDatas = null;
        adapter.setData(datas);
        adapter.notifyDataSetChanged();
        if (currentPage == 0) {
            // Switching stack-from-bottom on and then off ends with it off, but each change makes
            // the list lay out its rows again.
            if (!mListView.isStackFromBottom()) {
                mListView.setStackFromBottom(true);
            }
            mListView.setStackFromBottom(false);
            mListView.stopRefresh();
        } else {
            mListView.stopLoadMore();
        }
        // An empty list shows the failure view.
        if (datas.size() <= 0) {
            showLoadingFail();
        } else {
            hideLoadingTip();
        }
    }

    /**
     * Retry from the failure view; it does not set isLoading and reloads the current page at
     * offset currentPage * 20, e.g. page 0 from offset 0.
     */
    protected void loadingData() {
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            showLoadingMask();
            requestData(20,  currentPage * 20);
        } else {
            showLoadingFail();
        }
    }

    private void toastNetworkError() {
        ToastUtil.showShortToast(mContext, "网络不给力  请检查网络连接");
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.send_complanint:
                    ((MainPageActivity) getActivity()).openComplanintsActivity();

                    break;
                case R.id.loadingFail:
                    loadingData();
                    break;
            }
        }
    };

    private BroadcastReceiver modeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Colors come from the mode UIModeManager reports now, not from the intent.
            changeColor(UIModeManager.getCurrtMode());
        }
    };

    /**
     * 条目点击事件的监听
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions count header rows, so the header count is subtracted; e.g. with one
            // header, position 3 is item 2. Taps on headers or footers fall outside the range and
            // are ignored.
            int itemIndex = position - mListView.getHeaderViewsCount();
            if (itemIndex >= 0 && itemIndex < adapter.getCount()) {
                ComplanintsEntity entity = (ComplanintsEntity) adapter.getItem(itemIndex);
                // The flag lives on the entity, and the notifyDataSetChanged after the jump
                // redraws the row with it.
                entity.isClicked = true;
                // 每次跳转到二级页面时，将数据放到APP全局变量中
                AppApplication.app.setInternalActivityParam("openArticle", datas);
                // 跳转详细内容页面
                ((MainPageActivity) getActivity()).openComplanintContent(entity);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * XListView刷新事件的监听类
     */
    protected XListView.IXListViewListener mIXListViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            Log.d(TAG, "mIXListViewListener onRefresh");
            if (NetworkUtil.isNetworkAvailable(mContext)) {
                // Ignored while isLoading is set.
                if (!isLoading) {
                    isLoading = true;
                    // Resetting to page 0 makes the result replace the list rather than append.
                    currentPage = 0;
                    requestData(20, 0);
                }
            } else {
                toastNetworkError();
                // Offline: the same stack-from-bottom toggle as notifyDataChange, then the refresh
                // indicator is closed at once.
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
                if (!isLoading) {
                    isLoading = true;
                    // page自动增长
                    currentPage++;
                    // Offset follows the new page, e.g. page 0 to 1 asks for 20 rows from offset
                    // 20.
                    requestData(20, currentPage * 20);
                }
            } else {
                // Offline, the next page is read from the local table instead, 20 rows per page;
                // currentPage is rolled back when no rows are found.
                List<ComplanintsEntity> list =  ComplanintsDAO.getInstance().getComplanintsEntities(20, ++currentPage + 1);
                // From currentPage 0 the call above moves it to 1 and reads table page 2, page 1
                // being what ComplaintListTask showed.
                if (list.size() < 1) {
                    toastNetworkError();
                } else {
                    datas.addAll(list);
                }
                // Runs while currentPage is still advanced, so the load-more indicator is closed;
                // with tempCompDatas null only the adapter is refreshed from datas.
                notifyDataChange();
                if (list.size() < 1) {
                    currentPage--;
                }
            }
        }

        @Override
        public void onPullDown() {
            // Updates the shown last-refresh time each time a pull begins.
            mListView.setRefreshTime(FormatUtil.getRefreshShowTime(KEY_FRAGMENT_FLAG));
        }
    };

    // 滑动时记录当前位置的监听事件
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Middle visible item, e.g. first 10 with 6 visible gives 13; counts include header
            // rows.
            current_position = (visibleItemCount / 2) + firstVisibleItem;
        }
    };

    /**
     * 修改模式
     */
    @Override
    public void changeColor(int mode)
    {
        // Mode 2 selects the night colors; every other value gets the day colors.
        if (2 == mode) {
            mListView.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
            LoadingMask.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
            loadingFail.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
            sendComplaint.setBackgroundResource(R.drawable.bottle_get_button_night_selector);
            sendComplaint.setTextColor(Color.parseColor("#616871"));
            complaints_footer_lly.setBackgroundResource(R.drawable.bottle_foot_nav_night);

        }
        else
        {
            sendComplaint.setTextColor(Color.parseColor("#666666"));
            sendComplaint.setBackgroundResource(R.drawable.bottle_get_button_selector);
            mListView.setBackgroundColor(getResources().getColor(R.color.news_list_item_bg));
            LoadingMask.setBackgroundColor(getResources().getColor(R.color.news_list_item_bg));
            loadingFail.setBackgroundColor(getResources().getColor(R.color.news_list_item_bg));
            complaints_footer_lly.setBackgroundResource(R.drawable.bottle_foot_nav);
        }
        // The receiver is registered in onCreateView, before initDatas creates the adapter, so a
        // broadcast in between can arrive with adapter still null.
        if (null != adapter)
        {
            adapter.notifyDataSetChanged();
        }

    }
}
