/*
 * Shows the user's drift bottles in a pull-to-refresh list. It first fills the list from the local
 * table in a background task, then pages through server results 20 rows at a time. A worker thread
 * writes each response into the local table and into the shared Rows buffer. A Handler message
 * then has notifyDataChange merge Rows into datas on the main thread, replacing them for page 1
 * and appending for later pages. The callbacks share currentPage and isLoading, and a failed or
 * empty later page rolls currentPage back by one.
 */
package com.cn21.android.news.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.BaseActivity;
import com.cn21.android.news.activity.MainPageActivity;
import com.cn21.android.news.activity.inter.OnLeftMenuClick;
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
import com.cn21.android.news.utils.UpdateUtil;
import com.cn21.android.news.view.XListView;
import com.cn21.android.news.view.adapter.MyBottleListAdapter;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CenterDriftBottleFragment extends DrawerChildViewFragment{
	/**
	 * Serves as the log tag and as the Volley request tag, which lets onDestroy cancel every
	 * request this fragment queued.
	 */
	private static final String TAG= CenterDriftBottleFragment.class.getSimpleName();
	private SlidingMenu mSlidingMenu;
	private RelativeLayout headerLeft = null;
	private RelativeLayout headerRight;
	private TextView headerTitle = null;
	private BaseActivity mContext;

	private XListView mListView;
	private MyBottleListAdapter adapter;
	private List<MyBottleEntity> datas;
	/**
	 * Set in onScroll to the index near the middle of the visible rows; for example, first visible
	 * 10 with 6 visible gives 13.
	 */
	private int current_position = 0;
	
	/**
	 * One-based page index shared by the local queries and the server requests; page 1 means
	 * replace the list, any higher page means append.
	 */
	private int currentPage = 1;
	private boolean initRefresh = false;
	private Preferences pref;

	private int columnPosition = -1;
	private long startColunmTime = 0;
	
	private OnLeftMenuClick clickCallback;
	
	/**
	 * Set before a network request and cleared in both Volley callbacks, so a pull refresh and a
	 * load-more cannot overlap.
	 */
	private boolean isLoading = false;
	private static final String KEY_FRAGMENT_FLAG = "bottle_refresh_time";
	/**
	 * 1,800,000 ms, compared with the time stored under KEY_FRAGMENT_FLAG, which notifyDataChange
	 * stamps after each first-page load.
	 */
	private static final long INTERVAL = 30 * 60 * 1000l;	//刷新间隔30分钟

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails fast at attach time, so the header's right button can call clickCallback
			// without a check.
			clickCallback = (OnLeftMenuClick) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()	+ " must implement OnLeftMenuClick");
		}
	}
	
	@Override
	protected ViewGroup createContainerView(LayoutInflater inflater) {
		ViewGroup mContainer = (ViewGroup) inflater.inflate(R.layout.main_layout_center_bottle, null) ;
		return mContainer;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host activity must be both a SlidingFragmentActivity and a BaseActivity; the
		// receiver registered here is unregistered in onDestroyView, so the two calls must stay
		// paired.
		mSlidingMenu = ((SlidingFragmentActivity)getActivity()).getSlidingMenu();
		mContext = (BaseActivity) getActivity();
		mContext.registerReceiver(receiver, new IntentFilter("BOTTLE_STATUS_CHANGED"));
		View contentView = inflater.inflate(R.layout.main_layout_center_bottle, null);
		
		initView(contentView, inflater);
		
		return contentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//用户访问开始时间记录，用来统计
		startColunmTime = System.currentTimeMillis();
		// Runs after onCreateView, because initDatas needs mListView to attach the adapter.
		initDatas();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		
		//夜间模式
		Preferences pref = new Preferences(getActivity());
		View view = getActivity().findViewById(R.id.bottle_main);
		Resources res = getActivity().getResources();
		
		if (pref.getBoolean(R.string.pref_key_nightMode, false)) {   //夜间模式
			mListView.setBackgroundColor(getResources().getColor(R.color.night_news_list_bg));
			LoadingMask.setBackgroundColor(getResources().getColor(R.color.night_news_list_bg));
			loadingFail.setBackgroundColor(getResources().getColor(R.color.night_news_list_bg));
			view.setBackgroundColor(res.getColor(R.color.night_news_list_bg));
		} else {
			mListView.setBackgroundColor(getResources().getColor(R.color.news_list_bg));
			LoadingMask.setBackgroundColor(getResources().getColor(R.color.news_list_bg));
			loadingFail.setBackgroundColor(getResources().getColor(R.color.news_list_bg));
			view.setBackgroundColor(res.getColor(R.color.news_list_bg));
		}
		
		//检测数据是否需要更新
        if (this.getUserVisibleHint()) {
       	 	doRefresh();
        }
	}

	private void doRefresh(){
		// Both conditions must hold: a live network and at least INTERVAL since the last
		// successful first-page load.
		if (NetworkUtil.isNetworkAvailable(mContext) && UpdateUtil.isNeedToUpdate(DataCache.getRefreshTime(KEY_FRAGMENT_FLAG), INTERVAL)) {
			if (!mListView.isRefreshing()) {
				mListView.setRefreshTime(FormatUtil.getRefreshShowTime(KEY_FRAGMENT_FLAG));
				// Skipped while a refresh is already running; the 50dp header offset is converted
				// to pixels for this screen.
				mListView.startRefresh(ClientUtil.dip2px(mContext, 50));
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		mContext.unregisterReceiver(receiver);
		//用户访问结束时间，用来统计栏目的在“停留时间”
		long endColunmTime = System.currentTimeMillis();
		// Integer division gives whole seconds; for example, 95,400 ms becomes 95.
		long stayTime = (endColunmTime - startColunmTime) / 1000;
		insertStayAction(stayTime);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Requests cancelled by tag do not deliver their callbacks into a destroyed fragment.
		VolleyTool.getInstance().cancelPendingRequests(TAG);
	}

	private void initDatas() {
		pref = new Preferences(mContext);
		// The adapter is built on this list; BottleListTask later replaces it with the local query
		// result.
		datas = new ArrayList<MyBottleEntity>() ;
		
		adapter = new MyBottleListAdapter(datas, mContext);
		mListView.setAdapter(adapter);
		
		AsyncTask<String, Void, List<MyBottleEntity>> mBottleListTask = new BottleListTask();
		mBottleListTask.execute();
	}

	private void initView(View containerView, LayoutInflater inflater) {
		ViewGroup headerContainer = (ViewGroup) containerView.findViewById(R.id.headerLayout);
		headerLeft = (RelativeLayout) headerContainer.findViewById(R.id.header_left);
		headerRight = (RelativeLayout) headerContainer.findViewById(R.id.header_right);
		headerTitle = (TextView) headerContainer.findViewById(R.id.header_title);
		headerTitle.setText("我的漂流瓶");
		headerLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mSlidingMenu.isMenuShowing()) {
					mSlidingMenu.showContent();
				} else {
					mSlidingMenu.showMenu();
				}
			}
		});
		headerRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickCallback.onOpenRightFragment();
			}
		});
		
		mListView = (XListView) containerView.findViewById(R.id.mainListView);
		mListView.setOnScrollListener(mOnScrollListener);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setXListViewListener(mIXListViewListener);
		mListView.setFooterDividersEnabled(false) ;
		mListView.setRefreshTimeVisibility(View.VISIBLE) ;
		mListView.setPullRefreshEnable(true) ;
		// Load-more starts enabled; notifyDataChange turns it on or off after each page.
		mListView.setPullLoadEnable(true);
		
		LoadingMask = (RelativeLayout) containerView.findViewById(R.id.LoadingMask);
		loadingFail = (RelativeLayout) containerView.findViewById(R.id.loadingFail);
		loadingFail.setOnClickListener(clickListener);
		initSlidingMenuMode();
	}
	
	/* **********************
	 * 	Scroll Listener
	 * 	Item Listener
	 * 	Loading data
	 *  Receiver
	 * ********************* */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			current_position = firstVisibleItem + visibleItemCount/2 ;
		}
	};
	
	/**
	 * click list
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Converts a list position to a data index past the header rows; with one header,
			// position 1 maps to item 0, and header or footer taps are ignored.
			int itemIndex = position - mListView.getHeaderViewsCount() ;
			if (itemIndex < 0 || itemIndex >= adapter.getCount()) {
				return;
			}
			
			MyBottleEntity clickRow = (MyBottleEntity) adapter.getItem(itemIndex);
			
			((MainPageActivity)getActivity()).openBottleInfo(clickRow);
			
			// Marked after opening, so the adapter can draw the row as visited on the next redraw.
			clickRow.isClicked = true;
			adapter.notifyDataSetChanged();
		}
	} ;
	
	protected XListView.IXListViewListener mIXListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			Log.d(TAG, "mIXListViewListener onRefresh");
			if(NetworkUtil.isNetworkAvailable(mContext)){
				
				if(!isLoading){
					isLoading = true;
					// A refresh always restarts at page 1, whatever page load-more had reached.
					currentPage = 1;
					requestData();
				}
			}else{
				toastNetworkError();
				// Offline, the list ends with stack-from-bottom off and the refresh header
				// stopped, the same steps notifyDataChange runs for page 1.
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
			if(NetworkUtil.isNetworkAvailable(mContext)){
				Log.d(TAG, "datas : " + datas.size());
				if (!isLoading) {
					isLoading = true;
					currentPage ++;
					requestData();
				}
			}else{
				// A request is still in flight, so this just closes the footer and leaves paging
				// to that request.
				if (isLoading) {
					mListView.stopLoadMore();
					return;
				}
				MyBottleListDao dao = MyBottleListDao.get();
				// Offline paging reads the next page of 20 from the local table; currentPage
				// is rolled back when it comes back empty.
				List<MyBottleEntity> result = dao.queryBottles(20, ++currentPage);
				if (result.size() < 1) {
					toastNetworkError();
				} else {
					datas.addAll(result);
				}
				// Rows is empty here, so the page-2+ branch appends nothing more, closes the
				// footer and disables load-more because Rows.size() is below 20.
				notifyDataChange();
				if (result.size() < 1) {
					currentPage--;
				}
			}
		}

		@Override
		public void onPullDown() {
			// Refreshes the "last updated" text each time the user starts pulling.
			mListView.setRefreshTime(FormatUtil.getRefreshShowTime(KEY_FRAGMENT_FLAG));
		}
	};
	
	/**
	 * Loading data
	 */
    private class BottleListTask extends AsyncTask<String, Void, List<MyBottleEntity>>{
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		showLoadingMask();
    	}

		@Override
		protected List<MyBottleEntity> doInBackground(String... params) {
			// Runs off the main thread and reads currentPage, which is 1 when launched from
			// initDatas.
			return MyBottleListDao.get().queryBottles(20, currentPage);
		}
		
		protected void onPostExecute(List<MyBottleEntity> result) {
			super.onPostExecute(result);
			// datas now points to the query result, and setData hands the adapter that same list.
			datas = result;
			if (datas != null && datas.size() > 0) {
				adapter.setData(datas) ; 
				adapter.notifyDataSetChanged() ;
				hideLoadingTip();
			} else {
				// With an empty local table and a live network, the mask stays until a server
				// response hides it.
				if (!NetworkUtil.isNetworkAvailable(mContext)) {
					showLoadingFail();
				}
			}
		}
    }
	
	/**
	 * 监听漂流瓶状态变化
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra yields -1 and is ignored; only the first matching bottle is updated.
			int bottleId = intent.getIntExtra("bottleId", -1);
			
			if (bottleId != -1) {
				for (MyBottleEntity myBottleEntity : datas) {
					if (myBottleEntity.bottleId == bottleId) {
						// Sets status to 4, then the loop stops at the first match.
						myBottleEntity.status = 4;
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * 记录“停留时间”
	 * @param stayTime  停留的秒数
	 */
	private void insertStayAction(long stayTime) {
		UserActionEntity actionEntity = new UserActionEntity();
		
		actionEntity.ACTION = UserActionEntity.Action_Info.STAY_TIME.name();
		// Records stay time under the list stay type, with the seconds passed as a string.
		actionEntity.ACTION_MSG = actionEntity.getStayTimeMsg(UserActionEntity.Stay_Tpye.LIST.name(), "我的漂流瓶", String.valueOf(stayTime));
		ActionDao.get(mContext).add(actionEntity);
	}
	
	@Override
	public void initSlidingMenuMode() {
		Log.d(TAG, "initSlidingMenuMode");
		mSlidingMenu.setSlidingLeftEnabled(true) ;
		mSlidingMenu.setSlidingRightEnabled(true) ;
		// Opens both side menus to swipes from anywhere on the content.
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}
	
	private void requestData(){
		// The full-screen mask shows only when loading page 1 into an empty list; otherwise the
		// list's own header or footer shows progress.
		if(currentPage == 1 && datas.size() <= 0){	
			showLoadingMask();
		}
		 
		// The page size of 20 matches the offline query size and the threshold in
		// notifyDataChange.
		String url = NetAccessor.getMyBottleListUrl(mContext, currentPage, 20);
		Log.d(TAG,"---> request URL > " + url);
		
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				isLoading = false;
				handleResponeResult(jsonObject) ;
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				isLoading = false;
				// A page-1 failure just stops the refresh and shows either the existing rows or
				// the failure view.
				if (currentPage == 1) {
					mListView.stopRefresh();
					if (datas.size() > 0) {
						hideLoadingTip();
					} else {
						showLoadingFail();
					}
				} else {
					// For later pages this runs with an empty Rows, closing the footer and
					// disabling load-more, and only then rolls currentPage back, so
					// notifyDataChange still sees the higher page.
					notifyDataChange();
					currentPage--;
				}
			}
		});
		VolleyTool.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
	}
	
	private void handleResponeResult(final JSONObject jsonObj) {
		// A response arriving after the fragment detached is dropped, leaving isLoading already
		// cleared.
		if (!isAdded()) {
			return ;
		}
		if (jsonObj == null) {
			return ;
		}
		// Database writes and JSON mapping run on a worker thread, which fills Rows before posting
		// to mHandler.
		new Thread(new Runnable() {
			public void run() {
				try {
					Log.d(TAG, "jsonObj : " + jsonObj.toString());
					// The cache is wiped only for the first page, so later pages are added to it.
					if (currentPage == 1) {
						MyBottleListDao.get().clean();
					}
			    	ResMyBottleEntity bottleListEntity = JsonMapperUtils.toObject(jsonObj.toString(), ResMyBottleEntity.class) ;
			    	
			    	for (MyBottleEntity row : bottleListEntity.Rows) {
			    		if (row != null) {
			    			MyBottleListDao.get().add(row);
			    			Rows.add(row);
			    		}
			    	}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent even when parsing throws, so the refresh or footer is always stopped and
				// whatever rows were added are shown.
				mHandler.sendEmptyMessage(0);
			};
		}).start();
	}
	
	/**
	 * Created on the main thread, so handleMessage and notifyDataChange touch the views on that
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				notifyDataChange();
			}
		};
	};

	/**
	 * Buffer for one page from the server, emptied at the end of every notifyDataChange.
	 */
	private List<MyBottleEntity> Rows = new ArrayList<MyBottleEntity>();
	protected void notifyDataChange() {
		if (currentPage == 1) {
			datas.clear();
			// Page 1 replaces the whole list and stamps the refresh time that doRefresh checks
			// against INTERVAL.
			datas.addAll(0, Rows);
			
			DataCache.putRefreshTime(KEY_FRAGMENT_FLAG, System.currentTimeMillis());
		} else {
			datas.addAll(Rows) ;
		}
		adapter.setData(datas) ; 
		adapter.notifyDataSetChanged() ;
		if (currentPage == 1) {
			if (!mListView.isStackFromBottom()) {
				mListView.setStackFromBottom(true);
			}
			mListView.setStackFromBottom(false);
			mListView.stopRefresh();
		} else {
			// Later pages only close the load-more footer; the refresh header is untouched.
			mListView.stopLoadMore();
		}
		LoadingMask.setVisibility(View.GONE);
		Log.d(TAG, "Rows.size :" + Rows.size()) ;
		// Paging stops when fewer than 7 rows are shown or the last page returned fewer than the
		// page size of 20, and resumes otherwise.
		if(datas.size() < 7 || Rows.size() < 20){
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}
		Rows.clear();
		Log.d(TAG," after clear > Rows.size :" + Rows.size()) ;
	}
	
	/* 重新加载 */
	protected void loadingData() {
		// Retries with the current currentPage; offline it shows the failure view again instead of
		// queuing a request.
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			showLoadingMask();
			requestData();
		} else {
			showLoadingFail();
		}
	}
	
	private void toastNetworkError(){
		Toast.makeText(mContext, "网络不给力  请检查网络连接", Toast.LENGTH_SHORT).show();
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Only the failure view uses this listener, so only that id is handled.
			switch(v.getId()){
				case R.id.loadingFail:
					loadingData() ;
					break;
			}
		}
	};
	
}
