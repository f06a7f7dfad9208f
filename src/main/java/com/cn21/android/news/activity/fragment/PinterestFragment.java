/*
 * Shows one news column as a multi-column waterfall list, filled first from the local database and
 * then from the server. initData shows up to 20 database rows and, when online, asks the server
 * for page 1. Pull-to-refresh asks for page 1 again, and load-more asks for the next page. Server
 * replies reach m_listener, which parses the rows, stores them in the database and passes them
 * through postMerge to notifyDataChanged on the UI thread. There currentPage decides whether the
 * rows replace the list or are appended.
 */
package com.cn21.android.news.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.MainPageActivity;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.business.GetChannelNewsList;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.dao.ChannelListNewsDAO;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.utils.JsonUtil;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.PreferencesUtil;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.view.adapter.WaterFallListViewAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huewu.pla.lib.internal.MultiColumnPullRefreshListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;
import java.util.List;

public class PinterestFragment extends BaseFragment {
    private static final String TAG = PinterestFragment.class.getSimpleName();
    private MultiColumnPullRefreshListView mListView;
    private WaterFallListViewAdapter adapter;
    private Context mContext;
    /**
     * Rows the adapter shows; notifyDataChanged replaces them on page 1 and appends to them on
     * later pages.
     */
    private List<ChannelListNewsEntity> datas;

    /**
     * Column id taken from the listId argument; it keys both the server requests and the database
     * reads, and it is the one value kept in the saved instance state.
     */
    private String CURRENT_COLUMN;
    private String CURRENT_COLUMN_ARTICLETYPE;
    /**
     * Set false when initData, refresh or load-more sends a request, and set true again only when
     * m_listener gets a reply, so a pull in the meantime sends nothing; offline load-more never
     * changes it.
     */
    private boolean canLoadingNewDatas = true;
    
    /**
     * Page the last request asked for; 1 means the result replaces the list, and anything above 1
     * means it is appended.
     */
    private int currentPage = 1;

    private RelativeLayout LoadingMask = null;
    private RelativeLayout loadingFail;
    private List<ChannelListNewsEntity> newChannelListData = null;//最新下载、尚未合并的数据

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        if (bundle != null) {
            // Both values are read only when a bundle is given; without one they stay null and are
            // passed to the requests as null.
            CURRENT_COLUMN = bundle.getString("listId");
            CURRENT_COLUMN_ARTICLETYPE = bundle.getString("articleType");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the column id is restored here; the article type comes only from setArguments.
        if (savedInstanceState != null) {
            CURRENT_COLUMN = savedInstanceState.getString("CURRENT_COLUMN");
        }

        // The application context is used for network checks and toasts, so these calls do not
        // depend on the activity.
        mContext = AppApplication.getAppContext();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("CURRENT_COLUMN", CURRENT_COLUMN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.pinterest_list_fragment, null);
        initViews(view);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until this point because the adapter needs getActivity() and the list view
        // built in onCreateView.
        initData();
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // This check runs on every resume, so a night-mode change made elsewhere shows when the
        // fragment comes back.
        if (PreferencesUtil.getBoolean(R.string.pref_key_nightMode)) {
            mListView.setBackgroundColor(getResources().getColor(R.color.night_news_list_bg));
            LoadingMask.setBackgroundColor(getResources().getColor(R.color.night_news_list_bg));
            loadingFail.setBackgroundColor(getResources().getColor(R.color.night_news_list_bg));    
        } else {
            mListView.setBackgroundColor(getResources().getColor(R.color.news_list_bg));    
            LoadingMask.setBackgroundColor(getResources().getColor(R.color.news_list_bg));
            loadingFail.setBackgroundColor(getResources().getColor(R.color.news_list_bg));  
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter exists only after initData has run from onActivityCreated.
        adapter.clear();
    }

    
    public void initData() {
        Log.d(TAG, "initData meinv current thread--" + Thread.currentThread().getName());

        datas = new ArrayList<ChannelListNewsEntity>();
        //先从数据库中读取第一页
        datas = ChannelListNewsDAO.getInstance().getChannelNewsListEntities(20, 1, this.CURRENT_COLUMN);
        // The adapter and this method share the same datas instance, which notifyDataChanged edits
        // in place and passes back through setData.
        adapter = new WaterFallListViewAdapter(datas, mListView, getActivity());
        mListView.setAdapter(adapter);
        
        // The flag always ends false; setting it true first makes sure the final call is a change.
        // The same pair of calls follows every page-1 load.
        if (!mListView.isStackFromBottom()) {
            mListView.setStackFromBottom(true);
        }
        mListView.setStackFromBottom(false);

        // Offline, nothing more is requested, so only the database rows are shown.
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            mListView.setState(2);
            mListView.changeHeaderViewByState();
            //向服务端请求第一页
            canLoadingNewDatas = false;
            // currentPage is already 1, so the reply replaces the database rows; the topTime
            // argument is null for a first page.
            ClientTaskBase task = GetChannelNewsList.getInstence().doGetBelleColumn(m_listener, this.CURRENT_COLUMN, 1, this.CURRENT_COLUMN_ARTICLETYPE, 20 , null, null, "0");
            addAutoCancel(task);
        }
    }

