/*
 * Shows the exposure column's news in a pull-to-refresh XListView, filling it first from the local
 * database and then from a paged network feed. ExposureListTask loads up to 20 cached rows when
 * the data is set up. A refresh requests page 1 through Volley, and a pull-up requests the next
 * page keyed by the last row's topTime. handleResponeResult parses each response into
 * newChannelListData and saves the rows on a background thread, then notifyDataChange merges them
 * into datas and closes the refresh or load-more state. The isLoading flag and currentPage are
 * shared by these paths, so a new request starts only when none is running, and a failed page is
 * rolled back.
 */
package com.cn21.android.news.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.utils.UpdateUtil;
import com.cn21.android.news.view.XListView;
import com.cn21.android.news.view.adapter.RefreshNewsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExposureListFragment extends BaseFragment{
	private static final String TAG = ExposureListFragment.class.getSimpleName() ; 
	
	/**
	 * 30*60*1000 = 1,800,000 ms; doRefresh starts an automatic refresh only when UpdateUtil judges
	 * the stored refresh time older than this.
	 */
	private static final long INTERVAL = 30*60*1000 ; //半小时更新一次
	/**
	 * Key under which DataCache stores the time of the last page-1 refresh; the list's
	 * refresh-time label is formatted from it.
	 */
	public static final String KEY_FRAGMENT_FLAG="Exposure_List";
	
	/**
	 * Set in onCreateView; used for network checks, toasts, the receiver registration and the
	 * adapter.
	 */
	private BaseActivity mContext;
	

	private XListView mListView; //上拉加载更多，下拉刷新

	private RefreshNewsAdapter adapter;

	/**
	 * Index of the row near the middle of the visible range; updated on every scroll and passed to
	 * the adapter when the scroll state changes.
	 */
	private int current_position = 0 ; 
	
	/**
	 * 1 means the next result replaces the list and higher values append to it; it is raised
	 * before a load-more request and lowered again if that request fails.
	 */
	private int currentPage = 1;//当前页


	private RelativeLayout complaints_footer_lly;

	private Button sendComplaint;
	
	/**
	 * The column id is also the Volley request tag, so onDestroy can cancel all of this fragment's
	 * pending requests by it.
	 */
	private String CURRENT_COLUMN = "100178c" ; //栏目id
	private String CURRENT_COLUMN_NAME = "曝光" ; //栏目名称
	private String CURRENT_COLUMN_ARTICLETYPE = "11" ; //栏目类别

	/**
	 * A page-1 response marks the fragment as selected only when this is 0.
	 */
	private int columnPosition = -1;


	private DownLoadImageUtil mDownLoadImageUtil = null; //图片下载服务类

	/**
	 * -1 means no padding was saved, and the list keeps its layout padding.
	 */
	private int mListViewPendingPaddingTop = -1; 

	private List<ChannelListNewsEntity> datas;

	/**
	 * True only between onCreateView and onDestroyView, so doRefresh never touches mListView when
	 * no view exists.
	 */
	private boolean isInit = false ; 

	private boolean loadedDatas ;//曝光列表数据是否加载完成
	private boolean selected ;//是否为当前显示页
	
	
	/*
	 * 有新刷新，分页加载时isLoading为true，否则为false
	 * 判断请求加载数据是否完成
	 * true表示正在加载数据
	 */
	private boolean isLoading = false;

	/**
	 * Arguments passed in are ignored; the column id, name and type come from the fixed fields
	 * above.
	 */
	@Override
	public void setArguments(Bundle args) {
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			Log.d(TAG, "setUserVisibleHint()  > "+CURRENT_COLUMN_NAME +" , isVisibleToUser : "+isVisibleToUser) ; 
			// This hint can arrive before the view exists, which is why doRefresh checks isInit
			// first.
			doRefresh() ; 
		}
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate;"+CURRENT_COLUMN_NAME);
		// Only a recreated fragment has saved padding; a new one keeps -1.
		if(savedInstanceState != null)
			mListViewPendingPaddingTop = savedInstanceState.getInt("mListViewPendingPaddingTop");
	}

	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSaveInstanceState;"+CURRENT_COLUMN_NAME);
		outState.putInt("mListViewPendingPaddingTop", mListViewPendingPaddingTop);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(TAG, "onCreateView;"+CURRENT_COLUMN_NAME);
		View contentView = inflater.inflate(R.layout.exposure_frag_layout, null);
		// mContext must be set before registerReceiver and initViews use it; the receiver is
		// removed in onDestroy.
		mContext = (BaseActivity)getActivity();
		
		mContext.registerReceiver(modeReceiver, new IntentFilter("DAY_NIGHT_MODE_CHANGE"));

		initViews(contentView);
		isInit = true ; 
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated;"+CURRENT_COLUMN_NAME);
		// The adapter binds to mListView, so data setup has to wait until onCreateView has built
		// the views.
		initDatas();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume;"+CURRENT_COLUMN_NAME);
		// Applies the current mode's colors and redraws the rows on every resume, then refreshes
		// only if this fragment is the one the user sees.
		changeColor(UIModeManager.getCurrtMode());
		adapter.notifyDataSetChanged();
		
		if(getUserVisibleHint()){
			Log.d(TAG, "onResume() > CURRENT_COLUMN_NAME : "+CURRENT_COLUMN_NAME +" , getUserVisibleHint()") ; 

			doRefresh() ; 
		}
	}

	/**
	 * Starts a refresh in code only when the view exists, the network is up, the last refresh is
	 * older than INTERVAL and no refresh is already running; the label is set first so the header
	 * shows the last refresh time.
	 */
	private void doRefresh() {
		if(isInit && NetworkUtil.isNetworkAvailable(mContext)){
			long lastTime = DataCache.getRefreshTime(KEY_FRAGMENT_FLAG) ; 
			if(UpdateUtil.isNeedToUpdate(lastTime, INTERVAL)) {
				if(!mListView.isRefreshing()){
					mListView.setRefreshTime(FormatUtil.getRefreshShowTime(KEY_FRAGMENT_FLAG));
					mListView.startRefresh(ClientUtil.dip2px(mContext, 50));
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause;"+CURRENT_COLUMN_NAME);
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
		Log.d(TAG, "onDestroyView;"+CURRENT_COLUMN_NAME);
		// Cleared so later visibility or resume callbacks don't start a refresh on a destroyed
		// view.
		isInit = false ; 
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy;"+CURRENT_COLUMN_NAME);
		// Cancels every queued request tagged with the column id, so no response arrives after the
		// fragment is gone.
		VolleyTool.getInstance().cancelPendingRequests(CURRENT_COLUMN);	
		mContext.unregisterReceiver(modeReceiver);
	}

	/**
	 * 初始化视图
	 * */
	private void initViews(View contentView) {
		mListView 			= (XListView)contentView.findViewById(R.id.mainListView) ;
		mListView 			.setOnScrollListener(mOnScrollListener) ;
		mListView 			.setOnItemClickListener(mOnItemClickListener);
		// Restores the top padding saved in onSaveInstanceState, if there was one.
		if(mListViewPendingPaddingTop != -1)
			mListView.setPaddingTop(mListViewPendingPaddingTop);
		mListView 			.setXListViewListener(mIXListViewListener);
		mListView 			.setFooterDividersEnabled(false);
		mListView 			.setRefreshTimeVisibility(View.VISIBLE) ;

		mListView 			.setPullRefreshEnable(true);
		mListView 			.setPullLoadEnable(true);

		LoadingMask 		= (RelativeLayout)contentView.findViewById(R.id.LoadingMask);  
		loadingFail 			= (RelativeLayout)contentView.findViewById(R.id.loadingFail); 
		// Both the failure view and the complaint button go through clickListener: one retries the
		// load, the other opens the complaint screen.
		loadingFail.setOnClickListener(clickListener);
		sendComplaint  		= (Button)contentView.findViewById(R.id.send_complanint);
		sendComplaint		.setOnClickListener(clickListener);
		complaints_footer_lly= (RelativeLayout)contentView.findViewById(R.id.complaints_footer_lly);

	}


	/**
	 * 初始化数据源
	 * */
	private void initDatas() {

		// The list is bound to an empty adapter before the cache task runs; ExposureListTask then
		// replaces datas with the cached list.
		datas = new ArrayList<ChannelListNewsEntity>();
		adapter             = new RefreshNewsAdapter(datas, mContext, mListView);
		mListView 			.setAdapter(adapter);
		AsyncTask<String, Void, List<ChannelListNewsEntity>> mComplaintListTask = new ExposureListTask();
		mComplaintListTask.execute();

	}

	/**
	 * 通过Volley请求网络数据
	 * */
	private void requestData(final String itTopTime){
		// The full-screen mask shows only for page 1 when no rows are displayed; a refresh over
		// existing rows relies on the list header instead.
		if(currentPage == 1 && datas.size() <= 0){
			showLoadingMask();
		}
		// itTopTime is null for a refresh and the last row's topTime for a load-more.
		String url = NetAccessor.getNewsListUrl(mContext, CURRENT_COLUMN, currentPage, CURRENT_COLUMN_ARTICLETYPE, itTopTime);
		Log.d(TAG, "---> request URL > "+url);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject jsonObject) {
				handleResponeResult(jsonObject);
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError volleyError) {
				// newChannelListData is null here, so notifyDataChange only closes the spinner; a
				// failed load-more moves the page back, e.g. from 3 to 2, so the next pull-up asks
				// for the same page.
				isLoading = false;
				notifyDataChange();
				if(currentPage > 1){
					currentPage = currentPage - 1;
				}
			}
		});
		// Tagged with the column id so onDestroy can cancel it.
		VolleyTool.getInstance().addToRequestQueue(jsonObjectRequest, CURRENT_COLUMN); 
	}


	/**
	 * 处理接口返回内容
	 * */
	private List<ChannelListNewsEntity> newChannelListData = null; 

	private void handleResponeResult(JSONObject jsonObj){
		// Drops responses that arrive after the fragment is detached, since notifyDataChange needs
		// the view and the adapter.
		if(!isAdded())	return;
		boolean failed = false;
		try {

			long parseStartTime = System.currentTimeMillis();
			// offlineDownloadColumn runs before notifyDataChange, so it receives the rows that
			// were shown before this refresh.
			if(currentPage == 1){
				loadedDatas = true;

				if(columnPosition == 0){
					selected = true;
				}
				offlineDownloadColumn();
			}
			Log.d(TAG, "曝光列表接口返回json: jsonObj : "+jsonObj.toString()) ; 
			// optJSONArray returns null when Rows is missing; rows.length() then throws, and the
			// catch counts this as a failure and shows the network toast.
			JSONArray rows = jsonObj.optJSONArray("Rows");
			if (rows.length() > 0) {
				// An empty Rows array leaves newChannelListData null, so notifyDataChange keeps
				// the current rows.
				final ResChannelListNewsEntity mResChannelListNewsEntity = JsonMapperUtils.toObject(jsonObj.toString(),
						ResChannelListNewsEntity.class);
				newChannelListData = mResChannelListNewsEntity.Rows;
				if(mResChannelListNewsEntity.Rows != null && mResChannelListNewsEntity.Rows.size() > 0){
					// Rows are written to the database on a separate thread so the response
					// callback is not blocked; the same list is also handed to notifyDataChange.
					new Thread(new Runnable() {
						public void run() {
							for(ChannelListNewsEntity entity : mResChannelListNewsEntity.Rows){
								ChannelListNewsDAO.getInstance().InsertNewsListEntity(entity);
							}
						}
					}).start();
				}
			}
			Log.d(TAG, "解析曝光列表数据结束" +
					(System.currentTimeMillis() -parseStartTime)/1000.0);
		}  catch (Exception e) {
			e.printStackTrace();
			toastNetworkError();
			failed = true;
		}
		// Runs after both success and failure, so isLoading is always released and the spinner
		// always stops.
		isLoading = false;
		notifyDataChange();
		if(failed && currentPage > 1){
			currentPage = currentPage - 1;
		}
	}


	/*
	 * 刷新数据时需使用当前页码
	 * 加载更多数据时，使用currentPage+1，确定添加的数据是下一页
	 */
	protected void notifyDataChange(){
		Log.d(TAG, "notifyDataChange current thread--"+Thread.currentThread().getName());
		// Page 1 replaces all rows and records the refresh time; later pages append, e.g. 20 rows
		// shown plus a page of 20 gives 40.
		if(newChannelListData != null && newChannelListData.size() > 0){
			if(currentPage == 1){
				datas.clear();
				datas.addAll(0, newChannelListData); 
				DataCache.putRefreshTime(KEY_FRAGMENT_FLAG, System.currentTimeMillis());
			}else{
				datas.addAll(newChannelListData);
			}
		}
		// Cleared so a later error or empty response can't add the same rows again.
		newChannelListData = null; 
		adapter.setData(datas);
		adapter.notifyDataSetChanged();

		if (currentPage == 1) {
			// Setting stack-from-bottom to true and back to false makes the list lay itself out
			// again before the refresh header is closed.
			if (!mListView.isStackFromBottom()) {
				mListView.setStackFromBottom(true);
			}
			mListView.setStackFromBottom(false);
			mListView.stopRefresh();
		} else {
			mListView.stopLoadMore();
		}

		// An empty list after any request shows the retry view; otherwise the loading views are
		// hidden.
		if(datas.isEmpty()){
			showLoadingFail() ; 
		}else{
			hideLoadingTip();
		}
	}

	/*
	 * 加载失败，重试
	 */
	protected void loadingData(){
		// Retries from the failure view with the current currentPage and no topTime; without a
		// network the failure view stays.
		if(NetworkUtil.isNetworkAvailable(mContext)){
			showLoadingMask();
			requestData(null);
		}else{
			showLoadingFail();
		}
	}


	/**
	 * 监控该Fragment显示的栏目，下载该栏目的离线  此方法为手动调用
	 */
	public void offlineDownloadColumn(){
		Log.d(TAG, "offlineDownloadColumn:" + CURRENT_COLUMN_NAME + ", loadeddatas:"+ loadedDatas+"this fragment"+this.toString());
		/*判断是否为当前显示页*/
		if(selected && loadedDatas){
			Log.d(TAG, "offlineDownloadColumn");
			AppApplication.app.setInternalActivityParam(CURRENT_COLUMN_NAME, datas);
			ClientUtil.startOfflineCacheService(CURRENT_COLUMN_NAME);
		}

	}
	/**
	 * Reads up to 20 cached rows of page 1 for this column off the UI thread, with the loading
	 * mask shown while it runs.
	 */
	private class ExposureListTask extends AsyncTask<String, Void, List<ChannelListNewsEntity>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showLoadingMask();
		}

		@Override
		protected List<ChannelListNewsEntity> doInBackground(String... params) {
			return ChannelListNewsDAO.getInstance().getChannelNewsListEntities(20, 1, CURRENT_COLUMN);
		}

		@Override
		protected void onPostExecute(List<ChannelListNewsEntity> result) {
			super.onPostExecute(result);
			// The cached list replaces datas, so later merges change it; if the cache is empty and
			// there is no network the failure view shows, otherwise the mask stays until
			// notifyDataChange runs.
			datas = result;
			if (datas != null && datas.size() > 0) {
				adapter.setData(datas);
				adapter.notifyDataSetChanged();
				hideLoadingTip();
			} else {
				if(!NetworkUtil.isNetworkAvailable(mContext)){
					showLoadingFail();
				}
			}
		}
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The complaint button casts the host to MainPageActivity to open the complaint
			// screen.
			switch(v.getId()) {
			case R.id.send_complanint:
				((MainPageActivity)getActivity()).openComplanintsActivity();
				break;
			case R.id.loadingFail:
				loadingData();
				break;
			}			
		}
	};

	private AbsListView.OnScrollListener mOnScrollListener  =  new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			adapter.setCenterVisible(current_position); //通知适配器当前居中显示的条目
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Example: first visible row 10 with 7 rows on screen gives 10 + 7/2 = 13, using
			// integer division.
			current_position = firstVisibleItem + visibleItemCount / 2;
		}
	};


	/**
	 * 列表item条目点击
	 * */
	private AdapterView.OnItemClickListener mOnItemClickListener  = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// List positions include header views, so subtracting them gives the adapter index,
			// e.g. position 3 with one header is row 2; taps outside 0..count-1 are ignored.
			int _position = position - mListView.getHeaderViewsCount();
			if(_position < 0 || _position >= adapter.getCount())return;


			ChannelListNewsEntity _entity = (ChannelListNewsEntity)adapter.getItem(_position);
			// The entity is flagged and tagged with its source before the article opens;
			// notifyDataSetChanged then redraws the row with the flag set.
			_entity.isClicked = true;
			_entity.from = "exposure";
			MainPageActivity.openNewsArticle(getActivity(), _entity, _position, "", CURRENT_COLUMN);
			adapter.notifyDataSetChanged();
		}

	};

	/**
	 * 上拉加载更多，下拉刷新
	 * */
	protected XListView.IXListViewListener   mIXListViewListener  = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			Log.d(TAG, "mIXListViewListener onRefresh");
			if(NetworkUtil.isNetworkAvailable(mContext)){

				// While any request is running a refresh does nothing; the page resets to 1 so the
				// result replaces the list.
				if(!isLoading){
					isLoading = true;
					currentPage = 1;
					requestData(null) ; 
				}
			}else{
				toastNetworkError();
				// Without a network the refresh header is closed the same way notifyDataChange
				// closes it.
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

				if(!isLoading){

					isLoading = true;

					//如果为加载更多，则将itTopTime置为最后一条数据的topTime字段 作为请求参数
					String itTopTime = null;
					if(datas != null && datas.size() > 0){
						itTopTime = datas.get(datas.size() -1).topTime;
					}
					// The page is raised before the request so notifyDataChange appends the
					// result.
					currentPage = currentPage + 1;

					Log.d(TAG, "onLoadMore ======>  itTopTime : "+itTopTime) ; 
					requestData(itTopTime);
				}
			}else{				
				// Offline, the next page is read from the database right away; the page is lowered
				// only after notifyDataChange, so it still sees a page above 1 and calls
				// stopLoadMore instead of stopRefresh.
				currentPage = currentPage + 1;
				List<ChannelListNewsEntity> result = ChannelListNewsDAO.getInstance().getChannelNewsListEntities(20, currentPage,CURRENT_COLUMN);
				if(result.size() < 1){
					toastNetworkError();
				}else{
					datas.addAll(result);
				}
				notifyDataChange();
				if(result.size() < 1){
					currentPage = currentPage - 1;
				}
			}

		}

		@Override
		public void onPullDown() {
			// Updates the header's refresh-time label while the user is pulling.
			mListView.setRefreshTime(FormatUtil.getRefreshShowTime(KEY_FRAGMENT_FLAG));
		}
	};


	private void toastNetworkError(){
		ToastUtil.showShortToast(mContext, "网络不给力  请检查网络连接");
	}

	@Override
	public void changeColor(int mode) {
		// Mode 2 selects the night colors and any other value the day colors; the views from
		// initViews must already exist.
		if(mode == 2) {
			mListView.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
			LoadingMask.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
			loadingFail.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
			sendComplaint.setBackgroundResource(R.drawable.bottle_get_button_night_selector);
			sendComplaint.setTextColor(Color.parseColor("#616871"));
			complaints_footer_lly.setBackgroundResource(R.drawable.bottle_foot_nav_night);
			
		} else {
			sendComplaint.setTextColor(Color.parseColor("#666666"));
			sendComplaint.setBackgroundResource(R.drawable.bottle_get_button_selector);
			mListView.setBackgroundColor(getResources().getColor(R.color.news_list_item_bg));
			LoadingMask.setBackgroundColor(getResources().getColor(R.color.news_list_item_bg));
			loadingFail.setBackgroundColor(getResources().getColor(R.color.news_list_item_bg));
			complaints_footer_lly.setBackgroundResource(R.drawable.bottle_foot_nav);
		}
		// adapter is still null if this runs before onActivityCreated.
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}
	/**
	 * Registered in onCreateView for the day/night broadcast and unregistered in onDestroy.
	 */
	private BroadcastReceiver modeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			changeColor(UIModeManager.getCurrtMode());
		}
	};
}
