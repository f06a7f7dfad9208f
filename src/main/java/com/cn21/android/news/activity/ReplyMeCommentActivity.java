/*
 * Shows the comments that replied to the current user, first from the local reply-me store and
 * then refreshed from the server page by page. On create, an AsyncTask reads the first stored page
 * from ReplyMeListEntityDAO and, when the network is up, opens the list's pull-to-refresh header;
 * a separate thread marks stored entries read and then broadcasts "action_refresh_reply_me_num".
 * The refresh and load-more listeners request pages with Volley. A worker thread parses each
 * response into the shared field list and stores entries not yet known, then a Handler message
 * brings control back to the UI thread. There, notifyDataChange either replaces datas with list
 * (page 1) or appends list to it (later pages), then clears list.
 */
package com.cn21.android.news.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.dao.ReplyMeListEntityDAO;
import com.cn21.android.news.entity.ArticleCommentEntity;
import com.cn21.android.news.helper.DataCache;
import com.cn21.android.news.net.NetAccessor;
import com.cn21.android.news.net.volley.VolleyTool;
import com.cn21.android.news.utils.FormatUtil;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.view.XListView;
import com.cn21.android.news.view.adapter.ReplyMeCommentsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplyMeCommentActivity extends BaseActivity {
    private String TAG = ReplyMeCommentActivity.class.getSimpleName();
    /**
     * Key under which the time of the last page-1 merge is stored in DataCache and read back
     * through FormatUtil for the refresh header label.
     */
    private static final String KEY_FRAGMENT_FLAG = "reply_me_refresh_time";
    private Context mContext;
    private XListView mListView;
    private ReplyMeCommentsAdapter mAdapter;
    /**
     * One-based page shared by server requests and offline DAO paging; reset to 1 on refresh,
     * advanced before each load-more, and read by notifyDataChange to choose replace or append.
     */
    private int mCurrentPage = 1;
    private int current_position = 0;
    /**
     * Rows the adapter shows; replaced by the stored result in onPostExecute and afterwards
     * rebuilt in place by notifyDataChange.
     */
    private List<ArticleCommentEntity> datas;
    private ImageView backBtn;
    /**
     * Set when refresh or load-more issues a request and cleared in both Volley callbacks, so
     * those two listeners skip a second request while one is pending.
     */
    private boolean isLoading = false;

    /**
     * Rows per page for both server and DAO paging; the list.size() < 10 check in notifyDataChange
     * matches this value.
     */
    private final int pageSize = 10;
    private final int days = 90;// 最近3个月

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode 2 selects the night layout; any other mode uses the day layout.
        if (UIModeManager.getCurrtMode() == 2) {
            setContentView(R.layout.reply_me_comment_night);
        } else {
            setContentView(R.layout.reply_me_comment);
        }
        mContext = this;
        initViews();
        initDatas();

        // 设置未读条目读过
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread because it writes through the DAO; the broadcast is sent
                // only after that write returns.
                ReplyMeListEntityDAO.getInstance().setAlreadyRead();
                Intent boardcastIntent = new Intent(
                        "action_refresh_reply_me_num");
                sendBroadcast(boardcastIntent);
            }
        }).start();
    }

    private void initViews() {
        backBtn = (ImageView) findViewById(R.id.setting_footer_back);
        backBtn.setClickable(true);
        backBtn.setOnClickListener(mClickListener);
        mListView = (XListView) findViewById(R.id.reply_me_list);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.setCacheColorHint(Color.parseColor("#00000000"));
        // 设置Item点击监听
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnScrollListener(mOnScrollListener);
        mListView.setXListViewListener(mIXListViewListener);
        mListView.setFooterDividersEnabled(false);
        // 设置显示刷新时间可用
        mListView.setRefreshTimeVisibility(View.VISIBLE);

        // 设置上拉下拉刷新可用
        mListView.setPullRefreshEnable(true);
        // Load-more starts enabled; handleResponeResult and notifyDataChange turn it off when the
        // last or a short page arrives.
        mListView.setPullLoadEnable(true);
        // Clicking loadingFail goes to loadingData, which retries the request.
        LoadingMask = (RelativeLayout) findViewById(R.id.LoadingMask);
        loadingFail = (RelativeLayout) findViewById(R.id.loadingFail);
        loadingFail.setOnClickListener(mClickListener);
    }

    private void initDatas() {
        datas = new ArrayList<ArticleCommentEntity>();
        mAdapter = new ReplyMeCommentsAdapter(datas, this);
        mListView.setAdapter(mAdapter);
        // The adapter is still empty here, so this selects position 0.
        mListView.setSelection(mAdapter.getCount());
        // Stored replies are shown first, before any network answer.
        AsyncTask<String, Void, List<ArticleCommentEntity>> mRplyMeListTask = new ReplyMeListTask();
        mRplyMeListTask.execute();
    }



    /**
     * Loads page mCurrentPage (1 at start) of pageSize stored entries off the UI thread, then
     * decides between showing them, refreshing from the server, or showing the failure view.
     */
    private class ReplyMeListTask extends
            AsyncTask<String, Void, List<ArticleCommentEntity>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingMask.setVisibility(View.VISIBLE);
            loadingFail.setVisibility(View.GONE);
        }

        @Override
        protected List<ArticleCommentEntity> doInBackground(String... params) {

            return ReplyMeListEntityDAO.getInstance().getReplyMeListEntities(pageSize,
                    mCurrentPage);
        }

        @Override
        protected void onPostExecute(List<ArticleCommentEntity> result) {
            super.onPostExecute(result);
            datas = result;
            if (datas != null && datas.size() > 0) {
                mAdapter.setData(datas);
                mAdapter.notifyDataSetChanged();
                LoadingMask.setVisibility(View.GONE);
                loadingFail.setVisibility(View.GONE);
            }
            // startRefresh opens the refresh header 50 dp tall, converted to pixels for this
            // screen.
            if (NetworkUtil.isNetworkAvailable(mContext)) {// 有网络自动请求刷新
                mListView.setRefreshTime(FormatUtil.getRefreshShowTime(KEY_FRAGMENT_FLAG));
                mListView.startRefresh( ClientUtil.dip2px(mContext, 50) );
            } else {
                // Offline with nothing stored, the retry view replaces the mask; offline with
                // stored rows, those rows stay as shown.
                if (datas == null || datas.size() <= 0) {
                    LoadingMask.setVisibility(View.GONE);
                    loadingFail.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.loadingFail:
                    loadingData();
                    break;
                case R.id.setting_footer_back:
                    finish();
                    break;
                default:
                    break;
            }

        }
    };

    private void toastNetworkError() {
        ToastUtil.showLongToast(mContext,
                "网络不给力  请检查网络连接");
    }

    // 加载数据
    private void loadingData() {
        // Retry keeps the current mCurrentPage and leaves isLoading as it is.
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            LoadingMask.setVisibility(View.VISIBLE);
            loadingFail.setVisibility(View.GONE);
            requestData();
        } else {
            ToastUtil.showShortToast(mContext, "网络不可用");
            loadingFail.setVisibility(View.VISIBLE);
            LoadingMask.setVisibility(View.GONE);
        }
    }

    /**
     * 滚动监听器
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // Index of the item in the middle of the visible range; e.g. first visible 4 with 6
            // visible gives 7.
            current_position = (visibleItemCount / 2) + firstVisibleItem;

        }
    };

    protected XListView.IXListViewListener mIXListViewListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            Log.d(TAG, "mIXListViewListener onRefresh");
            if (NetworkUtil.isNetworkAvailable(mContext)) {

                // A refresh while a request is pending only closes the header and leaves that
                // request to finish.
                if (isLoading) {
                    mListView.stopRefresh();
                    return;
                }
                isLoading = true;
                // Page 1 makes notifyDataChange replace datas instead of appending.
                mCurrentPage = 1;
                requestData();
            } else {
                toastNetworkError();
                // Turning stack-from-bottom on and then off leaves it false, the same sequence
                // notifyDataChange uses before stopping the refresh.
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
                // Unlike onRefresh, a busy load-more returns without stopping the footer.
                if (isLoading) {
                    return;
                }
                isLoading = true;
                // The page advances before the request; e.g. after a page-1 refresh this asks for
                // page 2, which notifyDataChange appends.
                mCurrentPage++;
                requestData();
            } else {
                // 从数据库分页获取
                List<ArticleCommentEntity> result = ReplyMeListEntityDAO
                        .getInstance().getReplyMeListEntities(pageSize, ++mCurrentPage);
                // Offline paging reads the same incremented page from the local store; an empty
                // page only shows the toast, and notifyDataChange still runs, stopping the footer
                // and disabling load-more since list holds fewer than 10.
                if (result.size() < 1) {
                    ToastUtil.showLongToast(mContext,
                            "网络不给力  请检查网络连接");
                } else {
                    list.addAll(result);
                }
                notifyDataChange();
            }

        }

        @Override
        public void onPullDown() {
            // The header label is reloaded from the stored time each time the user pulls down.
            mListView.setRefreshTime(FormatUtil
                    .getRefreshShowTime(KEY_FRAGMENT_FLAG));
        }
    };
    /**
     * Staging buffer for one page, filled by parsing, by offline DAO paging or by a copy of datas,
     * then merged and cleared by notifyDataChange; it is written on the worker thread and read on
     * the UI thread after the Handler message.
     */
    private List<ArticleCommentEntity> list = new ArrayList<>();
    private void requestData() {
        // The full mask appears only for a first page while no rows are shown; later refreshes
        // rely on the list header.
        if (mCurrentPage == 1 && datas.size() <= 0) {
            LoadingMask.setVisibility(View.VISIBLE);
            loadingFail.setVisibility(View.GONE);
        }
        // Page, page size and the days window are passed to NetAccessor to build the query URL.
        String url = NetAccessor.getReplyMeListUrl(mCurrentPage, pageSize,
                days);
        Log.d(TAG, "---> request URL > " + url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                isLoading = false;
                handleResponeResult(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                isLoading = false;
                LoadingMask.setVisibility(View.GONE);
                loadingFail.setVisibility(View.VISIBLE);
                if (mCurrentPage == 1) {
                    // A copy is needed because notifyDataChange clears datas before adding list;
                    // on a failed refresh the copy rebuilds the same rows, while for later pages
                    // list is normally empty and nothing is appended.
                    list = new ArrayList<ArticleCommentEntity>(datas);
                }
                notifyDataChange();
            }
        });
        VolleyTool.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
    }


    private void handleResponeResult(final JSONObject jsonObj) {
        // Only a non-null response hides the mask and is processed.
        if (jsonObj != null) {
            LoadingMask.setVisibility(View.GONE);
            // Parsing and DAO writes run on a new thread; results reach the UI thread only through
            // mHandler.
            new Thread( new Runnable() {
                @Override public void run() {
                    try {
                        Log.d(TAG, "jsonObj : " + jsonObj.toString());
                        JSONObject pageTurn = jsonObj.getJSONObject("pageTurn");
                        int currentPage = pageTurn.getInt("currentPage");
                        int nextPage = pageTurn.getInt("nextPage");
                        // 当前页和下一页一样时认为是最后一页
                        if (currentPage == nextPage) {
                            // setPullLoadEnable touches the view, so it is posted to the UI
                            // thread.
                            if (mListView != null) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        mListView.setPullLoadEnable(false);
                                    }
                                });
                            }
                        }
                        JSONArray jsonArray = jsonObj.getJSONArray("list");
                        // An empty array leaves list as it was, normally empty after the last
                        // merge, so an empty first page clears the shown rows.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            list = parseJSONArray(jsonArray);
                        }
                        List<ArticleCommentEntity> arrOne = new ArrayList<ArticleCommentEntity>();
                        // Entries whose reviewId is already stored are skipped, so repeated
                        // refreshes do not store duplicates; if the stored id list is null or
                        // empty every non-null entry is inserted.
                        List<String> reviewIdList = ReplyMeListEntityDAO.getInstance()
                                .getReviewId();
                        for (ArticleCommentEntity entity : list) {
                            if (reviewIdList != null && reviewIdList.size() > 0) {
                                if (entity != null) {
                                    if (!reviewIdList.contains(entity.reviewId)) {
                                        ReplyMeListEntityDAO.getInstance()
                                                .InsertReplyMeListEntity(entity);
                                    }
                                }
                            } else {
                                if (entity != null) {
                                    ReplyMeListEntityDAO.getInstance()
                                            .InsertReplyMeListEntity(entity);
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception here, such as a missing pageTurn, a missing string field
                        // or a DAO failure, ends this thread after sending message 1.
                        mHandler.sendEmptyMessage(1);
                        return;
                    }
                    // When parsing throws, message 1 is sent instead, so the refresh header or
                    // load-more footer is always stopped. The message is the only way the parsed page
                    // reaches datas on the UI thread.
                    mHandler.sendEmptyMessage(0);
                }
            }).start();

        }
    }

    /**
     * Message 1 marks a failed parse or store step and message 0 a parsed page; both lead to
     * notifyDataChange on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                toastNetworkError();
                // On a failed first page with nothing parsed, list gets a copy of datas so the
                // refresh keeps the rows already shown instead of clearing them.
                if (mCurrentPage == 1 && list.isEmpty()) {
                    list = new ArrayList<ArticleCommentEntity>(datas);
                }
            }
            if (msg.what == 0 || msg.what == 1) {
                notifyDataChange();
            }
        }
    };

    /**
     * Merges the staged page into datas, refreshes the adapter and closes the header or footer
     * chosen by mCurrentPage; callers must have filled list first and must call it on the UI
     * thread.
     */
    private void notifyDataChange() {
        if (mCurrentPage == 1) {
            // 刷新
            datas.clear();
            datas.addAll(0, list);

            // Every page-1 merge records the time, including error paths that only re-add the
            // existing rows.
            DataCache.putRefreshTime(KEY_FRAGMENT_FLAG, System.currentTimeMillis());
        } else {
            // 加载更多
            datas.addAll(list);
        }
        mAdapter.setData(datas);
        mAdapter.notifyDataSetChanged();
        if (mCurrentPage == 1) {
            if (!mListView.isStackFromBottom()) {
                mListView.setStackFromBottom(true);
            }
            mListView.setStackFromBottom(false);
            mListView.stopRefresh();
        } else {
            mListView.stopLoadMore();
        }
        LoadingMask.setVisibility(View.GONE);

        // Load-more turns off when fewer than 7 rows are shown or the merged page had fewer than
        // 10; e.g. a page of 10 on top of 20 rows keeps it on, while a page of 4 turns it off.
        if (datas.size() < 7 || list.size() < 10) {
            mListView.setPullLoadEnable(false);
        }
        // Clearing list lets the next page start empty, because handleResponeResult only reassigns
        // list when the array has rows.
        list.clear();
        Log.d(TAG, " after clear > Rows.size :" + list.size() );
    }

    /**
     * Builds one entity per array item; getString throws on any missing top-level field and so
     * aborts the whole page, while the parent object is optional but, when present, needs all
     * three of its fields.
     */
    private List<ArticleCommentEntity> parseJSONArray(JSONArray commentList)
            throws Exception {
        List<ArticleCommentEntity> entities = new ArrayList<ArticleCommentEntity>();
        for (int i = 0; i < commentList.length(); i++) {
            JSONObject commentObj = commentList.getJSONObject(i);
            ArticleCommentEntity entity = new ArticleCommentEntity();
            entity.userIconUrl = commentObj.getString("userIconUrl");
            entity.userNickName = commentObj.getString("userNickName");
            entity.createTime = commentObj.getString("createTime");
            entity.reviewContent = commentObj.getString("reviewContent");
            entity.againstNum = commentObj.getString("againstNum");
            entity.supportNum = commentObj.getString("supportNum");
            entity.reviewId = commentObj.getString("reviewId");
            entity.userLocation = commentObj.getString("userLocation");
            entity.contentUrl = commentObj.getString("contentUrl");
            entity.contentTitle = commentObj.getString("contentTitle");

            if (commentObj.has("parent")) {
                JSONObject parentObj = commentObj.getJSONObject("parent");
                entity.parentUserNickName = parentObj.getString("userNickName");
                entity.parentReviewContent = parentObj
                        .getString("reviewContent");
                entity.parentReviewId = parentObj.getString("reviewId");
            }

            entities.add(entity);
        }
        return entities;
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
        }
    };
}