    private void initViews(View view) {
        LoadingMask = (RelativeLayout) view.findViewById(R.id.LoadingMask);
        loadingFail = (RelativeLayout) view.findViewById(R.id.loadingFail);
        // A tap on the failure view retries the current page through loadingData.
        loadingFail.setOnClickListener(clickListener);
        
        mListView = (MultiColumnPullRefreshListView) view.findViewById(R.id.pinterest_list);
        mListView.setonRefreshListener(new MultiColumnPullRefreshListView.OnRefreshListener() {
            //下拉刷新：重新请求第一页
            @Override
            public void onRefresh() {
                Log.d(TAG, "onRefresh...");
                // Offline, a toast is shown and the header is closed at once, because no reply
                // will come.
                if (NetworkUtil.isNetworkAvailable(mContext)) {
                    // A pull while any request is still waiting sends nothing.
                    if (canLoadingNewDatas) {
                        canLoadingNewDatas = false;
                        // Resetting to 1 makes notifyDataChanged replace the list rather than
                        // append to it. Example: after two load-mores currentPage is 3; a refresh
                        // sets it to 1, and the new rows become the whole list.
                        currentPage = 1;
                        ClientTaskBase task = GetChannelNewsList.getInstence().doGetBelleColumn(m_listener, CURRENT_COLUMN, currentPage, CURRENT_COLUMN_ARTICLETYPE, 20 , null, null, "0");
                        addAutoCancel(task);
                    }
                } else {
                    ToastUtil.showShortToast(mContext, "网络不给力  请检查网络连接");
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (!mListView.isStackFromBottom()) {
                                mListView.setStackFromBottom(true);
                            }
                            mListView.setStackFromBottom(false);
                            mListView.onRefreshComplete();
                        }
                    });
                }
            }
            
