/*
 * Shows one news column as a pull-to-refresh list, first filling it from the local database and
 * then from the server. Arguments or saved state choose the column, NewsListTask loads up to 20
 * cached rows, and becoming visible or resuming can start a network refresh through
 * mRefreshListener. Server rows are parsed in handleResponeResult, written to the database on a
 * worker thread, and merged into datas by notifyDataChange, which pairs entries two per HashMap
 * under "item1"/"item2" for the adapter. The listeners and callbacks share isLoading and
 * currentPage: pull-down resets the page to 1, pull-up advances it, and failures step it back.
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
import android.widget.TextView;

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
import com.cn21.android.news.view.adapter.RefreshMainNewsAdapter;
import com.cn21.android.news.view.pullToRefresh.PullToRefreshBase;
import com.cn21.android.news.view.pullToRefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻主列表 fragment
 * 
 */
public class NewsMainListFragment extends BaseFragment implements BaseFragment.FragmentSelectedListener {

	private static final String TAG = NewsMainListFragment.class.getSimpleName();
	/**
	 * Minimum age of the column's last refresh before doRefresh reloads it; 1,800,000 is thirty
	 * minutes when read as milliseconds, the unit of the refresh time notifyDataChange stores.
	 */
	private static final long INTERVAL = 1800000L;

	private BaseActivity mContext;
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	private FocusImageList mHeaderPicView;
	private TextView mFocusTitleItem;
	
	private RefreshMainNewsAdapter adapter;
	/**
	 * Row model for the adapter: each map holds one or two entities, so its size is about half the
	 * number of articles.
	 */
	private List<HashMap<String, ChannelListNewsEntity>> datas;
	/**
	 * Index of the row in the middle of the visible range, updated while scrolling and handed to
	 * the adapter when scrolling state changes.
	 */
	private int current_position = 0;
	/**
	 * Page of the server or database list last requested; 1 means the first page, which replaces
	 * the list instead of extending it.
	 */
	private int currentPage = 1;
	/**
	 * Set when a network page request starts and cleared by the response or error callback, so
	 * overlapping pulls do not send a second request.
	 */
	private boolean isLoading = false;
	private boolean initRefresh = false;
	private boolean loadedDatas;
	/**
	 * Column id used for the request URL, the database query, the refresh-time key and the Volley
	 * request tag.
	 */
	private String CURRENT_COLUMN = "";
	private String CURRENT_COLUMN_NAME = "首页";
	private String CURRENT_COLUMN_ARTICLETYPE = "11";
	private int columnPosition = -1;
	private Preferences pref;
	private DownLoadImageUtil mDownLoadImageUtil = null;
	/**
	 * Only saved and restored across instance state in this class.
	 */
	private int mListViewPendingPaddingTop = -1;
	private boolean isInit = false; //此fragment的视图是否已创建
	private boolean mIsStart = true; // 当前是否为下拉刷新

