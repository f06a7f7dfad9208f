/*
 * Shows a local news list with a weather header inside a sliding-menu screen. Cached rows are
 * loaded from the database first, then pages come from the network via Volley. Each response is
 * written to the database on a worker thread, parked in newChannelListData, and merged into datas
 * by notifyDataChange: it replaces the list on page 1 and appends on later pages. Pull-refresh,
 * load-more and the response handlers share currentPage and isLoading, and failed loads step
 * currentPage back. Weather is drawn from preferences or fetched through GetWeather when the
 * receiver's onDoGetLocNews fires.
 */
package com.cn21.android.news.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.location.LocationClient;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.BaseActivity;
import com.cn21.android.news.activity.MainPageActivity;
import com.cn21.android.news.activity.inter.OnLeftMenuClick;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.business.GetWeather;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.dao.ActionDao;
import com.cn21.android.news.dao.ChannelListNewsDAO;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.dao.entity.UserActionEntity;
import com.cn21.android.news.entity.ResChannelListNewsEntity;
import com.cn21.android.news.entity.Weather;
import com.cn21.android.news.entity.WeatherStatus;
import com.cn21.android.news.helper.DataCache;
import com.cn21.android.news.net.NetAccessor;
import com.cn21.android.news.net.volley.VolleyTool;
import com.cn21.android.news.service.NewsReceiver;
import com.cn21.android.news.utils.DownLoadImageUtil;
import com.cn21.android.news.utils.FormatUtil;
import com.cn21.android.news.utils.JsonMapperUtils;
import com.cn21.android.news.utils.JsonUtil;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.Lunar;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.utils.UpdateUtil;
import com.cn21.android.news.view.XListView;
import com.cn21.android.news.view.adapter.RefreshNewsAdapter;
import com.google.gson.JsonObject;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.wbtech.ums.UmsAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地Fragment
 */
public class CenterLoctionFragment extends DrawerChildViewFragment {
	private static final String TAG = CenterLoctionFragment.class.getSimpleName();
	public static final String KEY_FRAGMENT_FLAG = "location_refresh_time";
	
	/**
	 * Minimum age of the last successful page-1 refresh before onResume starts one by itself: 1000
	 * * 60 * 30 = 1,800,000 ms, which is 30 minutes.
	 */
	private static final long INTERVAL = 1000 * 60 * 30;
	private OnLeftMenuClick clickCallback;
	
