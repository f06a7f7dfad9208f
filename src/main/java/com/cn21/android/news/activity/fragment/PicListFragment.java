/*
 * Shows one picture-news column as a pull-to-refresh list. The list is first filled from the local
 * database by an AsyncTask, then from the network through Volley. Refresh resets currentPage to 1
 * and sends no time cursor. Load-more increments the page and passes the last item's topTime, or
 * pages the database when offline. Parsed rows are staged in newChannelListData, saved to the
 * database on a background thread, and merged into datas by notifyDataChange. isLoading blocks the
 * pull listeners from starting a second request, and isInit holds back automatic refreshes until
 * the view exists.
 */
package com.cn21.android.news.activity.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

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
import com.cn21.android.news.utils.FormatUtil;
import com.cn21.android.news.utils.JsonMapperUtils;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.utils.UpdateUtil;
import com.cn21.android.news.view.XListView;
import com.cn21.android.news.view.adapter.ViewPicListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicListFragment extends BaseFragment{

	private static final String TAG = PicListFragment.class.getSimpleName();

	private XListView mListView;
	private Context mContext;
	private ViewPicListAdapter adapter;
	private List<ChannelListNewsEntity> datas;
	/**
	 * Column id from the "listId" argument, restored from saved state. It keys the database
	 * queries, the request URL, the refresh-time cache and the Volley request tag.
	 */
	private String CURRENT_COLUMN;
	private String CURRENT_COLUMN_ARTICLETYPE;
	private Preferences pref;
	/**
	 * Page number of the last request. 1 means notifyDataChange replaces the list; higher values
	 * append. It is incremented before a load-more and rolled back when that load fails.
	 */
	private int currentPage = 1;
	/**
	 * -1 means no pending padding; any other value is applied by initViews once the list exists.
	 */
	private int mListViewPendingPaddingTop = -1;

	/**
	 * Set by no shown code.
	 */
	private boolean initRefresh = false;
	private boolean isInit = false;
	/**
	 * Set true by the pull listeners before a request, cleared by the response and error handlers.
	 */
	private boolean isLoading = false;
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms. doRefresh passes it to UpdateUtil.isNeedToUpdate with the
	 * column's last refresh time.
	 */
	private static final long INTERVAL = 30 * 60 * 1000;

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Converts the list position to an adapter index; with one header view, position 1
			// maps to index 0, and the header itself gives -1 and is ignored.
			int index = position - mListView.getHeaderViewsCount();
			if (index >= 0 && index < adapter.getCount()) {
				ChannelListNewsEntity entity = (ChannelListNewsEntity) adapter.getItem(index);
				// The flag is set before notifyDataSetChanged so the adapter can redraw the row as
				// visited.
				entity.isClicked = true;
				MainPageActivity activity = (MainPageActivity) getActivity();
				MainPageActivity.openDisplayPic(getActivity(), entity, null);
				adapter.notifyDataSetChanged();
			}
		}
	};

	protected XListView.IXListViewListener mIXListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			Log.d(TAG, "mIXListViewListener onRefresh");
			if (NetworkUtil.isNetworkAvailable(mContext)) {
				if (!isLoading) {
					isLoading = true;
					// Resetting to page 1 makes notifyDataChange replace the list and record a new
					// refresh time.
					currentPage = 1;
					requestData(null);
				}
			} else {
				toastNetworkError();

				// Toggling stack-from-bottom on and then off leaves the list stacked from the top
				// before the refresh header closes, matching the page-1 branch of
				// notifyDataChange.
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
					String topTime = null;
					if (datas != null && datas.size()>0) {
						// The cursor is the topTime of the last loaded item, or null when nothing
						// is loaded.
						topTime = datas.get(datas.size() - 1).topTime;
					}
					currentPage++;
					requestData(topTime);
				}
			} else {
				// Offline load-more asks the DAO for page currentPage of this column, 20 rows per
				// page.
				ChannelListNewsDAO channelListNewsDAO = ChannelListNewsDAO.getInstance();
				currentPage ++;
				List<ChannelListNewsEntity> result = channelListNewsDAO
						.getChannelNewsListEntities(
								20,
								currentPage, CURRENT_COLUMN);
				if (result.size() < 1) {
					toastNetworkError();
				} else {
					datas.addAll(result);
				}
				notifyDataChange();
				// The rollback happens after notifyDataChange, so that call still sees a page
				// above 1 and stops the load-more footer rather than the refresh header. Example:
				// an empty page 3 stops the footer, then currentPage returns to 2.
				if (result.size() < 1) {
					currentPage--;
				}
			}

		}

		@Override
		public void onPullDown() {
			mListView
					.setRefreshTime(FormatUtil.getRefreshShowTime(CURRENT_COLUMN));
		}
	};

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

	@Override
	public void setArguments(Bundle bundle) {
		super.setArguments(bundle);
		if (bundle != null) {
			// Arguments give the column id and article type used when building the request URL.
			CURRENT_COLUMN = bundle.getString("listId");
			CURRENT_COLUMN_ARTICLETYPE= bundle.getString("articleType");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null)
			CURRENT_COLUMN=savedInstanceState.getString("CURRENT_COLUMN");
		pref = new Preferences(AppApplication.getAppContext());
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("CURRENT_COLUMN", CURRENT_COLUMN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.pic_list_fragment, null);
		// The host activity serves as the context for network checks, toasts and URL building.
		mContext = (BaseActivity) getActivity();
		initViews(view);
		// Set only after initViews, so doRefresh never touches mListView before it exists.
		isInit = true;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Data loading starts here, after the views from onCreateView are ready.
		initData();

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume:" + CURRENT_COLUMN);
		changeColor(UIModeManager.getCurrtMode());
		// Refreshes only when the fragment is visible; setUserVisibleHint covers it becoming
		// visible later.
		if (getUserVisibleHint())
			doRefresh();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			doRefresh();
		}
	}

	private void doRefresh() {
		// Auto-refresh needs an existing view, a network, a last refresh older than INTERVAL and
		// no refresh already running. startRefresh is given a 50dp offset converted to pixels.
		if (isInit
				&& NetworkUtil.isNetworkAvailable(mContext)
				&& UpdateUtil.isNeedToUpdate(DataCache.getRefreshTime(CURRENT_COLUMN), INTERVAL)
				&& !mListView.isRefreshing()) {
			//如果需要强制退下刷新的显示
			mListView.setRefreshTime(FormatUtil.getRefreshShowTime(CURRENT_COLUMN));
			mListView.startRefresh(ClientUtil.dip2px(mContext, 50));
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing isInit stops later visibility changes from refreshing a destroyed view.
		adapter.clear();
		isInit = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initViews(View view) {
		mListView = (XListView) view.findViewById(R.id.mainListView);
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

		LoadingMask = (RelativeLayout) view.findViewById(R.id.LoadingMask);
		loadingFail = (RelativeLayout) view.findViewById(R.id.loadingFail);
		loadingFail.setOnClickListener(clickListener);
		
	}

	//初始化数据
	private void initData() {
		// A fresh list and adapter are created, then PicListTask fills them from the database.
		datas = new ArrayList<ChannelListNewsEntity>();
		adapter = new ViewPicListAdapter(datas, mListView);
		mListView.setAdapter(adapter);
		AsyncTask<String, Void, List<ChannelListNewsEntity>> mPicListTask = new PicListTask();
		mPicListTask.execute();
	}

	private void requestData(String pubtime) { 
		// The full-screen mask appears only for a first-page request with nothing yet displayed.
		if(currentPage == 1 && datas.size() <= 0 ){
			showLoadingMask();
		}
		String url =  NetAccessor.getNewsListUrl(mContext,CURRENT_COLUMN, currentPage, CURRENT_COLUMN_ARTICLETYPE,pubtime);
		Log.d(TAG, "--->图片列表 request URL > " + url);
 
		// GET with no body. Success goes to handleResponeResult; failure only resets state.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				JsonObjectRequest.Method.GET, url, (JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						handleResponeResult(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// newChannelListData is null here unless a parse is pending, so
						// notifyDataChange mainly stops the header or footer. The page rollback
						// comes afterwards so the right one is stopped.
						isLoading = false;
						notifyDataChange();
						if (currentPage > 1) {
							currentPage--;
						}
					}
				});
		// Requests are tagged with the column id in the shared queue.
		VolleyTool.getInstance().addToRequestQueue(jsonObjectRequest,
				CURRENT_COLUMN);
	}

	private void handleResponeResult(JSONObject jsonObj) {
		// A response can arrive after the fragment is detached; it is then dropped without
		// touching the views.
		if (!isAdded()) {
			return;
		}
		boolean failed = false;
		try {
			long start = System.currentTimeMillis();
			Log.d(TAG, "图片列表接口返回json" + ": jsonObj : " + jsonObj.toString());
			
			// optJSONArray returns null when "Rows" is absent; the length call then throws, and
			// the catch takes the failure path.
			JSONArray rows = jsonObj.optJSONArray("Rows");
			// 缓存新闻
			if (rows.length() > 0) {
				ResChannelListNewsEntity mResChannelListNewsEntity = JsonMapperUtils.toObject(jsonObj.toString(), ResChannelListNewsEntity.class); 
				// Staged here for notifyDataChange to merge on this thread.
				newChannelListData = mResChannelListNewsEntity.Rows;
				
				if(mResChannelListNewsEntity.Rows !=null && mResChannelListNewsEntity.Rows.size() >0){
					// Each entity is inserted on a separate plain thread, so database writes stay
					// off the UI thread.
					new Thread(new Runnable() {			
						@Override
						public void run() {
							for (ChannelListNewsEntity entity : mResChannelListNewsEntity.Rows) {
								ChannelListNewsDAO.getInstance().InsertNewsListEntity(entity);
							}
						}
					}).start();
				}
			}
			
			Log.d(TAG, "解析新闻列表数据结束" + (System.currentTimeMillis() - start)/1000.0);
		} catch (Exception e) {
			e.printStackTrace();
			toastNetworkError();
			failed = true;
		}
		// Runs on both success and failure. Only a failed load-more rolls the page back; a failed
		// page 1 stays at 1.
		isLoading = false;
		notifyDataChange();
		if (failed && currentPage > 1) {
			currentPage--;
		}
	}
	
	/**
	 * Holds the rows from the latest parse until notifyDataChange merges and clears them.
	 */
	private List<ChannelListNewsEntity> newChannelListData = null;//用以临时存放解析后的新闻列表数据
	
	/**
	 * Retry from the failure view uses the current page with no cursor and does not set isLoading.
	 */
	protected void loadingData() {
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			showLoadingMask();
			requestData(null);
		} else {
			showLoadingFail();
			toastNetworkError();
		}
	}

	protected void notifyDataChange() {
		Log.d(TAG, "notifyDataChange current thread--"
				+ Thread.currentThread().getName());
		// Example: 20 new rows on page 1 replace datas and record the refresh time; on page 2 they
		// are appended after the existing rows.
		if (newChannelListData != null
				&& newChannelListData.size() > 0) {
			if (currentPage == 1) {
				datas.clear();
				datas.addAll(0, newChannelListData);
				DataCache.putRefreshTime(CURRENT_COLUMN, System.currentTimeMillis());
			} else {
				datas.addAll(newChannelListData);
			}
		}

		// Cleared so the same rows are never merged twice.
		newChannelListData = null;
		adapter.setData(datas);
		adapter.notifyDataSetChanged();
		if (currentPage == 1) {
			if (!mListView.isStackFromBottom()) {
				mListView.setStackFromBottom(true);
			}
			mListView.setStackFromBottom(false);
			mListView.stopRefresh();
		} else {
			mListView.stopLoadMore();
		}

		// An empty list after any update shows the failure view with its retry click.
		if (datas.size() < 1) {
			showLoadingFail();
		} else {
			hideLoadingTip();
		}
	}

	private void toastNetworkError() {
		ToastUtil.showShortToast(mContext, "网络不给力  请检查网络连接");
	}

	@Override
	public void changeColor(int mode) {
		super.changeColor(mode);
		// Mode 2 selects the night background for the list and both overlay views.
		if (mode == 2) {
			mListView.setBackgroundColor(getResources().getColor(
					R.color.night_bottle_list_bg));
			LoadingMask.setBackgroundColor(getResources().getColor(
					R.color.night_bottle_list_bg));
			loadingFail.setBackgroundColor(getResources().getColor(
					R.color.night_bottle_list_bg));
		} else {
			mListView.setBackgroundColor(getResources().getColor(
					R.color.news_list_item_bg));
			LoadingMask.setBackgroundColor(getResources().getColor(
					R.color.news_list_item_bg));
			loadingFail.setBackgroundColor(getResources().getColor(
					R.color.news_list_item_bg));
		}
	}
	
	/**
	 * 根据columnId从数据库中异步取出图片新闻的初始数据
	 *
	 */
	private class PicListTask extends AsyncTask<String, Void, List<ChannelListNewsEntity>>{
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// Shows the mask on the UI thread before the database read starts.
			showLoadingMask();
		}

		@Override
		protected List<ChannelListNewsEntity> doInBackground(String... params) {
			// Reads the first 20 cached rows of the column off the UI thread.
			return ChannelListNewsDAO.getInstance()
					.getChannelNewsListEntities(
							20,
							1, CURRENT_COLUMN);

		}

		@Override
		protected void onPostExecute(List<ChannelListNewsEntity> result){
			super.onPostExecute(result);

			// datas is replaced by the database result. When that is empty and there is no
			// network, the failure view is shown; otherwise the mask stays until a network load
			// arrives.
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
}