	/** 列表滑动监听 */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		// 当滚动状态改变时执行
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			adapter.setCenterVisible(current_position);
		}

		// 只要列表在滚动，就会一直触发此方法
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Middle visible row, e.g. firstVisibleItem 10 with 5 visible rows gives 12.
			current_position = (firstVisibleItem + (visibleItemCount / 2));
		}
	};

	/** 列表点击，打开新闻文章 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions include header views, so on the home column with the focus header,
			// position 1 maps to data row 0; clicks on the header give a negative index and are
			// ignored.
			int itemIndex = position - mListView.getHeaderViewsCount();
			if (itemIndex >= 0 && itemIndex < adapter.getCount()) {
				ChannelListNewsEntity entity = (ChannelListNewsEntity) adapter.getItem(itemIndex);
				// Marks the row as read before opening it; the following notify makes the adapter
				// redraw it.
				entity.isClicked = true;
				MainPageActivity.openNewsArticle(getActivity(), entity, itemIndex, "read_orginal", CURRENT_COLUMN);
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void setArguments(Bundle b) {
		// A null bundle keeps the field defaults ("首页", article type "11"); a bundle without a key
		// sets the field to null, or 0 for position.
		if (b != null) {
			CURRENT_COLUMN = b.getString("listId");
			CURRENT_COLUMN_ARTICLETYPE = b.getString("articleType");
			CURRENT_COLUMN_NAME = b.getString("title");
			columnPosition = b.getInt("position");
		}
		Log.d(TAG, "setArguments() > initRefresh:" + initRefresh + " CURRENT_COLUMN:" + CURRENT_COLUMN + " columnName:"
				+ CURRENT_COLUMN_NAME);
	}

	/**
	 * 可见时按需刷新数据
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
			// Visibility can be reported before the view exists; doRefresh checks isInit for that
			// case.
			if (isVisibleToUser) {
				Log.d(TAG, "setUserVisibleHint()  > " + CURRENT_COLUMN_NAME + " , isVisibleToUser : " + isVisibleToUser);
				doRefresh();
			}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()  > " + CURRENT_COLUMN_NAME);
		// Values restored here override those set by setArguments for the same instance.
		if (savedInstanceState != null) {
			mListViewPendingPaddingTop = savedInstanceState.getInt("mListViewPendingPaddingTop");
			CURRENT_COLUMN_ARTICLETYPE = savedInstanceState.getString("CURRENT_COLUMN_ARTICLETYPE");
			CURRENT_COLUMN_NAME = savedInstanceState.getString("CURRENT_COLUMN_NAME");
			columnPosition = savedInstanceState.getInt("position");
			CURRENT_COLUMN = savedInstanceState.getString("CURRENT_COLUMN");
		}
		pref = new Preferences(AppApplication.getAppContext());
		setFragmentSelectedListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outstate) {
		super.onSaveInstanceState(outstate);
		Log.d(TAG, "onSaveInstanceState;" + CURRENT_COLUMN_NAME);
		outstate.putInt("mListViewPendingPaddingTop", mListViewPendingPaddingTop);
		outstate.putString("CURRENT_COLUMN", CURRENT_COLUMN);
		outstate.putString("CURRENT_COLUMN_ARTICLETYPE", CURRENT_COLUMN_ARTICLETYPE);
		outstate.putString("CURRENT_COLUMN_NAME", CURRENT_COLUMN_NAME);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(TAG, "onCreateView()  CURRENT_COLUMN_NAME : " + CURRENT_COLUMN_NAME);
		View contentView = inflater.inflate(R.layout.news_list_main_fragment, null);
		mContext = (BaseActivity) getActivity();
		// The receiver is unregistered in onDestroyView, so each created view registers it exactly
		// once; the host must be a BaseActivity for the cast above.
		mContext.registerReceiver(modeReceiver, new IntentFilter("DAY_NIGHT_MODE_CHANGE"));
		
		initViews(contentView);
		
		// Must run after initViews, which sets mListView, and before initDatas sets the adapter,
		// since older ListView versions accept headers only before an adapter is attached.
		initHeaderViews();
		
		isInit = true;
		return contentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated() > CURRENT_COLUMN_NAME : " + CURRENT_COLUMN_NAME);
		initDatas();
	}

	@Override
	public void OnFragmentSelected() {
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume() > CURRENT_COLUMN_NAME : " + CURRENT_COLUMN_NAME);
		// The adapter is created in onActivityCreated, which runs before onResume, so it exists
		// here.
		adapter.notifyDataSetChanged();// UI恢复时刷新List
		changeColor(UIModeManager.getCurrtMode());
		if (getUserVisibleHint()) {
			doRefresh();
		}
	}

	/**
	 * Reloads only when the view exists, the network is up and the column's stored refresh time is
	 * older than INTERVAL; otherwise just the "last updated" label is refreshed.
	 */
	private void doRefresh() {
		if (isInit) {
			setLastUpdateTime();
			Log.i(TAG, "doRefresh() -----> ");
			// 根据当前栏目的上次刷新时间判断是否需要刷新
			if (NetworkUtil.isNetworkAvailable(mContext)) {
				if (UpdateUtil.isNeedToUpdate(DataCache.getRefreshTime(CURRENT_COLUMN), INTERVAL)) {
					Log.i(TAG, "doRefresh() -----> ToUpdate");
					// Asks the pull list view to start a pull-down refresh, which leads to the
					// work in mRefreshListener rather than a direct request.
					mPullListView.doPullRefreshing(true, 0);
				}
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
		// Cleared first so a later visibility change does not call doRefresh on the destroyed
		// views.
		isInit = false;
		adapter.clear();
		mContext.unregisterReceiver(modeReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy;" + CURRENT_COLUMN_NAME);
        // Requests were queued under the column id in requestData, so this drops any still pending
        // for this fragment.
        VolleyTool.getInstance().cancelPendingRequests(CURRENT_COLUMN);
	}

	private void initViews(View contentView) {
		mPullListView = (PullToRefreshListView) contentView.findViewById(R.id.mainListView);
		mPullListView.setPullLoadEnabled(false);
		// Pull-up loading is turned off in favour of scroll loading, so reaching the end of the
		// list is what triggers onPullUpToRefresh.
		mPullListView.setScrollLoadEnabled(true);
		mListView = mPullListView.getRefreshableView();
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setCacheColorHint(Color.parseColor("#00000000"));
		mPullListView.setOnRefreshListener(mRefreshListener);
		LoadingMask = (RelativeLayout) contentView.findViewById(R.id.LoadingMask);
		loadingFail = (RelativeLayout) contentView.findViewById(R.id.loadingFail);
		// The failure panel doubles as a retry button handled by clickListener.
		loadingFail.setOnClickListener(clickListener);
	}
	
	private void setLastUpdateTime() {
		String text = FormatUtil.getRefreshShowTime(CURRENT_COLUMN);
		mPullListView.setLastUpdatedLabel(text);
	}
	
	private void initHeaderViews() {
		// Only the home column gets the focus picture header; for other columns mHeaderPicView and
		// mFocusTitleItem stay null, which the later null checks rely on.
		if ("首页".equals(CURRENT_COLUMN_NAME)) {
			mHeaderPicView = (FocusImageList) getActivity().getLayoutInflater().inflate(R.layout.news_list_header_picview,
					null);
			mHeaderPicView.initHeaderViewPager("1772");
			mFocusTitleItem = (TextView)mHeaderPicView.findViewById(R.id.focus_item_title);
			mListView.addHeaderView(mHeaderPicView);
			mHeaderPicView.setNoDataListener(new FocusImageList.NoDataListener() {
				@Override
				public void noData() {
					// With no focus pictures the header is hidden but stays attached, so header
					// counts in the click listener are unchanged.
					mHeaderPicView.setVisibility(View.GONE);
				}
			});
		}
	}
	
	private void initDatas() {
    	// The adapter is given this same list, and notifyDataChange mutates it in place before
    	// each redraw.
    	datas = new ArrayList<HashMap<String, ChannelListNewsEntity>>();
    	adapter = new RefreshMainNewsAdapter(datas, mContext, mPullListView);
		mListView.setAdapter(adapter);

		NewsListTask mNewsListTask = new NewsListTask();
		mNewsListTask.execute();
	}
    
	/**
     * 从数据库获取新闻列表
     * 
     */
	private class NewsListTask extends AsyncTask<String, Void, List<ChannelListNewsEntity>> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingMask();
		}
		
		@Override
		protected List<ChannelListNewsEntity> doInBackground(String... params) {
			// Reads page 1, up to 20 rows, of the current column off the main thread.
			return ChannelListNewsDAO.getInstance().getChannelNewsListEntities(20, 1, CURRENT_COLUMN);
		}

		@Override
		protected void onPostExecute(List<ChannelListNewsEntity> list) {
			super.onPostExecute(list);
			// Database rows are used only if nothing has arrived yet, so a network result that
			// finished first is not overwritten.
			if (datas == null || datas.isEmpty()) {
				datas = getDataList(list);
			}
			if (datas != null && datas.size() > 0) {
				adapter.setData(datas);
				adapter.notifyDataSetChanged();
				hideLoadingTip();
			} else {
				if (!NetworkUtil.isNetworkAvailable(mContext)) {
					showLoadingFail();
				} else {
					// With network available the loading mask stays up until a network refresh
					// reaches notifyDataChange.
					Log.d(TAG, "async  server data");
					
				}
			}
		}
	}

	/**
	 * 把list集合按两条一组转换为HashMap列表
	 */
	private List<HashMap<String, ChannelListNewsEntity>> getDataList(List<ChannelListNewsEntity> list) {
		// Null input returns null and an empty list gives an empty result.
		if (list == null)
			return null;
		List<HashMap<String, ChannelListNewsEntity>> data = new ArrayList<HashMap<String, ChannelListNewsEntity>>();
		// Pairs consecutive entities; e.g. 5 entities give 3 maps, the last holding only "item1".
		for (int i = 0; i < list.size(); i += 2) {
			HashMap<String, ChannelListNewsEntity> map = new HashMap<String, ChannelListNewsEntity>();
			map.put("item1", list.get(i));
			if (i + 1 < list.size()) {
				map.put("item2", list.get(i + 1));
			}

			data.add(map);
		}
		return data;
	}

	/**
	 * 加载列表数据
	 * 
	 */
	private void requestData(String  topTime) {
		// The full-screen mask is shown only for a first-page request with an empty list, so pulls
		// on a filled list keep their own indicator.
		if(currentPage == 1 && datas.size() <= 0){
			showLoadingMask();// 首次进入界面且无数据时显示加载遮罩
		}
		String url = NetAccessor.getNewsListUrl(mContext, CURRENT_COLUMN, currentPage, CURRENT_COLUMN_ARTICLETYPE, topTime, 0);
		Log.d(TAG, "---> request URL > " + url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                handleResponeResult(jsonObject);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Stepping the page back lets the next pull-up ask for the same page again;
                // notifyDataChange then closes the refresh indicators.
                isLoading = false;
                if (currentPage > 1) {
                    currentPage--;
                }
                notifyDataChange();
            }
        });
        // Tagged with the column id so onDestroy can cancel it.
        VolleyTool.getInstance().addToRequestQueue(jsonObjectRequest, CURRENT_COLUMN);
	}
	
	private List<ChannelListNewsEntity> newChannelListData = null;// 存储服务器获取的数据
	private void handleResponeResult(JSONObject jsonObj){
		// Responses arriving after the fragment is detached are dropped before any view or
		// resource access.
		if (!isAdded()) {
			return;
		}
		
		try {
			long parseStartTime = System.currentTimeMillis();
			JSONArray jsonArray = jsonObj.optJSONArray("Rows");
            // When Rows is empty nothing is assigned, so notifyDataChange sees null and leaves the
            // list and the has-more flag as they were.
            if(jsonArray.length() > 0) {
            	ResChannelListNewsEntity mResChannelListNewsEntity = JsonMapperUtils.toObject(jsonObj.toString(), ResChannelListNewsEntity.class);
				// Held in a field until notifyDataChange merges it and resets it to null.
				newChannelListData = mResChannelListNewsEntity.Rows;
				if(currentPage == 1) {
					offlineDownloadColumn(newChannelListData);
				}
				
				if(mResChannelListNewsEntity.Rows != null && mResChannelListNewsEntity.Rows.size() > 0) {
					// Database inserts run on a separate thread so the callback does not block the
					// main thread; the list is the same one notifyDataChange later merges.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							int i = 0;
							for(ChannelListNewsEntity entity : mResChannelListNewsEntity.Rows) {
								boolean isSucess = ChannelListNewsDAO.getInstance().InsertNewsListEntity(entity);
								i++;
								Log.i(TAG, "articleId : "+entity.articleId + " , regionId : "+entity.regionId + " , isSucess : "+isSucess + " , index : "+i);
							}
						}
					}).start();
				}
            } 
         Log.d(TAG, "解析新闻列表数据结束"+(System.currentTimeMillis() - parseStartTime)/1000.0 );
		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure rolls the page back like a network error, then still falls through
			// to notifyDataChange to close the indicators.
			if (currentPage > 1) {
				currentPage--;
			}
			toastNetworkError();
		}
		
		isLoading = false;
		notifyDataChange();
	}
	
	protected void notifyDataChange() {
		Log.d(TAG, "notifyDataChange current thread--" + Thread.currentThread().getName());
		// Page 1 replaces the whole list and records the refresh time used by doRefresh; later
		// pages append in arrival order.
		if(newChannelListData != null && newChannelListData.size() > 0) {
			if(currentPage == 1) {
				datas.clear();
				datas.addAll(0, getDataList(newChannelListData));
				DataCache.putRefreshTime(CURRENT_COLUMN, System.currentTimeMillis());// 刷新并存储刷新时间  
			} else {
				datas.addAll(getDataList(newChannelListData));
			}
		} 
		
		// A page shorter than 20 rows ends paging, e.g. 13 rows turns scroll loading off; null, as
		// after an error, leaves the flag unchanged.
		if(newChannelListData != null && newChannelListData.size() < 20){ //当服务器返回的条数 < 20时  则表示没有我们需要显示的文章了
			mPullListView.setHasMoreData(false);
		} else if (newChannelListData != null) {
			mPullListView.setHasMoreData(true);
		}
		
		// The Handler binds to the calling thread's looper; the label is refreshed half a second
		// later.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setLastUpdateTime();
			}
		}, 500);
		
		// Cleared so a later error callback cannot append the same rows again.
		newChannelListData = null;
		adapter.setData(datas);
		adapter.notifyDataSetChanged();
		// Both completions are called because the caller may be either a pull-down or a pull-up.
		mPullListView.onPullDownRefreshComplete();
		mPullListView.onPullUpRefreshComplete();
		if(datas.size() < 1){	// 数据为空时  显示点击加载提示
			showLoadingFail();
		} else {
			// 只要是填充了数据  就隐藏所有加载过程遮罩
			hideLoadingTip();
		}
	}

	/**
	 * 加载失败时，点击重新加载数据
	 * 
	 */
	protected void loadingData() {
		// Retries with no top time and whatever page currentPage holds.
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			showLoadingMask();
			requestData(null);
		} else {
			showLoadingFail();
			toastNetworkError();
		}
	}

	/**
	 * 滑动刷新监听
	 * 
	 */
    private PullToRefreshBase.OnRefreshListener<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            mIsStart = true; 
            
            if(mHeaderPicView != null) {
            	mHeaderPicView.setRefreshData("1772", 0);
            }
            if (NetworkUtil.isNetworkAvailable(mContext)) {
            	// While a request is in flight a second pull-down does nothing here; the pending
            	// request's notifyDataChange closes the indicator.
            	if (!isLoading) {
                    isLoading = true;
                    // Resetting the page makes notifyDataChange replace the list instead of
                    // appending.
                    currentPage = 1;// 头条刷新要从第一页开始  
                    requestData(null);
                }
			} else {
				toastNetworkError();
				// Without network no request is made, so the indicator is closed here directly.
				mPullListView.onPullDownRefreshComplete();
				setLastUpdateTime();
			}
            Log.d(TAG, "pull down");
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        	mIsStart = false; 
        	
        	if (NetworkUtil.isNetworkAvailable(mContext)) {
        		if (!isLoading) { 
        			isLoading = true;
        			String topTime = null;
        			if(datas != null && datas.size() > 0) {
        				 // Paging continues after the oldest shown entry: with 41 entities the
        				 // last map holds only "item1", so its topTime is used.
        				 HashMap<String, ChannelListNewsEntity> item = datas.get(datas.size()-1);// 上拉是按时间往下拉取服务器数据  所以取最后一条
        		           ChannelListNewsEntity entity = null;
        		           entity = item.containsKey("item2") ? item.get("item2") : item.get("item1");
        				topTime = entity.topTime;
        			}
        			// Advanced before the request; the error and parse-failure paths step it back.
        			currentPage++;
        			requestData(topTime);
        		}
			} else {
				// 没网时从数据库读取下一页
				List<ChannelListNewsEntity> list = null;
				// Offline paging reads the next page from the database. currentPage is rolled back
				// when that page turns out empty.
				if(!CURRENT_COLUMN_NAME.equals("本地")) {// 栏目的条件
					// Offline pages come from the database in pages of 20, the same size as
					// network pages; the "本地" column uses its own query.
					list = ChannelListNewsDAO.getInstance().getChannelNewsListEntities(20, ++currentPage, CURRENT_COLUMN);
				} else {  // 本地的条件
					list = ChannelListNewsDAO.getInstance().getLocNewsListEntities(20, ++currentPage);
				}
				
				if(list.size() < 1) {
					--currentPage;
					// 数据库也没有数据时提示无网络
	        		toastNetworkError();
				} else {
					 datas.addAll(getDataList(list));
				}
				 // Appended rows are passed on through datas, not newChannelListData, so this call
				 // only redraws and closes the indicators unless a server result is still pending.
				 notifyDataChange();
				Log.d(TAG, "pull up");
			}
        }
    };
    
    /**
     * Called with each first-page server result; here it only logs.
     */
    public void offlineDownloadColumn(List<ChannelListNewsEntity> list) {
		Log.d(TAG, "startOfflineCacheService");
	}
    
    private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the loading-failure panel is registered with this listener.
			switch (v.getId()) {
			case R.id.loadingFail:
				loadingData();
				break;
			default:
				break;
			}
		}
	};
	
	private void toastNetworkError(){
		ToastUtil.showShortToast(mContext, "网络不给力  请检查网络连接");
	}
	
	//夜间模式广播
    private BroadcastReceiver modeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-reads the current mode rather than trusting the intent, so any broadcast on this
			// action re-themes the views.
			changeColor(UIModeManager.getCurrtMode());
		}
	};

	@Override
	public void changeColor(int mode) {
		super.changeColor(mode);
		if(mHeaderPicView != null) {
			mHeaderPicView.changeColor();
		}
		// Mode 2 selects the night_* colour resources; every other mode uses the normal list
		// background.
		if(mode == 2) {
			mPullListView.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
			LoadingMask.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
			loadingFail.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
			if(mFocusTitleItem != null) {
				mFocusTitleItem.setTextColor(Color.parseColor("#bacee5"));
			}
		} else {
			mPullListView.setBackgroundColor(getResources().getColor(R.color.news_list_item_bg));
			LoadingMask.setBackgroundColor(getResources().getColor(R.color.news_list_item_bg));
			loadingFail.setBackgroundColor(getResources().getColor(R.color.news_list_item_bg));
			if(mFocusTitleItem != null) {
				mFocusTitleItem.setTextColor(Color.parseColor("#FFFFFF"));
			}
		}
		
		// The receiver is registered in onCreateView before onActivityCreated creates the adapter,
		// so a broadcast in that window finds it null.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
}
