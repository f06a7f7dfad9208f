/*
 * Two-pane screen for browsing subscriptions: the left list shows presses and the right list shows
 * the subscriptions of the selected press. initDatas asks GetPressSubscriptionsManager for the
 * presses, and mPressListener posts the result to the UI thread, which then loads the
 * subscriptions of the first press. getSubsDetailDatas serves the subscriptions from the manager's
 * per-press map when they are cached and otherwise requests them. The response is cached under its
 * press id, but it is shown only if that press is still selected. Every exit path goes through
 * finishPage, which sends SUBSCRIBE_COMPLETE_INTENT, and onDestroy clears the manager's map.
 */
package com.cn21.android.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.business.GetPressSubscriptionsManager;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetPressListener;
import com.cn21.android.news.dao.entity.PressEntity;
import com.cn21.android.news.dao.entity.SubscriptionDetailEntity;
import com.cn21.android.news.entity.ResSubscriptionDetailEntity;
import com.cn21.android.news.service.NewsReceiver;
import com.cn21.android.news.utils.JsonMapperUtils;
import com.cn21.android.news.utils.JsonUtil;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.PreferencesUtil;
import com.cn21.android.news.view.adapter.AllPressesAdapter;
import com.cn21.android.news.view.adapter.SubscriptionsAllAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 订阅栏目管理界面
 * 
 */
public class ListAllSubscriptionsActivity extends BaseActivity {
	private String TAG = "ListAllSubscriptionsActivity";

	/**
	 * Broadcast action sent by finishPage whenever the screen closes, whether by the back key, the
	 * back button or a left swipe.
	 */
	public static final String SUBSCRIBE_COMPLETE_INTENT = "com.cn21.android.news.presssubs.refresh";

	private Handler mHandler = new Handler();

	private TextView header_title;
	private RelativeLayout headerLayout;
	private ImageView divider;
	private LinearLayout subLayout;
	private ImageView backbtn;

	private RelativeLayout loadingMask;
	private RelativeLayout loadingFail;

	private ListView mPressListView;
	private AllPressesAdapter mPressAdapter;
	/**
	 * Both adapters are built on these same list objects, so the code clears and refills them in
	 * place and then calls notifyDataSetChanged. The clear-and-refill steps run inside
	 * synchronized blocks on the list, so other synchronized users see them as one step.
	 */
	private List<PressEntity> pressEntities = Collections.synchronizedList(new ArrayList<PressEntity>(1));

	/**
	 * Reused as a temporary for each row converted in mPressListener.
	 */
	PressEntity pressEntity;
	/**
	 * Id of the press whose subscriptions should be on screen. It is used to drop responses for
	 * presses no longer selected and as the key under which refreshDataMap stores its snapshot.
	 */
	private String mParentId;

	private ListView mSubsListView;
	private SubscriptionsAllAdapter mSubsAdapter;
	private List<SubscriptionDetailEntity> pressDetailsEntities = Collections
			.synchronizedList(new ArrayList<SubscriptionDetailEntity>(1));
	/**
	 * Id of the first press in the latest press response, used as the initial selection.
	 */
	String currentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (PreferencesUtil.getBoolean(R.string.pref_key_nightMode)) {
			setContentView(R.layout.all_subs_list_layout_night);
		} else {
			setContentView(R.layout.all_subs_list_layout);
		}

		initViews();
		initDatas();

