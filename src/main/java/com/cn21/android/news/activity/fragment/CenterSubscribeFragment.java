/*
 * Shows the user's subscriptions in a list inside a sliding-menu activity, and shows an
 * empty-state panel when there are none. The list is read from the local subscription store on a
 * background task. onCreateView registers three receivers and builds the views, onActivityCreated
 * starts the first load, and onDestroyView unregisters the receivers and clears the shared
 * subscription cache. A sync-complete or refresh broadcast reloads the list, and a refresh also
 * restarts the sync service when a user id is stored and the network is up. A day/night broadcast
 * restyles the views through changeColor.
 */
package com.cn21.android.news.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.BaseActivity;
import com.cn21.android.news.activity.ListAllSubscriptionsActivity;
import com.cn21.android.news.activity.NewsListActivity;
import com.cn21.android.news.activity.inter.OnLeftMenuClick;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.business.GetPressSubscriptionsManager;
import com.cn21.android.news.client.MyRelativeLayout;
import com.cn21.android.news.dao.SubscribeDAO;
import com.cn21.android.news.dao.entity.SubscriptionDetailEntity;
import com.cn21.android.news.service.NewsReceiver;
import com.cn21.android.news.service.SyncSubscribeService;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.view.adapter.SubscriptionsAddedAdapter;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.wbtech.ums.UmsAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CenterSubscribeFragment extends BaseFragment {

	/**
	 * Broadcast action that SyncCompleteReceiver matches; onCreateView registers the receiver with
	 * a filter holding only this action.
	 */
	public final static String ACTION_SYNC_SUBSCRIBE_COMPLETE = "Action_Sync_Subscribe_Complete";

	private static final String TAG = CenterSubscribeFragment.class.getSimpleName();

	// 必须实现的接口回调
	private OnLeftMenuClick clickCallback;

	private SlidingMenu mSlidingMenu;

	private RelativeLayout headerLeft;
	private TextView headerTitle = null;
	private RelativeLayout headerRight;
	private RelativeLayout subcription_footer_rly;

	/**
	 * initView hands this same list object to the adapter, and setListDatas changes it in place,
	 * so the adapter sees new contents once notified. Clear and addAll run inside one synchronized
	 * block so no reader sees the list empty between the two steps.
	 */
	private List<SubscriptionDetailEntity> mAddedSubsEntityList = Collections
			.synchronizedList(new ArrayList<SubscriptionDetailEntity>());

	// ListView
	private ListView mSubscriptionsLv;
	// ListView adpater
	private SubscriptionsAddedAdapter mAdapter;
	private LayoutInflater mInflater;
	private Activity mContext;

	// Tips
	private LinearLayout mNoSubsciptionLly;
	private TextView mNoSubscriptionTv;
	private ImageView mNoSubsciptionIv;
	private View addSubscriptionView;
	private View addSubscriptionBtn;
	private Button mAddSubscriptionBtn;
	private int currentPage = 1;

	/**
	 * Of the callbacks overridden here, only onRefreshSubsAdded acts; onCreateView registers this
	 * receiver and onDestroyView unregisters it.
	 */
	private NewsReceiver receiver = new NewsReceiver(AppApplication.getAppContext()) {

		@Override
		protected void onWebappUpdateComplete(boolean updateStatus, String webappId, String webappName,
				int webappType, String WebappUrl) {

		}

		@Override
		protected void onUP_ServiceLogout() {

		}

		@Override
		protected void onSubcribeNavComplete() {

		}

		@Override
		protected void onRefreshSubsAdded() {

			// The list is reloaded from the database first, so it refreshes even when no user is
			// logged in.
			setListDatas(null);
			String userId = DefaultShared.getString("UP_USER_ID", "");
			// With no stored user id (empty default), only the local reload happens and no sync is
			// started.
			if(TextUtils.isEmpty(userId)){
				return;
			}

			// 重新拉取一次订阅信息
			if(NetworkUtil.isNetworkAvailable(mContext)) {//有网络才去同步
				Intent intent = new Intent(mContext, SyncSubscribeService.class);
				// Stopping before starting means a running sync is ended and a new one begins,
				// rather than the running one just getting another start command.
				mContext.stopService(intent);
				mContext.startService(intent);
			}
		}

		@Override
		protected void onOfflineNewsDownloadComplete() {

		}

		@Override
		protected void onGenerateUserInfoComplete() {

		}

		@Override
		protected void onDoGetLocNews() {

		}
	};

	/**接收同步订阅完成的广播，刷新订阅列表**/
	class SyncCompleteReceiver extends BroadcastReceiver {
		/**
		 * Reloads the list from the database only for the sync-complete action; other actions are
		 * ignored.
		 */
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_SYNC_SUBSCRIBE_COMPLETE.equals(action)) {
				setListDatas(null);
				Log.d(TAG, "*********  ACTION_SYNC_SUBSCRIBE_COMPLETE   *********");
			}
		}
	}

	private SyncCompleteReceiver syncCompleteReceiver;
	private MyRelativeLayout mLeftSubLayout;
	private TextView mMysub;
	private LinearLayout mTabContentFrame;
	
	/**
	 * Reads the current mode from UIModeManager instead of from the intent, so the broadcast needs
	 * no extras.
	 */
	private BroadcastReceiver modeReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            changeColor(UIModeManager.getCurrtMode());
        }  
    }; 

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// 验证接口类，接口类会强制要求外类必须实现某个方法接口
		try {
			// The host activity must implement OnLeftMenuClick. The exception is rethrown with the
			// activity's name, so a wrong host fails at attach rather than on the first header
			// click.
			clickCallback = (OnLeftMenuClick) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnLeftMenuClick");
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host must also be a SlidingFragmentActivity, or this cast throws. The header click
		// handler and initSlidingMenuMode use the menu taken here.
		mSlidingMenu = ((SlidingFragmentActivity) getActivity()).getSlidingMenu();
		mContext = getActivity();
		// 页面通讯
		receiver.registerReceiver();

		syncCompleteReceiver = new SyncCompleteReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_SYNC_SUBSCRIBE_COMPLETE);//同步订阅成功的广播
		mContext.registerReceiver(syncCompleteReceiver, intentFilter);
		
		mContext.registerReceiver(modeReceiver, new IntentFilter("DAY_NIGHT_MODE_CHANGE"));
		
		View viewFragment = inflater.inflate(R.layout.left_subscription_layout, null);
		mMysub = (TextView) viewFragment.findViewById(R.id.mysub);
		mLeftSubLayout = (MyRelativeLayout) viewFragment.findViewById(R.id.left_sub_layout);
		// initView creates mAdapter, which onResume, changeColor and setListDatas all use, so it
		// must run before any of them.
		initView(viewFragment, inflater);
		return viewFragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		mInflater = LayoutInflater.from(getActivity());
		
		// Re-applies the day/night colours on each resume, since a mode broadcast can be missed
		// while the fragment is in the background.
		changeColor(UIModeManager.getCurrtMode());
		
		mAdapter.notifyDataSetChanged();
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Passing null starts the first database load; its result reaches the views
		// asynchronously.
		setListDatas(null);
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onDestroyView() {
		super.onDestroyView();
		// Clears the shared subscription cache that setListDatas fills, and unregisters the
		// receivers added in onCreateView.
		GetPressSubscriptionsManager.getInstance().clearCacheList();
		GetPressSubscriptionsManager.getInstance().clearDataMap();
		receiver.unregisterReceiver();

		mContext.unregisterReceiver(syncCompleteReceiver);
		mContext.unregisterReceiver(modeReceiver);
	}

	/**
	 * 填充已订阅列表的内容
	 * 
	 * @param datalist
	 *            : null 表示从数据库重新读取，非null则直接使用该列表
	 */
	private void setListDatas(List<SubscriptionDetailEntity> datalist) {
		// A non-null list is copied in directly on the calling thread, and an empty list clears
		// the display. This path only updates the list and adapter; the visibility switch and
		// cache update happen only in the database path below.
		if (datalist != null) {
			synchronized (mAddedSubsEntityList) {
				mAddedSubsEntityList.clear();
				if (!datalist.isEmpty()) {
					mAddedSubsEntityList.addAll(datalist);
				}
			}
			mAdapter.notifyDataSetChanged();
		} else {
			// The database query runs in doInBackground and the result is applied in onPostExecute
			// on the UI thread. A null result leaves the list, views and cache unchanged.
			new AsyncTask<String, Void, List<SubscriptionDetailEntity>>() {
				protected List<SubscriptionDetailEntity> doInBackground(String... params) {
					return SubscribeDAO.getInstance().getSubscriptionEntities();
				}

				protected void onPostExecute(final List<SubscriptionDetailEntity> tmpEntities) {
					if (tmpEntities != null) {
						synchronized (mAddedSubsEntityList) {
							mAddedSubsEntityList.clear();
							mAddedSubsEntityList.addAll(tmpEntities);
						}
						mAdapter.setData(mAddedSubsEntityList);
						mAdapter.notifyDataSetChanged();

						// Publishes the loaded entities to GetPressSubscriptionsManager;
						// onDestroyView clears that cache again.
						GetPressSubscriptionsManager.getInstance().setSubsList(tmpEntities);

						// onPostExecute already runs on the UI thread, so this runs at once. For
						// example, 3 entities show the list and hide the empty panel, while 0
						// entities hide the list and show the panel.
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mAddedSubsEntityList.size() > 0) {
									mSubscriptionsLv.setVisibility(View.VISIBLE);
									mNoSubsciptionLly.setVisibility(View.GONE);
								} else {
									mSubscriptionsLv.setVisibility(View.GONE);
									mNoSubsciptionLly.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}
			}.execute("");
		}
	}

	private void initView(View view, LayoutInflater inflater) {
		
		ViewGroup viewSubscriptionHeader = (ViewGroup) view.findViewById(R.id.headerLayout);
		headerLeft = (RelativeLayout) viewSubscriptionHeader.findViewById(R.id.header_left);
		headerRight = (RelativeLayout) viewSubscriptionHeader.findViewById(R.id.header_right);
		headerTitle = (TextView) viewSubscriptionHeader.findViewById(R.id.header_title);
		headerTitle.setText("订阅");
		headerLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the left menu: closes it if open, otherwise opens it, then logs the
				// click as a usage event.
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
				// Delegates to the host activity, checked in onAttach to implement this callback.
				clickCallback.onOpenRightFragment();
			}
		});

		subcription_footer_rly = (RelativeLayout) view.findViewById(R.id.subcription_footer_rly);
		addSubscriptionBtn = view.findViewById(R.id.add_subscription_btn);
		addSubscriptionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openSubsActivity();
			}
		});
		mSubscriptionsLv = (ListView) view.findViewById(R.id.has_subscripted_lv);

		mSubscriptionsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// No header views are added to the list, so the click position indexes the adapter
				// directly. The entity's listIds value is passed on as the column id, with a null
				// url.
				SubscriptionDetailEntity subscriptionDetailEntity = mAdapter.getItem(position);
				String columnId = subscriptionDetailEntity.listIds;
				String title = subscriptionDetailEntity.title;
				int pressId = subscriptionDetailEntity.pressId;

				String url = null;
				NewsListActivity.actionNewsListActivity(mContext, url, columnId, title, pressId);
			}
		});

		// The adapter shares mAddedSubsEntityList instead of a copy, and the host is cast to
		// BaseActivity here.
		mAdapter = new SubscriptionsAddedAdapter(mAddedSubsEntityList, (BaseActivity) mContext);
		mSubscriptionsLv.setAdapter(mAdapter);
		
		mNoSubsciptionLly = (LinearLayout) view.findViewById(R.id.no_subscription_lly);
		mNoSubscriptionTv = (TextView) view.findViewById(R.id.no_subscription_tv);
		mNoSubsciptionIv = (ImageView) view.findViewById(R.id.no_subscription_iv);

		// Configures the sliding menu only after the views exist; initSlidingMenuMode has no
		// dependence on them.
		initSlidingMenuMode();
	}

	private void openSubsActivity() {
		Intent intent = new Intent(getActivity(), ListAllSubscriptionsActivity.class);
		startActivity(intent);
		// The transition override follows startActivity so it applies to the activity just
		// started.
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
	}

	@Override
	public void initSlidingMenuMode() {
		Log.d("initSlidingMenuMode", " CenterSubscribeFragment > initSlidingMenuMode()");
		mSlidingMenu.setSlidingLeftEnabled(true);
		mSlidingMenu.setSlidingRightEnabled(true);
		// Enables both side menus and lets a drag anywhere on the content open them.
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	@Override
	public void changeColor(int currtMode) {
		// 2 为夜间模式
		if(2 == currtMode) {
			mMysub.setTextColor(mContext.getResources().getColor(R.color.title_night));
			addSubscriptionBtn.setBackgroundResource(R.drawable.bottle_get_button_night_selector);
			mLeftSubLayout.setBackgroundResource(R.color.subscribe_frag_night_bg);
			subcription_footer_rly.setBackgroundResource(R.drawable.bottle_foot_nav_night);
			mNoSubscriptionTv.setTextColor(Color.parseColor("#616871"));
			mNoSubsciptionIv.setImageResource(R.drawable.read_icon_night);
		}else {
			mMysub.setTextColor(mContext.getResources().getColor(R.color.mysub));
			addSubscriptionBtn.setBackgroundResource(R.drawable.bottle_get_button_selector);
			mLeftSubLayout.setBackgroundResource(R.color.subscribe_frag_bg);
			subcription_footer_rly.setBackgroundResource(R.drawable.bottle_foot_nav);
			mNoSubscriptionTv.setTextColor(Color.parseColor("#8c8c8c"));
			mNoSubsciptionIv.setImageResource(R.drawable.icon_subsciption);
		}
		
		// The adapter is re-notified so visible rows redraw and can pick up the new mode. The null
		// check covers a call made before initView has created the adapter.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

}