            //加载更多：以最后一条的时间戳为起点取下一页，无网络时从数据库读取
            @Override
            public void onLoadMoreData() {
                Log.d(TAG, "onloadmoredata...; currentpage"+currentPage);
                if (NetworkUtil.isNetworkAvailable(mContext)) {
                    if (canLoadingNewDatas) {
                        canLoadingNewDatas = false;
                        if (datas != null && datas.size() > 0) {
                            // Pages past the first are anchored on the topTime of the last row
                            // shown. The page number is raised before the request and is
                            // rolled back if it fails.
                            ClientTaskBase task = GetChannelNewsList.getInstence().doGetBelleColumn(m_listener, CURRENT_COLUMN, ++currentPage, CURRENT_COLUMN_ARTICLETYPE, 20, datas.get(datas.size() - 1).topTime, null, "0");
                            addAutoCancel(task);
                        } else {
                            // With no rows shown yet there is no topTime to anchor on, so only the
                            // page number is sent.
                            ClientTaskBase task = GetChannelNewsList.getInstence().doGetBelleColumn(m_listener, CURRENT_COLUMN, ++currentPage, CURRENT_COLUMN_ARTICLETYPE, 20, null, null, "0");
                            addAutoCancel(task);
                        }
                    }
                } else {
                    // Offline, the next 20 rows come from the database instead, and the page
                    // number is rolled back when none are found.
                    List<ChannelListNewsEntity> tempData = ChannelListNewsDAO.getInstance().getChannelNewsListEntities(20, ++currentPage, CURRENT_COLUMN);
                    // Example: at currentPage 2 the read asks for page 3; if that page is empty,
                    // newChannelListData is left unset here and notifyDataChanged rolls
                    // currentPage back to 2.
                    if (tempData.size() < 1) {
                        ToastUtil.showShortToast(mContext,"网络不给力  请检查网络连接");
                    } else {
                        // These rows are handed to newChannelListData, so notifyDataChanged
                        // appends them as a load-more page.
                        newChannelListData = tempData;
                    }
                    // This runs in both cases, so the footer is always closed on the UI thread.
                    loadingDatasComplete();
                }
            }
        });
        mListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                // Click positions count header views, so they are shifted to adapter indices; a
                // tap on a header falls outside the range and is ignored.
                position = position - mListView.getHeaderViewsCount();
                if (position >= 0 && position < adapter.getCount()) {
                    ChannelListNewsEntity ne = (ChannelListNewsEntity) adapter.getItem(position);
                    // The cast requires the host activity to be a MainPageActivity.
                    MainPageActivity dpa = (MainPageActivity) getActivity();
                    dpa.openDisplayPic(getActivity(), ne, "美女");
                }
            }
        });
    }
    
    /**
     * The callback may arrive off the UI thread, so it only parses the rows; they are handed to
     * newChannelListData and merged into datas later on the UI thread.
     */
    private ClientGetChannelListListener m_listener = new ClientGetChannelListListener() {
        @Override
        public void onGetNewsListResponse(JsonObject jsonObj, NewsAppClient.Client_Error client_error) {
            List<ChannelListNewsEntity> rows = null;
            // A failed call or a null body leaves rows null, which notifyDataChanged treats as a
            // failed load.
            if (NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS == client_error && jsonObj != null) {
                rows = new ArrayList<ChannelListNewsEntity>();
                try {
                
                    long t = System.currentTimeMillis();
                    Log.d(TAG, "解析新闻列表数据开始");

                    // A missing "Rows" throws here and is caught below, leaving the parsed rows
                    // empty, which counts as a failed load.
                    JsonArray jsonArray = jsonObj.get("Rows").getAsJsonArray();
                    if (jsonArray != null && jsonArray.size() > 0) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JsonElement jsonObject = jsonArray.get(i);
                            
                            // The first element that does not parse ends the loop, so later rows
                            // in the same reply are neither shown nor stored.
                            ChannelListNewsEntity entity = JsonUtil.fromJsonElement(jsonObject, ChannelListNewsEntity.class);
                            if (entity != null) {
                                if (rows != null) {
                                    rows.add(entity);
                                }
                            } else {
                                break;
                            }
                            //写入数据库
                            ChannelListNewsDAO.getInstance().InsertNewsListEntity(entity);
                        }
                    }

                    // Elapsed parse time is logged in seconds.
                    Log.d(TAG, "解析新闻列表数据结束"+(double)(System.currentTimeMillis()-t)/1000);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else {
                System.out.println("返回错误码：" + client_error);
            }
            // The flag is released before the merge is queued, so a new request may start before
            // these rows reach the list.
            canLoadingNewDatas = true;
            postMerge(rows);
        }
    };

    private void postMerge(final List<ChannelListNewsEntity> rows) {
        // With the fragment detached the rows are dropped, although the flag has already been
        // released.
        if(getActivity()==null) return;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Assigning the rows inside the runnable keeps the write on the same thread that
                // reads and clears newChannelListData.
                newChannelListData = rows;
                notifyDataChanged();
            }
        });
    }

    private void loadingDatasComplete() {
        // Used by offline load-more, which has already set newChannelListData itself.
        if(getActivity()==null) return;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                notifyDataChanged();
            }
        });
    }
    
    protected void notifyDataChanged() {
        // Stays true when nothing new has arrived, which drives both the page rollback and the
        // footer's failure state.
        boolean loadFail = true;
        if (newChannelListData != null && newChannelListData.size() > 0) {
            if (currentPage == 1) {
                datas.clear();
                datas.addAll(0, newChannelListData);
            } else {
                datas.addAll(newChannelListData);
            }
            loadFail = false;
        }
        //保证只被使用一次;
        newChannelListData = null;
        adapter.setData(datas);
        adapter.notifyDataSetChanged();
        // A page-1 result closes the pull header, and any other page closes the load-more footer.
        if (currentPage == 1) {
            if (!mListView.isStackFromBottom()) {
                mListView.setStackFromBottom(true);
            }
            mListView.setStackFromBottom(false);
            mListView.onRefreshComplete();
        } else {
            if (loadFail) {
                // Example: a load-more raised currentPage from 2 to 3 and got no rows, so it drops
                // back to 2 and the next load-more asks for page 3 again.
                currentPage--;
            }
            mListView.onLoadMoreDataComplete(loadFail);
        }
        // The full-screen mask is hidden after every result, whether it succeeded or not.
        LoadingMask.setVisibility(View.GONE);
        // An empty list shows the tap-to-retry view.
        if (datas.size() < 1) {
            loadingFail.setVisibility(View.VISIBLE);
        } else {
            loadingFail.setVisibility(View.GONE);
        }
    }
    
    protected void loadingData() {
        if ( NetworkUtil.isNetworkAvailable( mContext ) ) {
            // This retry asks for currentPage as it stands and shows the mask until
            // notifyDataChanged hides it.
            LoadingMask.setVisibility(View.VISIBLE);
            loadingFail.setVisibility(View.GONE);
            ClientTaskBase task = GetChannelNewsList.getInstence().doGetBelleColumn(m_listener, CURRENT_COLUMN, currentPage, CURRENT_COLUMN_ARTICLETYPE, 20 , null, null, "0" );
            addAutoCancel( task );
        } else {
            // Offline, the failure view stays visible so the user can tap it again.
            loadingFail.setVisibility(View.VISIBLE);
            LoadingMask.setVisibility(View.GONE);
        }
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the failure view uses this listener; any other id does nothing.
            switch (v.getId()) {
                case R.id.loadingFail: {
                    loadingData();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };
}