		this.setSlidingListener(new OnSlidingListener() {

			@Override
			public void slidingRight() {
			}

			@Override
			public void slidingLeft() {
				finishPage();
			}
		});
		// Registered here and unregistered at the start of onDestroy.
		receiver.registerReceiver();
	}

	private void initViews() {
		loadingMask = (RelativeLayout) findViewById(R.id.LoadingMask);
		loadingMask.setVisibility(View.VISIBLE);
		loadingFail = (RelativeLayout) findViewById(R.id.loadingFail);
		// Tapping the failure view retries the whole load from the press list down.
		loadingFail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initDatas();
			}
		});

		header_title = (TextView) findViewById(R.id.header_title);
		header_title.setText("订阅你感兴趣的");

		headerLayout = (RelativeLayout) findViewById(R.id.subscribe_header);
		divider = (ImageView) findViewById(R.id.divider);
		subLayout = (LinearLayout) findViewById(R.id.sub_layout);

		findViewById(R.id.sub_ok_btn).setVisibility(View.GONE);
		backbtn = (ImageView) findViewById(R.id.sub_back_btn);
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishPage();
			}
		});
		mPressListView = (ListView) findViewById(R.id.presses_lv);
		mPressAdapter = new AllPressesAdapter(pressEntities, this);
		mPressListView.setAdapter(mPressAdapter);
		mPressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks the row as selected, records its id as mParentId, then loads that press's
				// subscriptions using the id just stored as the adapter's current id.
				mPressAdapter.setPositionSelected(position);

				mParentId = mPressAdapter.getItem(position).id;
				mPressAdapter.notifyDataSetChanged();
				mPressAdapter.setCurrentId(pressEntities.get(position).id);
				getSubsDetailDatas(mPressAdapter.getCurrentId());
			}
		});

		mSubsListView = (ListView) findViewById(R.id.subs_lv);
		mSubsAdapter = new SubscriptionsAllAdapter(pressDetailsEntities, this);
		mSubsListView.setAdapter(mSubsAdapter);
		mSubsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SubscriptionDetailEntity entity = mSubsAdapter.getItem(position);
				String columnId = entity.listIds;
				String titile = entity.title;
				int pressId = entity.pressId;
				NewsListActivity.actionNewsListActivity(ListAllSubscriptionsActivity.this, mParentId, columnId, titile,
						pressId);
			}
		});

		// Passes each touch on the subscription list to the activity's onTouchEvent as well.
		// Returning false leaves the event unconsumed, so the list still scrolls and handles item
		// clicks.
		mSubsListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ListAllSubscriptionsActivity.this.onTouchEvent(event);
				return false;
			}
		});
	}

	private void initDatas() {
		if (NetworkUtil.isConnectedOrConnecting(this)) {
			loadingMask.setVisibility(View.VISIBLE);
			loadingFail.setVisibility(View.GONE);

			GetPressSubscriptionsManager.getInstance().doGetForPress(mPressListener);
		} else {
			loadingFail.setVisibility(View.VISIBLE);
			loadingMask.setVisibility(View.GONE);
		}
	}

	private void getSubsDetailDatas(String parentId) {
		// A null id changes nothing. This happens when the press response produced no convertible
		// rows and currentId was never set.
		if (null == parentId) {
			return;
		} else {
			mParentId = parentId;
		}

		ArrayList<SubscriptionDetailEntity> tmpList = GetPressSubscriptionsManager.getInstance().getSubsListFromMap(
				parentId);

		// On a cache miss the right pane is cleared at once, so the previous press's subscriptions
		// are not shown while the request is in flight; the listener gets the press id back as
		// pid.
		if (null == tmpList || tmpList.isEmpty()) {
			synchronized (pressDetailsEntities) {
				pressDetailsEntities.clear();
			}
			mSubsAdapter.notifyDataSetChanged();
			GetPressSubscriptionsManager.getInstance().doGetForSubscriptions(initSubsListListener(), parentId);
		} else {
			this.setSubsDetailDatas(tmpList);
		}
	}

	private void setSubsDetailDatas(ArrayList<SubscriptionDetailEntity> list) {
		// The isChecked flags are recomputed from the manager's current subscriptions every time a
		// list is shown, so cached entries follow later subscribe changes. A null or empty list
		// leaves the pane as it was.
		if (null != list && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) { // 控制选中订阅的数据
				if (GetPressSubscriptionsManager.getInstance().isContains(list.get(i))) {
					list.get(i).isChecked = true;
				} else {
					list.get(i).isChecked = false;
				}
			}
			synchronized (pressDetailsEntities) {
				pressDetailsEntities.clear();
				pressDetailsEntities.addAll(list);
			}

			mSubsAdapter.setData(pressDetailsEntities);
			mSubsAdapter.notifyDataSetChanged();
		}
	}

	private void refreshDataMap() {
		if (null != mParentId) {
			String parentId = mParentId;
			// The snapshot must be a new list. If the map held pressDetailsEntities itself,
			// setSubsDetailDatas would later clear that same list before addAll and end up empty.
			ArrayList<SubscriptionDetailEntity> datas = new ArrayList<SubscriptionDetailEntity>(
					pressDetailsEntities.size());
			datas.addAll(pressDetailsEntities);
			GetPressSubscriptionsManager.getInstance().addSubsListToMap(parentId, datas);
		}
	}

	/** 获取推荐栏目列表回调 **/
	private ClientGetPressListener.GetPressesListener mPressListener = new ClientGetPressListener.GetPressesListener() {
		@Override
		public void onGotPressResponse(final JsonObject jsonObj, NewsAppClient.Client_Error error) {
			if (NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS == error && jsonObj != null) {
				JsonArray rows = jsonObj.get("Rows").getAsJsonArray();
				if (null != rows && rows.size() > 0) {
					final List<PressEntity> cacheList = new ArrayList<PressEntity>();

					int size = rows.size();
					for (int i = 0; i < size; i++) {
						JsonElement row = rows.get(i);
						// Rows that fail to convert come back null and are skipped.
						pressEntity = JsonUtil.fromJsonElement(row, PressEntity.class);
						if (null != pressEntity) {
							cacheList.add(pressEntity);
						}
					}

					if (cacheList.size() > 0) {
						currentId = cacheList.get(0).id;
					}

					// Once the activity is finishing, no UI work is posted.
					if (!isFinishing()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (cacheList != null && !cacheList.isEmpty()) {
									synchronized (pressEntities) {
										pressEntities.clear();
										pressEntities.addAll(cacheList);

									}

									mPressAdapter.notifyDataSetChanged();
								}
								// The adapter's current id is reset, while currentId (the first
								// press) drives the subscription load below.
								mPressAdapter.setCurrentId(null);
								getSubsDetailDatas(currentId);

								loadingMask.setVisibility(View.GONE);
							}
						});
					}
				} else if (!isFinishing()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingMask.setVisibility(View.GONE);
							loadingFail.setVisibility(View.VISIBLE);
						}
					});
				}
			} else if (!isFinishing()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingMask.setVisibility(View.GONE);
						loadingFail.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	};

	/** 获取订阅栏目列表回调 **/
	private ClientGetPressListener.GetPressDetailListListener initSubsListListener() {
		// A new listener is made for each request; the manager passes back the press id as pid so
		// the response can be matched to its press.
		ClientGetPressListener.GetPressDetailListListener mSubsListener = new ClientGetPressListener.GetPressDetailListListener() {

			@Override
			public void onGotPressDetailListRep(JsonObject jsonObj, NewsAppClient.Client_Error error, final String pid) {
				if (NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS == error && jsonObj != null) {
					Log.d(TAG, " GotPressDetailList  jsonStr > " + jsonObj.toString());
					ResSubscriptionDetailEntity entities = JsonMapperUtils.toObject(jsonObj.toString(),
							ResSubscriptionDetailEntity.class);
					if (null != entities && null != entities.Rows && entities.Rows.size() > 0) {
						final ArrayList<SubscriptionDetailEntity> cacheList = new ArrayList<SubscriptionDetailEntity>();
						cacheList.addAll(entities.Rows);

						if (cacheList != null && !cacheList.isEmpty()) {
							// The result is cached whatever is selected now, so choosing this
							// press later is served from the map without a request.
							GetPressSubscriptionsManager.getInstance().addSubsListToMap(pid, cacheList);
						}

						final String pid2 = pid;

						ListAllSubscriptionsActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Example: the user taps press A, then press B before A's response
								// arrives. The response for A is then cached but not shown,
								// because mParentId is B. A null mParentId always lets the
								// response through.
								if (null == mParentId || mParentId.equals(pid2)) {

									ArrayList<SubscriptionDetailEntity> tmpList = GetPressSubscriptionsManager
											.getInstance().getSubsListFromMap(pid2);
									setSubsDetailDatas(tmpList);
								}
							}
						});
					}
				}
			}
		};
		return mSubsListener;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// Paired with registerReceiver in onCreate.
		receiver.unregisterReceiver();
		super.onDestroy();
		// 删除数据
		GetPressSubscriptionsManager.getInstance().clearDataMap();

		mPressListView = null;
	}

	private NewsReceiver receiver = new NewsReceiver(AppApplication.getAppContext()) {

		@Override
		protected void onDoGetLocNews() {

		}

		@Override
		protected void onWebappUpdateComplete(boolean status, String url, String resid, int version, String fileName) {

		}

		@Override
		protected void onSubcribeNavComplete() {

		}

		@Override
		protected void onRefreshSubsAdded() {
			// The entries now on screen are stored under mParentId, then shown again through the
			// cache so isChecked is recomputed. If the pane was empty, the stored list is empty
			// too, which is a cache miss, so the subscriptions are fetched anew.
			refreshDataMap();
			if (null != mParentId) {
				mPressAdapter.setCurrentId(mParentId);
				getSubsDetailDatas(mPressAdapter.getCurrentId());
			}
		}

		@Override
		protected void onGenerateUserInfoComplete() {

		}

		@Override
		protected void onOfflineNewsDownloadComplete() {

		}

		@Override
		protected void onUP_ServiceLogout() {

		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key is consumed and sent through finishPage, so the completion broadcast goes
		// out on this exit too.
		case KeyEvent.KEYCODE_BACK:
			finishPage();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void finishPage() {
		Intent boardcastIntent = new Intent(SUBSCRIBE_COMPLETE_INTENT);
		// The broadcast is sent before finish.
		sendBroadcast(boardcastIntent);

		finish();
		overridePendingTransition(R.anim.activity_notmove, R.anim.slide_out_right);
	}

}
