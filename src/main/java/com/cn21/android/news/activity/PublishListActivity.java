/*
 * Shows a pull-to-refresh list of published articles, newest at the top. It starts from entities
 * cached by PublishListEntityDAO, and a pull-down prepends newer ones. Online, they come from
 * GetHistoryPublishList through m_listener, which parses the JSON response; offline, they are
 * re-read from the DAO after a one-second delay. The field version holds the version of the top
 * entity and is passed as the cursor for each fetch. The main-thread Handler mHandler carries
 * results back to the UI, and onDestroy cancels pending work before clearing its references.
 */
package com.cn21.android.news.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.base.task.ClientTaskManager;
import com.cn21.android.news.business.DownLoadImageAgent;
import com.cn21.android.news.business.GetHistoryPublishList;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.dao.PublishListEntityDAO;
import com.cn21.android.news.dao.entity.PublishListEntity;
import com.cn21.android.news.utils.FormatUtil;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.view.adapter.PublishListAdapter;
import com.cn21.android.news.view.pullToRefresh.PullToRefreshBase;
import com.cn21.android.news.view.pullToRefresh.PullToRefreshListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class PublishListActivity extends BaseActivity {
	private ListView mListView;
	private PublishListAdapter adapter;
	private ImageView backBtn;
	private ImageView noDataImg;
	/**
	 * List shared with the adapter; new entities are inserted at index 0.
	 */
	private List<PublishListEntity> datas;
	private PullToRefreshListView mPullListView;
	private Handler mHandler = new Handler();
	/**
	 * Version of the newest entity shown, or null before anything has loaded.
	 */
	private String version = null;
	/**
	 * Running fetch, kept so onDestroy can cancel it; m_listener resets it to null.
	 */
	private ClientTaskBase task = null;
	/**
	 * Key under which FormatUtil reads the last-refresh time shown in the pull header.
	 */
	private String key = "10086";
	private RelativeLayout footerLayout;
	private RelativeLayout publish_list;
	private TextView header_title;

	@Override
	@SuppressLint("SimpleDateFormat")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_list);

		String startApp = getIntent().getStringExtra("APP_START_TIME");
		if (startApp != null && startApp.equals("APP_START_TIME")) {
			AppApplication.app.setInternalActivityParam("APP_START_TIME",
					System.currentTimeMillis());
		}
		NotificationManager notiManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Both notification ids are cleared whenever the list is opened.
		notiManager.cancel(1);
		notiManager.cancel(2);
		// clear
		datas = new ArrayList<PublishListEntity>();
		new Preferences(this.getApplicationContext()).putBoolean("PUBLISH_NEW",
				false);
		// init
		initViews();
		setSlidingListener(new OnSlidingListener() {

			@Override
			public void slidingRight() {
			}

			@Override
			public void slidingLeft() {
				finishPage();
			}
		});

		// Marking entries read runs off the main thread; the broadcast follows so listeners can
		// refresh their unread count.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PublishListEntityDAO.getInstance().setAlreadyRead();
				Intent boardcastIntent = new Intent("action_refresh_msg_num");
				PublishListActivity.this.sendBroadcast(boardcastIntent);
			}
		}).start();
	}

	private void initViews() {
		footerLayout = (RelativeLayout) findViewById(R.id.user_info_footer_rly);

		backBtn = (ImageView) findViewById(R.id.iv_backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishPage();
			}
		});

		mPullListView = (PullToRefreshListView) findViewById(R.id.publish_list);
		mPullListView.setPullLoadEnabled(false); // 上拉
		mPullListView.setScrollLoadEnabled(false);
		mListView = mPullListView.getRefreshableView();
		mListView.setCacheColorHint(Color.parseColor("#00000000"));
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mPullListView.setOnRefreshListener(mRefreshListener);

		publish_list = (RelativeLayout) findViewById(R.id.publish_list_rly);

		header_title = (TextView) findViewById(R.id.header_title);

		noDataImg = (ImageView) findViewById(R.id.publish_no_data);
		// A null version asks the DAO for its cached entities; the first one's version then
		// becomes the fetch cursor.
		datas = PublishListEntityDAO.getInstance().getPublishListEntities(
				version, 2);
		if (datas != null && datas.size() > 0) {
			noDataImg.setVisibility(View.GONE);
			version = datas.get(0).version;
		}
		// With an empty cache the list starts a pull refresh at once; a null result does neither
		// branch.
		if (datas != null && datas.size() == 0) {
			setLastUpdateTime();
			mPullListView.doPullRefreshing(true, 0);
		}

		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches are forwarded to the activity so its sliding gesture still works over
				// the list, and returning false leaves scrolling to the list.
				PublishListActivity.this.onTouchEvent(event);
				return false;
			}
		});
		adapter = new PublishListAdapter(datas, PublishListActivity.this,
				mListView);
		mListView.setAdapter(adapter);
		// Selecting past the last row scrolls the list to its end.
		mListView.setSelection(adapter.getCount());
	}

	private void setLastUpdateTime() {
		String text = FormatUtil.getRefreshShowTime(key);
		mPullListView.setLastUpdatedLabel(text);
	}

	private PullToRefreshBase.OnRefreshListener<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			Log.d("publishListActivity", "onRefresh");
			setLastUpdateTime();
			if (NetworkUtil
					.isNetworkAvailable(PublishListActivity.this.getApplicationContext())) {
				// The request goes out with the current version and -2, and its result arrives in
				// m_listener.
				task = GetHistoryPublishList.getInstance().doGet(m_listener,
						version, -2);
			} else {
				// The one-second delay lets the refresh animation show before the header is
				// closed.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						mPullListView.onPullDownRefreshComplete();
						List<PublishListEntity> entities = PublishListEntityDAO
								.getInstance()
								.getPublishListEntities(version, 2);
						if (entities != null && entities.size() > 0) {
							// refresh数据
							int old = adapter.getCount();
							datas.addAll(0, entities);
							adapter.setData(datas);
							adapter.notifyDataSetChanged();
							// set position when push refresh data
							mListView.setSelection(adapter.getCount() - old);
						}
					}
				}, 1000);
			}
		}
	};

	private ClientGetChannelListListener m_listener = new ClientGetChannelListListener() {
		@Override
		public void onGetNewsListResponse(JsonObject jsonObj,
				NewsAppClient.Client_Error client_error) {
			// Stays empty on error or a null response, so the posted runnable only closes the
			// refresh header.
			final List<PublishListEntity> entities = new ArrayList<PublishListEntity>();
			if (client_error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS
					&& jsonObj != null) {
				Log.i("publishact", jsonObj.toString());
				try {
					JsonArray rows = jsonObj.get("rows").getAsJsonArray();
					if (rows != null && rows.size() > 0) {
						for (int i = 0; i < rows.size(); i++) {
							JsonArray array = rows.get(i).getAsJsonArray();
							// Each row's block is inserted at the front, so later rows end up
							// above earlier ones; version then comes from the first entity of the
							// last row.
							entities.addAll(0, parseJsonArray(array));
						}
						if (entities.size() > 0) {
							version = entities.get(0).version;
						}
					}
				} catch (Exception e) {
					// A parse failure is only logged, and any entities gathered before it are
					// still shown.
					e.printStackTrace();
				}
			}
			task = null;
			// The handler is copied into a local because onDestroy sets mHandler to null; once the
			// activity is destroyed nothing is posted.
			final Handler handler = mHandler;
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						mPullListView.onPullDownRefreshComplete();
						if (entities != null && entities.size() > 0) {
							// refresh数据
							int old = adapter.getCount();
							datas.addAll(0, entities);
							adapter.setData(datas);
							adapter.notifyDataSetChanged();
							// The empty-state image is hidden here because new entries arrived.
							noDataImg.setVisibility(View.GONE);
							// set position when push refresh data
							mListView.setSelection(adapter.getCount() - old);
						}
					}
				});
			}
		}
	};

	protected List<PublishListEntity> parseJsonArray(JsonArray array)
			throws Exception {
		List<PublishListEntity> lists = new ArrayList<PublishListEntity>();
		for (int i = 0; i < array.size(); i++) {
			JsonObject row = array.get(i).getAsJsonObject();
			PublishListEntity entity = new PublishListEntity();
			// Each of the five fields is required; a missing key makes get return null, and the
			// resulting exception reaches the caller's catch.
			entity.articleId = row.get("articleId").getAsString();
			entity.articleUrl = changUrl(row.get("articleUrl").getAsString());
			entity.thumbImgUrl = row.get("thumbImgUrl").getAsString();
			entity.title = row.get("title").getAsString();
			entity.version = row.get("version").getAsString();
			lists.add(entity);
		}
		return lists;
	}

	protected String changUrl(String articleUrl) {
		// Every "/a/" segment is rewritten, so "/news/a/123" becomes "/news/client/123".
		return articleUrl.replace("/a/", "/client/");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed so the exit uses finishPage's slide animation.
		case KeyEvent.KEYCODE_BACK: {
			finishPage();
			return true;
		}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void finishPage() {
		finish();
		// Called right after finish, so this page slides out to the right while the one below
		// stays still.
		overridePendingTransition(R.anim.activity_notmove,
				R.anim.slide_out_right);
	}

	public Handler getHandler() {
		// Returns null once onDestroy has run.
		return mHandler;
	}

	@Override
	protected void onResume() {
		super.onResume();
		int mod = UIModeManager.getCurrtMode();
		// Applied on every resume, so a theme change made on another screen takes effect on
		// return.
		changeColor(mod);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Image downloads are cancelled first, so none complete into the list as it is being
		// cleared.
		DownLoadImageAgent.getInstance().onCancel(true);
		if (task != null) {
			ClientTaskManager.getInstance().finishRunningTask(task);
			task = null;
		}
		adapter.clear();
		// Pending callbacks, including the delayed offline refresh, are removed before mHandler is
		// nulled; otherwise they could run against the nulled list.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		mListView.removeAllViewsInLayout();
		mListView = null;
		datas = null;
	}

	private void changeColor(int mode) {
		// mode 2 is the night theme
		if (mode == 2) {
			findViewById(R.id.user_info_header_rly).setBackgroundResource(
					R.drawable.top_nav_night);
			header_title.setTextColor(Color.parseColor("#616871"));
			footerLayout.setBackgroundResource(R.drawable.bottle_foot_nav_night);
			backBtn.setBackgroundResource(R.drawable.back_button_night_selector);
			publish_list.setBackgroundColor(Color.parseColor("#091520"));
			mListView.setDivider(getResources().getDrawable(
					R.color.task_more_list_night));
			mListView.setDividerHeight(ClientUtil.dip2px(
					getApplicationContext(), 1));
			mListView.setBackgroundColor(getResources().getColor(
					R.color.night_bottle_list_bg));
		}
		// Only night mode changes the views; any other mode leaves the styling as it is and only
		// refreshes the rows.
		adapter.notifyDataSetChanged();
	}
}