	private RelativeLayout headerLeft = null, headerRight;
	private TextView headerTitle = null;
	private RefreshNewsAdapter adapter;
	private List<ChannelListNewsEntity> datas;
	private SlidingMenu mSlidingMenu;
	private BaseActivity mContext;
	private XListView mListView;
	private Preferences pref;
	/**
	 * Index of the row at the middle of the visible window, updated on every scroll and handed to
	 * the adapter when the scroll state changes.
	 */
	private int current_position = 0;
	private int currentPage = 1; //当前页
	private View mWeatherView = null;
	private DownLoadImageUtil mDownLoadImageUtil = null;
	private LocationClient mLocClient; 
	/**
	 * Set in onActivityCreated and read in onDestroyView to work out how long the column stayed on
	 * screen.
	 */
	private long startColunmTime = 0; //统计当前栏目浏览时长
	/**
	 * Rows from the most recent network response. They wait here until notifyDataChange merges
	 * them into datas, and it always resets this to null afterwards.
	 */
	private List<ChannelListNewsEntity> newChannelListData = null;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnLeftMenuClick because the header's right button
			// calls onOpenRightFragment on it. Any other host fails here at attach time.
			clickCallback = (OnLeftMenuClick) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnLeftMenuClick");
		}
	}

	@Override
	protected ViewGroup createContainerView(LayoutInflater inflater) {
		ViewGroup mContainer = (ViewGroup) inflater.inflate(R.layout.main_layout_center_location, null);
		return mContainer;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate;本地");
		// The news receiver and the shared location client start here and are released in
		// onDestroy. Weather is only requested once the receiver's onDoGetLocNews callback runs.
		receiver.registerReceiver();
		mLocClient = ((AppApplication)getActivity().getApplication()).mLocationClient;
		mLocClient.start();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mSlidingMenu = ((SlidingFragmentActivity) getActivity()).getSlidingMenu();
		mContext = (BaseActivity) getActivity();
		View contentView = inflater.inflate(R.layout.main_layout_center_location, null);
		// Registered for every created view and unregistered in onDestroyView, so each view
		// lifetime holds exactly one registration.
		mContext.registerReceiver(modeReceiver, new IntentFilter(
				"DAY_NIGHT_MODE_CHANGE"));
		initView(contentView, inflater); // 初始化view
		initHeaderViews();
		return contentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		startColunmTime = System.currentTimeMillis();//统计当前栏目起始时间
		initDatas();

	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		changeColor(UIModeManager.getCurrtMode());
		// Auto-refresh runs only when the fragment is the one the user sees, so hidden tabs do not
		// hit the network on resume.
		if (getUserVisibleHint()) {
			doRefresh();
		}
	}

	//判断是否需要自动下拉刷新
	private void doRefresh(){
		// All three conditions must hold: a network is present, the time saved under
		// KEY_FRAGMENT_FLAG is older than INTERVAL, and no refresh is running. startRefresh then
		// triggers the list's onRefresh callback, which loads page 1.
		if (NetworkUtil.isNetworkAvailable(mContext)
				&& UpdateUtil.isNeedToUpdate(DataCache.getRefreshTime(KEY_FRAGMENT_FLAG), INTERVAL)
				&& !mListView.isRefreshing()) {
			mListView.setRefreshTime(FormatUtil.getRefreshShowTime(KEY_FRAGMENT_FLAG));
			mListView.startRefresh(ClientUtil.dip2px(mContext, 50.0f));	
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		long endColunmTime = System.currentTimeMillis();//统计当前栏目停留时长
		// Whole seconds, rounded down. For example, a stay of 95,400 ms is recorded as 95.
		long stayTime = (endColunmTime - startColunmTime)/1000;
		insertStayAction(stayTime);
		mContext.unregisterReceiver(modeReceiver);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		receiver.unregisterReceiver();
		mLocClient.stop();
	}

	private void initDatas() {
		pref = new Preferences(mContext);
		datas = new ArrayList<ChannelListNewsEntity>();
		// The adapter and the list share this instance until LocationNewsListTask replaces datas
		// and calls setData.
		adapter = new RefreshNewsAdapter(datas, mContext, mListView);
		mListView.setAdapter(adapter);
		AsyncTask<String, Void, List<ChannelListNewsEntity>> mLocationNewsListTask = new LocationNewsListTask();
		// Shows the cached first page before any network result arrives. The task's onPreExecute
		// puts up the loading mask.
		mLocationNewsListTask.execute();//加载从本地读取缓存数据
	}
	
	private void initView(View containerView, LayoutInflater inflater) {
		ViewGroup headerContainer = (ViewGroup) containerView.findViewById(R.id.headerLayout);
		headerLeft = (RelativeLayout) headerContainer.findViewById(R.id.header_left);
		headerRight = (RelativeLayout) headerContainer.findViewById(R.id.header_right);
		headerTitle = (TextView) headerContainer.findViewById(R.id.header_title);
		headerTitle.setText("本地");

		headerLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSlidingMenu.isMenuShowing()) {
					mSlidingMenu.showContent();
				} else {
					mSlidingMenu.showMenu();
				}
				UmsAgent.onEvent(mContext, "LeftDrawer");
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
		mListView.setFooterDividersEnabled(false);
		mListView.setRefreshTimeVisibility(View.VISIBLE);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		
		LoadingMask = (RelativeLayout)containerView.findViewById(R.id.LoadingMask);
		loadingFail = (RelativeLayout)containerView.findViewById(R.id.loadingFail);
		loadingFail.setOnClickListener(clickListener);
		
		// Both sliding sides and full-screen touch are enabled while this fragment's view exists.
		initSlidingMenuMode();
	}

	
	private void initHeaderViews() {
		mWeatherView = getActivity().getLayoutInflater().inflate(R.layout.weather_layout, null);
		// The header is added but kept hidden until setWeather fills it and makes it visible.
		// Without weather data the list shows no weather row.
		mWeatherView.findViewById(R.id.weather_layout).setVisibility(View.GONE);
		mListView.addHeaderView(mWeatherView);
	}
	
	private void insertStayAction(long stayTime){
		UserActionEntity actionEntity = new UserActionEntity();
		actionEntity.ACTION = UserActionEntity.Action_Info.STAY_TIME.name();
		actionEntity.ACTION_MSG = actionEntity.getStayTimeMsg(UserActionEntity.Stay_Tpye.LIST.name(),
				"本地", String.valueOf(stayTime));
		ActionDao.get(mContext).add(actionEntity);
	}
	
	private void initWeather(){
		Preferences pref = new Preferences(mContext);
		// The weather JSON saved by w_listener is read back here. A value is only shown when it
		// parses to a status of 1 with a non-null weather.
		String weatherJson = pref.getString(getString(R.string.weather), "");
		if ((!TextUtils.isEmpty(weatherJson))) {
			WeatherStatus status = JsonUtil.fromJsonString(weatherJson, WeatherStatus.class);
			Weather weather = null;
			if (status != null && status.status == 1) {
				weather = status.weather;
			}
			if (weather != null) {
				setWeather(weather);
			}
		} 
	}
	
	private void setWeather(Weather weather){
		if (weather != null) {
			// Recreates and attaches the header only if it was never inflated. Normally
			// initHeaderViews has already added it.
			if (mWeatherView == null) {
				mWeatherView = LayoutInflater.from(mContext).inflate(R.layout.weather_layout, null);
				mListView.addHeaderView(mWeatherView);
			} 
			
			if (mDownLoadImageUtil == null) {
				mDownLoadImageUtil = new DownLoadImageUtil(getActivity());
			} 
			((TextView)mWeatherView.findViewById(R.id.weather_city)).setText(weather.cityName);
			((TextView)mWeatherView.findViewById(R.id.weather_date)).setText(weather.date);
			if (!TextUtils.isEmpty(weather.date)) {
				SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Calendar calendar = Calendar.getInstance();
				try {
					// If the date does not match yyyy-MM-dd, the calendar keeps the current time,
					// so the lunar and weekday labels describe today instead.
					calendar.setTime(chineseDateFormat.parse(weather.date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Lunar lunar = new Lunar(calendar);
				((TextView)mWeatherView.findViewById(R.id.weather_lunar)).setText(lunar.toString());
				((TextView)mWeatherView.findViewById(R.id.weather_week)).setText(Lunar.dayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
			}
			
			String temperature = weather.tMax;
			// With tMax "30" and tMin "22" the label is "30°/22°". With tMax empty it falls back
			// to tMin alone, for example "22°".
			if (TextUtils.isEmpty(temperature)) {
				temperature = weather.tMin + "°";
			} else {
				temperature = temperature + "°";
				if (!TextUtils.isEmpty(weather.tMin)) {
					temperature += "/" + weather.tMin + "°";
				}
			}
			((TextView)mWeatherView.findViewById(R.id.weather_temperature)).setText(temperature);
			
			String wea = weather.wea;
			// Joins condition and wind with a slash, for example "Sunny/N3". If either one is
			// empty, only the other is shown.
			if (TextUtils.isEmpty(wea)) {
				wea = weather.wind;
			} else if (!TextUtils.isEmpty(weather.wind)){
				wea = wea + "/" + weather.wind;
			}
			((TextView)mWeatherView.findViewById(R.id.weather_wea)).setText(wea);
			View backgroudView = mWeatherView.findViewById(R.id.weather_layout);
			if (weather.weaPic != null) {
				mDownLoadImageUtil.seekImgCache(backgroudView, weather.weaPic);
			}
			backgroudView.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void initSlidingMenuMode() {
		Log.d("initSlidingMenuMode", "CenterLoctionFragment > initSlidingMenuMode() ");
		mSlidingMenu.setSlidingLeftEnabled(true);
		mSlidingMenu.setSlidingRightEnabled(true);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}
	
	
	private void requestData(String itTopTime){
		String url = NetAccessor.getLocationNewsListUrl(mContext, null, currentPage, itTopTime);
		// The full-screen mask is used only for a first-page load with nothing shown yet. A
		// pull-refresh over existing rows relies on the list's own header instead.
		if(currentPage == 1 && datas.size() <= 0)
			showLoadingMask();
		Log.d(TAG, "---> request URL > " + url);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
				new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject jsonObject) {
						handleResponeResult(jsonObject);
					}
					
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						isLoading = false;
						notifyDataChange();
						// Steps back the page that onLoadMore advanced, so the next load-more asks
						// for the same page again. Page 1 stays at 1.
						if (currentPage > 1)
							currentPage -= 1;
					}
				});
		VolleyTool.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
	}
	
	private void handleResponeResult(JSONObject jsonObj) {
		// A response can arrive after the fragment has left its activity. In that case nothing is
		// touched, and isLoading stays as it was.
		if (isAdded()) {
			boolean failed = false;
			try {
				Log.d(TAG, "本地新闻列表接口返回json: jsonObj : "+jsonObj.toString());
				  JSONArray mArrayObj = jsonObj.optJSONArray("Rows");
				  // A response without a Rows array makes optJSONArray return null, so length()
				  // throws. The catch block then treats it as a failed load and shows a toast.
				  if (mArrayObj.length()>0) {
						ResChannelListNewsEntity mResChannelListNewsEntity = JsonMapperUtils.toObject(
								jsonObj.toString(), ResChannelListNewsEntity.class);
						newChannelListData = mResChannelListNewsEntity.Rows;
						if (mResChannelListNewsEntity.Rows != null&&mResChannelListNewsEntity.Rows.size()>0) {
							// Database inserts run off the UI thread, and each row is tagged with
							// the 本地 column name before saving. The list on screen is fed from
							// newChannelListData, not from these saved rows.
							new Thread(new Runnable() {
								@Override
								public void run() {
									for (ChannelListNewsEntity entity : mResChannelListNewsEntity.Rows) {
										entity.columnName = "本地";
										ChannelListNewsDAO.getInstance().InsertNewsListEntity(entity);
									}

								}
							}).start();	
						}
				}
			} catch (Exception e) {
				e.printStackTrace();
				toastNetworkError();
				failed = true;
			}
			// Reached on success, on an empty Rows array and on failure alike. This always clears
			// isLoading and closes the refresh or load-more indicator.
			isLoading = false;
			notifyDataChange();
			if (failed && currentPage > 1)
				currentPage -= 1;
		}
	}
	
	protected void notifyDataChange() {
		if (newChannelListData != null && newChannelListData.size()>0) {
			// Page 1 replaces the shown rows and stores the refresh time that doRefresh compares
			// against INTERVAL. Later pages append to the end.
			if (currentPage == 1) {
				datas.clear();
				datas.addAll(0,newChannelListData);
				DataCache.putRefreshTime(KEY_FRAGMENT_FLAG, System.currentTimeMillis());
				//默认显示一天之内的刷新时间格式
			} else {
				datas.addAll(newChannelListData);
			}
		}
		newChannelListData = null;
		
		adapter.setData(datas);
		adapter.notifyDataSetChanged();

		if (currentPage == 1) {
			// Turns stack-from-bottom on and then off. The list ends with it off, and the change
			// asks the list to lay itself out again before the refresh header closes.
			if (!mListView.isStackFromBottom()) {
				mListView.setStackFromBottom(true);
			}
			mListView.setStackFromBottom(false);
			mListView.stopRefresh();
			mListView.setRefreshTime(ClientUtil.getDayString(0, 1));
		} else {
			mListView.stopLoadMore();
		}
		// An empty list shows the failure view instead of the list.
		if(datas.size() <1){
			showLoadingFail();
		}else{
			hideLoadingTip();
		}
	}
	/**
	 * Blocks a second network request while one is in flight. Only the response and error handlers
	 * clear it.
	 */
	private boolean isLoading = false;

	/**
	 * Handles GetWeather results. Parsing runs on the calling thread, and only the save to
	 * preferences and the header update are posted to the UI thread.
	 */
	private ClientGetChannelListListener w_listener =new ClientGetChannelListListener() {
		
		@Override
		public void onGetNewsListResponse(JsonObject jsonObj,
				NewsAppClient.Client_Error errorType) {
			if (NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS == errorType) {
				if (jsonObj == null) {
					return;
				} else {
					final String weatherJson = jsonObj.toString();
					final WeatherStatus status = JsonUtil.fromJsonString(weatherJson, WeatherStatus.class);
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Only a status of 1 is cached and shown. Any other result leaves the
							// earlier cached weather and the header untouched.
							if (status != null && status.status == 1) {
								Preferences pref = new Preferences(mContext);	
								pref.putString(getString(R.string.weather), weatherJson);
								Weather weather = status.weather;
								setWeather(weather);
							}
						}
					});
				}
			}
			
		}
	};
	
	private NewsReceiver receiver = new NewsReceiver(AppApplication.getAppContext()) {

		@Override
		protected void onRefreshSubsAdded() {
			
		}

		@Override
		protected void onWebappUpdateComplete(boolean updateStatus,
				String webappId, String webappName, int webappType,
				String WebappUrl) {
			
		}

		@Override
		protected void onUP_ServiceLogout() {
			
		}

		@Override
		protected void onSubcribeNavComplete() {
			
		}

		@Override
		protected void onOfflineNewsDownloadComplete() {
			
		}

		@Override
		protected void onGenerateUserInfoComplete() {
			
		}

		@Override
		protected void onDoGetLocNews() {
			Preferences pref = new Preferences(AppApplication.getAppContext());
			String cache_city = pref.getString(getString(R.string.url_param_name_city), "");
			String weatherJson = pref.getString(getString(R.string.weather), "");
			ClientTaskBase taskBase = null;
			// Cached weather is reused only when a city is cached, the JSON parses to status 1,
			// its date parses, the trimmed cached city ends with the trimmed weather city, and the
			// data is under one day old. Every other path fetches fresh weather.
			if ((!TextUtils.isEmpty(cache_city))&&(!TextUtils.isEmpty(weatherJson))) {
				WeatherStatus status = JsonUtil.fromJsonString(weatherJson, WeatherStatus.class);
				Weather weather = null;
				if (status != null && status.status == 1) {
					weather = status.weather;
				}
				if (weather != null) {
					Date nowDate = new Date(System.currentTimeMillis());
					Date cacheDate;
					try {
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
						cacheDate = simpleDateFormat.parse(weather.date);
					} catch (Exception e) {
						taskBase = GetWeather.getInstance().doGet(w_listener);
						e.printStackTrace();
						mLocClient.stop();
						return;
					}
					// Whole days since the cached date, at 86,400,000 ms per day. A date of today
					// at midnight, checked at 15:00, gives 54,000,000 / 86,400,000 = 0, so the
					// cache is reused. Yesterday's date gives 1, so weather is fetched again.
					long day = (nowDate.getTime() - cacheDate.getTime())/86400000;
					// Cuts each name at its last 市, so "Xyz市" becomes "Xyz", and a name without 市
					// is kept whole. This lets the two city strings be compared with or without
					// the suffix.
					cache_city = cache_city.substring(0, (cache_city.lastIndexOf("市") == -1)?cache_city.length():cache_city.lastIndexOf("市"));
					weather.cityName = weather.cityName.substring(0, (weather.cityName.lastIndexOf("市") == -1)?weather.cityName.length():weather.cityName.lastIndexOf("市"));
					if ((cache_city.endsWith(weather.cityName)) && (day < 1)) {
						setWeather(weather);
					} else {
						taskBase = GetWeather.getInstance().doGet(w_listener);
					}
				} else {
					taskBase = GetWeather.getInstance().doGet(w_listener);
				}
			} else {
				taskBase = GetWeather.getInstance().doGet(w_listener);
			}
			// Both the early return and this path stop the location client after one weather
			// decision. The fetch task, when there is one, is handed to addAutoCancel.
			addAutoCancel(taskBase);
			mLocClient.stop();
		}
	};
	
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			adapter.setCenterVisible(current_position);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// The middle visible row. For example, 5 rows visible from row 10 gives 10 + 5 / 2 =
			// 12.
			current_position = firstVisibleItem + visibleItemCount / 2;
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// List positions include header rows such as the weather view. With one header,
			// position 3 maps to adapter item 2, and taps on headers fall outside the range and
			// are ignored.
			int itemIndex = position - mListView.getHeaderViewsCount();
			if(itemIndex >= 0 && itemIndex < adapter.getCount()){
				ChannelListNewsEntity entity = (ChannelListNewsEntity) adapter.getItem(itemIndex);
				// Marks the item as read before opening it, and notifyDataSetChanged redraws the
				// row.
				entity.isClicked = true;
				MainPageActivity.openNewsArticle(getActivity(), entity, itemIndex, "read_local", null);
				adapter.notifyDataSetChanged();
			}
		}
	};

	protected XListView.IXListViewListener mIXListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			Log.d(TAG, "mIXListViewListener onRefresh");
			//下拉刷新，重新发起请求，清空原有数据(显示loading)
			if(NetworkUtil.isNetworkAvailable(mContext)){
				if (!isLoading) {
					isLoading = true;
					// A refresh always restarts at page 1 with no top time. notifyDataChange then
					// replaces the shown rows.
					currentPage = 1;
					requestData(null);
				}
			}else{
				toastNetworkError();
				// Offline, only the refresh indicator is closed, with the same stack-from-bottom
				// toggle as notifyDataChange. The shown rows are kept.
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
			//加载更多 在现有的基础上增加新数据（不显示loading）
			if(NetworkUtil.isNetworkAvailable(mContext)){
				if (!isLoading) {
					isLoading = true;
					String itTopTime = null;
					if(datas != null && datas.size()>0)
						itTopTime = datas.get(datas.size()- 1).topTime;
					currentPage += 1;
					requestData(itTopTime);
				}
			}else{
				// Offline load-more reads the next page of 20 rows from the database. currentPage
				// is rolled back when that page is empty.
				List<ChannelListNewsEntity> result = ChannelListNewsDAO.getInstance().getLocNewsListEntities(
						20, ++currentPage);
				if(result.size() < 1){
					toastNetworkError();
				}else
					datas.addAll(result);
				notifyDataChange();
				if(result.size() < 1)
					currentPage -= 1;
			}
				

		}

		@Override
		public void onPullDown() {
			// Updates the "last refreshed" label from the stored refresh time while the user is
			// still pulling.
			mListView.setRefreshTime(FormatUtil.getRefreshShowTime(KEY_FRAGMENT_FLAG));
		}
	};

	private BroadcastReceiver modeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Recolours the list whenever a DAY_NIGHT_MODE_CHANGE broadcast arrives while the view
			// exists.
			changeColor(UIModeManager.getCurrtMode());
		}
	};
	
	protected void loadingData(){
		// Retry from the failure view. It requests whatever page currentPage holds, or keeps the
		// failure view when offline.
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			showLoadingMask();
			requestData(null);
		} else {
			showLoadingFail();
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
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
	
  private class LocationNewsListTask extends AsyncTask<String, Void, List<ChannelListNewsEntity>>{

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      showLoadingMask();
    }

    @Override
    protected List<ChannelListNewsEntity> doInBackground(String... params) {
      // Always reads the first 20 cached rows. Paging further through the cache happens in
      // onLoadMore while offline.
      return ChannelListNewsDAO.getInstance().getLocNewsListEntities(
          20, 1);
    }

    @Override
    protected void onPostExecute(List<ChannelListNewsEntity> result) {
      super.onPostExecute(result);
      // Replaces the list instance the adapter was built with. From here on, datas and the adapter
      // share the result list.
      CenterLoctionFragment.this.datas = result;
      if (datas != null && datas.size()>0) {
        CenterLoctionFragment.this.adapter.setData(datas);
        CenterLoctionFragment.this.adapter.notifyDataSetChanged();
        hideLoadingTip();
      }else if(!NetworkUtil.isNetworkAvailable(mContext)){
    	  showLoadingFail();
      }
    }
  }
	
	private void toastNetworkError(){
		ToastUtil.showShortToast(mContext, "网络不给力  请检查网络连接");
	}
	
	@Override
	public void changeColor(int mode) {
		// Mode 2 selects the night background. Any other value uses the day colours for the list
		// and both loading views.
		if (2 == mode) {
			mListView.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
			LoadingMask.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
			loadingFail.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
		} else {
			mListView.setBackgroundColor(getResources().getColor(R.color.news_list_bg));
			LoadingMask.setBackgroundColor(getResources().getColor(R.color.news_list_bg));
			loadingFail.setBackgroundColor(getResources().getColor(R.color.news_list_bg));
		}
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
}
