/*
 * Drives the main news screen: a horizontally scrolling bar of column tabs sits above a ViewPager
 * of per-column lists, and a sliding menu's enabled sides follow the current page. After the view
 * is built, NavColumnTask loads the column list for id 1505 from the local DAO or the network,
 * then builds the tab bar and a NewsListPageAdapter. A tab tap calls
 * setNavBarItemClicked(TextView) and then moves the pager, and the resulting onPageSelected calls
 * setNavBarItemClicked(int), so the highlighted tab, the sliding-menu mode and the stay-time
 * record stay in step. Day/night and subscription changes arrive as broadcasts registered in
 * onCreateView and released in onDestroyView. Time spent on each column is stored through
 * ActionDao, and tab changes are reported through UmsAgent.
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
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.SubscribeCenterActivity;
import com.cn21.android.news.activity.inter.OnLeftMenuClick;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.dao.ActionDao;
import com.cn21.android.news.dao.NavColumnEntityDAO;
import com.cn21.android.news.dao.entity.NavColumnEntity;
import com.cn21.android.news.dao.entity.UserActionEntity;
import com.cn21.android.news.net.NetAccessor;
import com.cn21.android.news.service.NewsReceiver;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.view.adapter.NewsListPageAdapter;
import com.google.gson.JsonObject;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.wbtech.ums.UmsAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 第一个页面显示的内容
 * 顶部导航
 */
public class CenterNewsFragment extends BaseFragment implements View.OnClickListener {
	
	private static final String TAG = CenterNewsFragment.class.getSimpleName();
	
	/**
	 * Taken from the hosting SlidingFragmentActivity in onCreateView. Its left/right enabling and
	 * touch mode are rewritten on every page change and after each adapter load.
	 */
	private SlidingMenu mSlidingMenu ;
	
	private RelativeLayout headerLeft = null;
	
	private RelativeLayout headerRight ;
	
	private TextView headerTitle = null; 
	
	private ImageView headerRightPic = null;
	
	private Button headerLeftBtn;
	
	// 导航模块布局
	private LinearLayout topNavBarLinearLayout = null;
	
	private RelativeLayout navBarContainer = null;
	
	private HorizontalScrollView topNavBar = null;
	
	private ViewPager mViewPager;
	
	/**
	 * Last selected pager page. onCreateView resets it to 0, initSlidingMenuMode reads it, and
	 * changeColor uses it to re-highlight the matching tab.
	 */
	private int mCurrentPageIndex = 0;
	
	/**
	 * Stays null until NavColumnTask receives a non-empty column list. A new instance is created
	 * each time that task succeeds, including on a retry.
	 */
	private NewsListPageAdapter adapter ;
	
	private Context mContext;
	
	private LinearLayout subLayout;
	
	private ImageView subsTagImgView;
	
	private RelativeLayout main_layout_center;
	
	private RelativeLayout loadingHintLay;
	
	/**
	 * Set in onAttach; the header's right button calls it.
	 */
	private OnLeftMenuClick clickCallback;

	// 当前列表
	private String CURRENT_COLUNM = "新闻";
	// 页面开始时间
	private long startColunmTime = System.currentTimeMillis();
	

	// 用户配置管理类
	private Preferences pref;
	
	/**
	 * Looks up the header, tab bar, pager, loading and failure views and attaches their listeners.
	 * onCreateView runs it before returning the view, because every other method uses these
	 * fields.
	 */
	private void initView(View containerView, LayoutInflater inflater) {
		Log.d(TAG, "initView()");
		ViewGroup headerContainer = (ViewGroup) containerView.findViewById(R.id.headerLayout);
		headerLeft = (RelativeLayout) headerContainer.findViewById(R.id.header_left);
		headerRight = (RelativeLayout) headerContainer.findViewById(R.id.header_right);
		headerTitle = (TextView) headerContainer.findViewById(R.id.header_title);
		headerRightPic = (ImageView) headerContainer.findViewById(R.id.header_userpic);
		headerLeftBtn = (Button) headerContainer.findViewById(R.id.header_left_btn);
		
		headerLeft.setOnClickListener(this);
		headerRight.setOnClickListener(this);
		
		// 上方导航模块
		topNavBar = (HorizontalScrollView) containerView.findViewById(R.id.topNavBarScrollView);
		topNavBar.setSmoothScrollingEnabled(true);
		topNavBarLinearLayout = (LinearLayout) containerView.findViewById(R.id.topNavBarLinearLayout);
		navBarContainer = (RelativeLayout) containerView.findViewById(R.id.navBarContainer);
		
		subLayout = (LinearLayout) containerView.findViewById(R.id.sub_tags);
		subLayout.setOnClickListener(onClickListener);
		
		subsTagImgView = (ImageView) containerView.findViewById(R.id.sub_tags_iv);
		
		// 加载ViewPager
		mViewPager = (ViewPager) containerView.findViewById(R.id.viewpager);
		// Page changes from swipes and from setCurrentItem both end up in
		// OnPageChange.onPageSelected.
		mViewPager.setOnPageChangeListener(new OnPageChange());
		
		LoadingMask = (RelativeLayout)containerView.findViewById(R.id.LoadingMask);
		// 点击失败刷新
		loadingFail = (RelativeLayout)containerView.findViewById(R.id.loadingFail);
		// Tapping the failure panel retries the load through loadingData.
		loadingFail.setOnClickListener(clickListener);
		// 加载提示
		loadingHintLay = (RelativeLayout)containerView.findViewById(R.id.loading_hint_layout);
	}
	

	/**
	 * Highlights the tapped tab at once, then finds its index and moves the pager there. That move
	 * fires onPageSelected, which records stay time and updates the sliding menu.
	 */
	private View.OnClickListener navBarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 改变当前选中项
			setNavBarItemClicked((TextView) v);
			// 改变当前页面
			int len = topNavBarLinearLayout.getChildCount() - 1;
			for (int i = 0; i < len; i++) {
				RelativeLayout frameLayout = (RelativeLayout) topNavBarLinearLayout.getChildAt(i);
				TextView item = (TextView) frameLayout.getChildAt(0);
				if (item.equals(v)) {
					mViewPager.setCurrentItem(i);
					break;
				}
			}
		}

	};

	/**
	 * 添加顶部导航条目
	 * @param position
	 */
	private void addNavBarItem(int position) {

		// Rebuilds the whole bar, so calling it again, as the subscription receiver does, leaves
		// no stale tabs.
		topNavBarLinearLayout.removeAllViews();
		int navWidth = ClientUtil.getClientWidth(mContext);
		int fragmentWidth = 0;//每项Item的宽度
		int textWidth = 0;//每项文字的宽度
		for (int i = 0; i < navColumns.size(); i++) {
			NavColumnEntity entity = navColumns.get(i);
			View view = LayoutInflater.from(mContext).inflate(R.layout.nav_bar_textview, null);
			RelativeLayout frameLayout = (RelativeLayout) view.findViewById(R.id.nav_bar_frame);
			TextView textVewItem = (TextView) view.findViewById(R.id.nav_bar_txt);

			// The tag carries the column entity. The clickable flag set here is overwritten when
			// setNavBarItemClicked runs at the end.
			textVewItem.setTag(entity);
			textVewItem.setText(entity.title);
			textVewItem.setOnClickListener(navBarClickListener);
			textVewItem.setClickable(!entity.ischecked);
			// Only the first tab is measured, and its width stands in for every tab. On a 720 px
			// screen with 6 tabs of 80 px, 480 < 720, so each tab gets 120 px. With 10 tabs, 800 ≥
			// 720 leaves fragmentWidth at 0, so each tab keeps 80 px and the bar scrolls.
			if (textWidth == 0) {
				// measure(0, 0) passes UNSPECIFIED specs, so the TextView reports its natural
				// width.
				textVewItem.measure(0, 0);
				textWidth = textVewItem.getMeasuredWidth();//文字长度
				if(navColumns.size() * textWidth < navWidth){
					fragmentWidth = navWidth/navColumns.size();
				}
			}
			
			LinearLayout.LayoutParams linearParams = null;
			if(fragmentWidth !=0 ){
				 linearParams = new LinearLayout.LayoutParams(fragmentWidth,  LinearLayout.LayoutParams.FILL_PARENT);
			}else{
				 linearParams = new LinearLayout.LayoutParams(textWidth,  LinearLayout.LayoutParams.FILL_PARENT);
			}
			linearParams.weight = 1;
			frameLayout.setLayoutParams(linearParams);
			topNavBarLinearLayout.addView(view);
			// An empty 45 dp FrameLayout is added after the last tab. The loops that walk the tabs
			// skip it by stopping at getChildCount() - 1.
			if (i == navColumns.size() - 1) {//添加占位元素
				int subWidth = ClientUtil.dip2px(mContext, 45);
				FrameLayout subView = new FrameLayout(mContext);
				subView.setLayoutParams(new ViewGroup.LayoutParams(subWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				topNavBarLinearLayout.addView(subView);
			}

		}
		// Calls the int overload, which closes the stay time of the previous column before
		// highlighting the tab at position.
		setNavBarItemClicked(position);
	}
	

	/**
	 * 设置Item选中
	 * 
	 * @param textView
	 */
	private void setNavBarItemClicked(TextView textView) {
		
		// 恢复未点击状态
		final int len = topNavBarLinearLayout.getChildCount() - 1;
		// Resets every tab except the spacer: it hides the triangle, sets the normal colour (the
		// night colour in mode 2) and makes the tab clickable again.
		for (int i = 0; i < len; i++) {
			
			RelativeLayout frameLayout = (RelativeLayout) topNavBarLinearLayout.getChildAt(i);
			TextView item = (TextView) frameLayout.getChildAt(0);
			ImageView triangleIv = (ImageView) frameLayout.getChildAt(1);
			triangleIv.setVisibility(View.INVISIBLE);
			item.setTextColor(mContext.getResources().getColor(R.color.nav_bar_normal));
			if (UIModeManager.getCurrtMode() == 2) {
				item.setTextColor(mContext.getResources().getColor(R.color.nav_bar_txt_nomal_night));
			} else {
				item.setTextColor(mContext.getResources().getColor(R.color.nav_bar_normal));
			}
			item.setClickable(true);
		}

		// 渲染选中效果
		ImageView imgView = (ImageView) ((RelativeLayout)textView.getParent()).getChildAt(1);
		// Child 1 of the tab frame is the triangle indicator; only the selected tab shows it.
		imgView.setVisibility(View.VISIBLE);
		textView.setTextColor(mContext.getResources().getColor(R.color.nav_bar_focus));
		if (UIModeManager.getCurrtMode() == 2) {
			textView.setTextColor(Color.parseColor("#7f8a98"));
			imgView.setImageResource(R.drawable.main_nav_triangle);
		} else {
			textView.setTextColor(mContext.getResources().getColor(R.color.nav_bar_focus));
			imgView.setImageResource(R.drawable.top_nav_bar_triangle);
		}
		// The selected tab is made unclickable, so navBarClickListener only fires for a different
		// tab.
		textView.setClickable(false);
		// 顶部模块，当前选中项尽可能居中显示
		final RelativeLayout frameLayout = (RelativeLayout) textView.getParent();
		final int left = frameLayout.getLeft();
		final int w = frameLayout.getWidth();
		final int navBarW = topNavBar.getWidth();
		// Scrolls so the tab's centre lines up with the bar's centre. A tab at left 600 with width
		// 120 in a 720 px bar gives 60 + 600 - 360 = 300.
		topNavBar.scrollTo(w / 2 + left - navBarW / 2, 0);
	}

	/**
	 * Of these receiver hooks, only the subscription-change callback does any work. The receiver
	 * is registered in onCreateView and unregistered in onDestroyView.
	 */
	private NewsReceiver receiver = new NewsReceiver(AppApplication.getAppContext()) {

		@Override
		protected void onGenerateUserInfoComplete() {
		}

		@Override
		protected void onOfflineNewsDownloadComplete() {
		}

		@Override
		protected void onSubcribeNavComplete() {
			// Reloads the columns from the local DAO off the main thread and refills navColumns in
			// place rather than replacing the reference. The views are updated afterwards on the
			// main thread in onPostExecute.
			new AsyncTask<Void, Void, Object>(){

				@Override
				protected Object doInBackground(Void... params) {
					
					// 渲染页面
					if(navColumns == null) {
						navColumns = new ArrayList<NavColumnEntity>();
					}
					navColumns.clear();
					List<NavColumnEntity> localNavColumns = NavColumnEntityDAO.getInstance().getNavColumnEntitiesById(1505);
					//将localNavColumns添加到navColumns集合中
					navColumns.addAll(localNavColumns);
					
					return null;
				}
				
				@Override
				protected void onPostExecute(Object result) {
					// Nothing happens if the pager was never built. Otherwise the adapter gets the
					// refreshed list, the sliding menu is re-evaluated and, when the list is
					// non-empty, both the pager and the tab bar return to the first column.
					if(adapter!=null && navColumns!=null) {
						adapter.setListData(navColumns);
						adapter.updateSubscribeColumn();
						adapter.notifyDataSetChanged();
						
						initSlidingMenuMode();
						if (navColumns.size() > 0) {
							mViewPager.setCurrentItem(0);
							addNavBarItem(0);
						}
					}
				}
				
			}.execute();

		}

		@Override
		protected void onWebappUpdateComplete(boolean updateStatus, String webappId, String webappName, int webappType, String webappUrl) {
		}

		@Override
		protected void onUP_ServiceLogout() {

		}

		@Override
		protected void onDoGetLocNews() {

		}

		@Override
		protected void onRefreshSubsAdded() {
			
		}
	};
	
	/**
	 * 获取到的监听
	 */
	private ClientGetChannelListListener bottleListener = new ClientGetChannelListListener() {
		
		@Override
		public void onGetNewsListResponse(JsonObject jsonObj, NewsAppClient.Client_Error error) {
		}
	};

	private List<NavColumnEntity> columnEntities = null;

	/**
	 * 订阅标签按钮点击事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.sub_tags:
				openSubActivity();
				break;

			}

		}
	};
	
	/**
	 * Fails at once with a clear message if the host does not implement OnLeftMenuClick, since the
	 * header's right button relies on it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			clickCallback = (OnLeftMenuClick) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnLeftMenuClick");
		}
	}
	
	/**
	 * The host must also be a SlidingFragmentActivity. Both receivers registered here are released
	 * in onDestroyView, so the registrations and unregistrations must stay paired.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mCurrentPageIndex = 0;
		// 取得侧滑菜单控制器
		mSlidingMenu = ((SlidingFragmentActivity) getActivity()).getSlidingMenu();
		mContext = getActivity();
		receiver.registerReceiver();
		// modeReceiver repaints with the current mode whenever a DAY_NIGHT_MODE_CHANGE broadcast
		// arrives.
		mContext.registerReceiver(modeReceiver, new IntentFilter("DAY_NIGHT_MODE_CHANGE"));
		View contentView = inflater.inflate(R.layout.main_layout_center, null);
		main_layout_center = (RelativeLayout) contentView.findViewById(R.id.main_layout_center);
		initView(contentView, inflater);
		return contentView;
	}
	
	/**
	 * The load starts here because NavColumnTask.onPreExecute touches views that onCreateView has
	 * already found.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 获取导航数据
		new NavColumnTask().execute();
	}
	
	/**
	 * Re-applies the day/night colours. Through changeNavBar this also re-highlights the current
	 * tab and sends its analytics event.
	 */
	@Override
	public void onResume() {
		super.onResume();
		changeColor(UIModeManager.getCurrtMode());
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		receiver.unregisterReceiver();
		// Closes the stay record for the current column. Unlike uploadNav, it stores the stay even
		// when it is under two seconds.
		mContext.unregisterReceiver(modeReceiver);
		long endColunmTime = System.currentTimeMillis();

		long stayTime = (endColunmTime - startColunmTime) / 1000L;
		insertStayAction(stayTime);
	}

	/**
	 * 通过反射清空子Fragment管理器，避免重新附加时复用已失效的实例
	 */
	@Override
	public void onDetach() {
		super.onDetach();

		// If the support library has no field of that name, the lookup throws and detaching fails
		// with a RuntimeException.
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 打开标签设置页面
	 */
	protected void openSubActivity() {

		// Logs an AddColumn event, then opens SubscribeCenterActivity with slide_in_right as the
		// enter animation and activity_notmove as the exit animation.
		UmsAgent.onEvent(mContext, "AddColumn");

		Intent intent = new Intent(getActivity(), SubscribeCenterActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove); 	

	}
	

	/**
	 * Column list shared by the tab bar and the adapter. NavColumnTask replaces this reference,
	 * while the subscription receiver clears and refills the same list.
	 */
	private List<NavColumnEntity> navColumns = new ArrayList<NavColumnEntity>();
	

	private class OnPageChange implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Keeps mCurrentPageIndex, the tab bar and the selected child fragment in step, then sets
		 * which edge may open the sliding menu. With 5 pages, page 0 allows only the right menu
		 * and page 4 only the left. Pages 1 to 3 allow neither side and use margin touch mode. A
		 * single page falls through to the last branch and allows both sides.
		 */
		@Override
		public void onPageSelected(int position) {
			mCurrentPageIndex = position;//当前滑动后的位置赋值给mCurrentPageIndex
			setNavBarItemClicked(position);//刷新顶部导航条
			setOfflineDownloadColumn(position);//设置当前viewpage的fragment选中
			int totalPageCount = adapter.getCount();

			if (position == 0 && totalPageCount > 1) { // 第一页
				
				mSlidingMenu.setSlidingLeftEnabled(false);
				mSlidingMenu.setSlidingRightEnabled(true);
				mSlidingMenu.setTouchModeAbove((SlidingMenu.TOUCHMODE_FULLSCREEN));// 侧滑的时候，页面内容可滑动
			} else if (position == totalPageCount - 1 && totalPageCount > 1) { // 最后一页
				
				mSlidingMenu.setSlidingLeftEnabled(true);
				mSlidingMenu.setSlidingRightEnabled(false);
				mSlidingMenu.setTouchModeAbove((SlidingMenu.TOUCHMODE_FULLSCREEN));// 侧滑的时候，页面内容可滑动
			} else if (position > 0 && position < totalPageCount - 1) {
				mSlidingMenu.setSlidingLeftEnabled(false);
				mSlidingMenu.setSlidingRightEnabled(false);
				mSlidingMenu.setTouchModeAbove((SlidingMenu.TOUCHMODE_MARGIN));// 仅边缘可触发侧滑
			} else {
				mSlidingMenu.setSlidingLeftEnabled(true);
				mSlidingMenu.setSlidingRightEnabled(true);
				mSlidingMenu.setTouchModeAbove((SlidingMenu.TOUCHMODE_FULLSCREEN));// 侧滑的时候，页面内容可滑动
			}
		}

	}

	/**
	 * 根据当前viewpage的位置设置侧滑菜单的手势模式
	 */
	@Override
	public void initSlidingMenuMode() {
		
		// Applies the same rules as onPageSelected, but to mCurrentPageIndex; used after an
		// adapter load. Does nothing while adapter is null.
		if (adapter != null) {
			int totalPageCount = adapter.getCount();
				Log.d("initSlidingMenuMode", "initSlidingMenuMode() mCurrentPageIndex : " + mCurrentPageIndex);
				//mCurrentPageIndex当前页的位置
				if (mCurrentPageIndex == 0 && totalPageCount > 1) { // 第一页
					
					mSlidingMenu.setSlidingLeftEnabled(false);
					mSlidingMenu.setSlidingRightEnabled(true);
					mSlidingMenu.setTouchModeAbove((SlidingMenu.TOUCHMODE_FULLSCREEN));// 侧滑的时候，页面内容可滑动
				} else if (mCurrentPageIndex == totalPageCount - 1 && totalPageCount > 1) { // 最后一页
					
					mSlidingMenu.setSlidingLeftEnabled(true);
					mSlidingMenu.setSlidingRightEnabled(false);
					mSlidingMenu.setTouchModeAbove((SlidingMenu.TOUCHMODE_FULLSCREEN));// 侧滑的时候，页面内容可滑动
				} else if (mCurrentPageIndex > 0 && mCurrentPageIndex < totalPageCount - 1) {
					mSlidingMenu.setSlidingLeftEnabled(false);
					mSlidingMenu.setSlidingRightEnabled(false);
					mSlidingMenu.setTouchModeAbove((SlidingMenu.TOUCHMODE_MARGIN));// 仅边缘可触发侧滑
				} else {
					mSlidingMenu.setSlidingLeftEnabled(true);
					mSlidingMenu.setSlidingRightEnabled(true);
					mSlidingMenu.setTouchModeAbove((SlidingMenu.TOUCHMODE_FULLSCREEN));// 侧滑的时候，页面内容可滑动
				}
		} 
	}

	/**
	 * Loads the columns in the background and builds the tab bar and pager on the main thread. It
	 * is started from onActivityCreated and again from loadingData on retry.
	 */
	private class NavColumnTask extends AsyncTask<String, Void, List<NavColumnEntity>> {

		@Override
		protected void onPreExecute() {
			// Shows the loading hint and mask before the background work begins.
			loadingHintLay.setVisibility(View.VISIBLE);
			showLoadingMask(); // 显示加载提示
		}

		@Override
		protected List<NavColumnEntity> doInBackground(String... params) {
			// The network is used when no sync has happened, when the local list is null or empty,
			// or when the stored nav version is below the app version. Both flags are written
			// only when the network call returns columns; otherwise the local list is kept and the
			// next run fetches again.
			List<NavColumnEntity> mNavColumnList = NavColumnEntityDAO.getInstance().getNavColumnEntitiesById(1505);
			/**
			 * 当尚未同步过、navdata数据为空或者navdata数据版本低于客户端版本时，从网络获取
			 */
			if (!DefaultShared.getBoolean("getNewsNav", false) || mNavColumnList == null || mNavColumnList.size() < 1 || DefaultShared.getInt("update_navdata_versionCode", 0) < AppApplication.getAppVersion()){	
				List<NavColumnEntity> fetchedList = NetAccessor.getNavColunmList(mContext,1505);
				if (fetchedList.size() > 0) {
					mNavColumnList = fetchedList;
					DefaultShared.putBoolean("getNewsNav", true);
					DefaultShared.putInt("update_navdata_versionCode", AppApplication.getAppVersion());
				}
			}	
			return mNavColumnList;
		}

		@Override
		protected void onPostExecute(List<NavColumnEntity> result) {

			// The fragment may have been detached while the task ran. getChildFragmentManager
			// would then throw, so the result is dropped.
			if (!CenterNewsFragment.this.isAdded()) {
				return;
			}
			navColumns = result;
			if (navColumns != null && navColumns.size() > 0) {
				loadingHintLay.setVisibility(View.GONE);
				hideLoadingTip();
				// The tab bar can be built before the adapter exists because addNavBarItem reads
				// only navColumns.
				addNavBarItem(0);
				adapter = new NewsListPageAdapter(getChildFragmentManager(), navColumns);
				final Handler handler = new Handler();
				// setAdapter is posted 50 ms later rather than called directly, and the runnable
				// checks mViewPager and adapter for null before using them.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (mViewPager != null && adapter != null) {
							mViewPager.setAdapter(adapter);
						}
					}
				}, 50);

				// Runs before the delayed setAdapter, taking the page count from the new adapter
				// itself.
				initSlidingMenuMode();
			} else {
				// 弹出错误提示，加载失败
				loadingHintLay.setVisibility(View.VISIBLE);
				// A null or empty list leaves the hint visible and shows the failure panel, whose
				// click listener retries.
				showLoadingFail();
			}
		}

	}
	
	
	/**
	 * 通知当前页的fragment已被选中
	 * @param position  得到position
	 */
	private void setOfflineDownloadColumn(int position) {
		
		Log.d(TAG, "setOfflineDownloadColumn() position : " + position);
		
		// Asks the adapter for the fragment at position and marks it selected. A null result is
		// skipped.
		BaseFragment fragment = adapter.getCurrentFragment(position);
		if(fragment != null) {
			fragment.selected(true);
		}
		
	}

	/**
	 * Builds an in-memory column with a fixed title and id, and leftColumnId 1505, the same id
	 * this fragment loads columns for. It is not read from the DAO.
	 */
	public static NavColumnEntity getDefaultNavColumnEntity() {
		NavColumnEntity mNavColumnEntity = new NavColumnEntity();
		mNavColumnEntity.title = "首页";
		mNavColumnEntity.columnId = "1760r";
		mNavColumnEntity.thumbImgUrl = "http://images.example/photos/album/20130517/o/8C180DB3CA58B853F3BE43FE80B799BF.png";
		mNavColumnEntity.articleType = "0";
		mNavColumnEntity.leftColumnId = 1505; // 默认的leftColumnId
		return mNavColumnEntity;
	}
	
	/**
	 * Same as getDefaultNavColumnEntity, but for the 听新闻 column with its own id.
	 */
	public static NavColumnEntity getListenNewsNavColumnEntity() {
		NavColumnEntity mNavColumnEntity = new NavColumnEntity();
		mNavColumnEntity.title = "听新闻";
		mNavColumnEntity.columnId = "2014r";
		mNavColumnEntity.thumbImgUrl = "http://images.example/photos/album/20130517/o/8C180DB3CA58B853F3BE43FE80B799BF.png";
		mNavColumnEntity.articleType = "0";
		mNavColumnEntity.leftColumnId = 1505; // 默认的leftColumnId
		return mNavColumnEntity;
	}

	/**
	 * In the header, the left button toggles the sliding menu and logs LeftDrawer; the right
	 * button forwards to the host through OnLeftMenuClick.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.header_left:
			if (mSlidingMenu.isMenuShowing()) {
				mSlidingMenu.showContent();
			} else {
				mSlidingMenu.showMenu();
			}
			/**
			 * 统计：左侧抽屉
			 */
			UmsAgent.onEvent(mContext, "LeftDrawer");
			break;

		case R.id.header_right:
			clickCallback.onOpenRightFragment();
			break;

		}
	}

	/**
	 * Retry path: without a network it shows the failure panel again instead of starting the task.
	 */
	protected void loadingData() {
		loadingHintLay.setVisibility(View.VISIBLE);
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			showLoadingMask();
			new NavColumnTask().execute();
		} else {
			showLoadingFail();
		}
	}

	@Override
	public void changeColor(int mode) {
		// Mode 2 applies the night resources and any other value the day ones.
		if (mode == 2) {
			navBarContainer.setBackgroundResource(R.color.night_header_bg);
			topNavBar.setBackgroundResource(R.drawable.top_main_nav_night_bg);
			headerLeftBtn.setBackgroundResource(R.drawable.top_left_night);
			headerRightPic.setBackgroundResource(R.drawable.top_right_night);
			subsTagImgView.setBackgroundResource(R.drawable.top_nav_add_btn_night_selector);
			main_layout_center.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
		} else {
			navBarContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));
			topNavBar.setBackgroundResource(R.drawable.top_nav_bar_bg);
			headerLeftBtn.setBackgroundResource(R.drawable.header_left_icon);
			headerRightPic.setBackgroundResource(R.drawable.header_right_icon);
			subsTagImgView.setBackgroundResource(R.drawable.top_nav_add_btn_selector);
			main_layout_center.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}

		// Re-applies the tab colours for the current page. This also resets the current column
		// title and sends its analytics event.
		changeNavBar(mCurrentPageIndex);

	}

	/**
	 * Repaints with whatever mode UIModeManager reports when the broadcast arrives; the intent's
	 * contents are ignored.
	 */
	private BroadcastReceiver modeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			changeColor(UIModeManager.getCurrtMode());
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.loadingFail:
				loadingData();
				break;
			}
		}
	};

	
	/**
	 * 当颜色改变的时候更改字体的颜色
	 * 如果直接设置颜色，每次设置的时候都是有条件的
	 * @param index
	 */
	private void changeNavBar(int index) {
		// getChildAt returns null for an index past the end, for example before any tabs exist,
		// and then nothing happens. Otherwise the tab is highlighted, its title becomes the column
		// used for stay-time records, and that column's event is sent.
		RelativeLayout frameLayout = (RelativeLayout) topNavBarLinearLayout.getChildAt(index);
		if (frameLayout != null) {
			TextView textView = (TextView) frameLayout.getChildAt(0);
			setNavBarItemClicked(textView);
			// 刷新标签名
			CURRENT_COLUNM = ((TextView) frameLayout.getChildAt(0)).getText().toString();
			setUmsEvent(CURRENT_COLUNM);
		}
	}
	
	
	private void setUmsEvent(String nav_colunm_title) {

		/**
		 * 新闻:News，科技:IT，体育:Sports，娱乐:Et，探索:Exploration，财经:Finance，汽车:Auto
		 * 星座:Constellation，军事:Military，搞笑:Humor, 女性：Female
		 */
		if (nav_colunm_title.equals("新闻")) {
			UmsAgent.onEvent(mContext, "News");
		} else if (nav_colunm_title.equals("娱乐")) {
			UmsAgent.onEvent(mContext, "Et");
		} else if (nav_colunm_title.equals("科技")) {
			UmsAgent.onEvent(mContext, "IT");
		} else if (nav_colunm_title.equals("体育")) {
			UmsAgent.onEvent(mContext, "Sports");
		} else if (nav_colunm_title.equals("探索")) {
			UmsAgent.onEvent(mContext, "Exploration");
		} else if (nav_colunm_title.equals("财经")) {
			UmsAgent.onEvent(mContext, "Finance");
		} else if (nav_colunm_title.equals("汽车")) {
			UmsAgent.onEvent(mContext, "Auto");
		} else if (nav_colunm_title.equals("星座")) {
			UmsAgent.onEvent(mContext, "Constellation");
		} else if (nav_colunm_title.equals("军事")) {
			UmsAgent.onEvent(mContext, "Military");
		} else if (nav_colunm_title.equals("搞笑")) {
			UmsAgent.onEvent(mContext, "Humor");
		} else if (nav_colunm_title.equals("女性")) {
			UmsAgent.onEvent(mContext, "Female");
		} else if (nav_colunm_title.equals("首页")) {
			UmsAgent.onEvent(mContext, "ShouYe");
		}else if (nav_colunm_title.equals("听新闻")) {
			UmsAgent.onEvent(mContext, "TingXinWen");
		}
	}
	
	private void uploadNav() {
		// Closes the stay period for CURRENT_COLUNM and starts a new one, truncating to whole
		// seconds. 5400 ms gives 5 and is stored; 1900 ms gives 1 and is dropped, but the start
		// time still moves forward.
		long endColunmTime = System.currentTimeMillis();
		long stayTime = (endColunmTime - startColunmTime) / 1000L;
		if (stayTime > 1) {
			insertStayAction(stayTime);
		}
		startColunmTime = endColunmTime;
	}

	private void insertStayAction(long stayTime) {

		// Stores one STAY_TIME action of the LIST stay type, carrying the current column title and
		// the seconds, through ActionDao.
		UserActionEntity actionEntity = new UserActionEntity();
		actionEntity.ACTION = UserActionEntity.Action_Info.STAY_TIME.name();
		actionEntity.ACTION_MSG = actionEntity.getStayTimeMsg(UserActionEntity.Stay_Tpye.LIST.name(), CURRENT_COLUNM, String.valueOf(stayTime));
		ActionDao.get(mContext).add(actionEntity);

	}


	private void setNavBarItemClicked(int index) {
		// 释放上一个选中的标签停留的时间
		uploadNav();
		changeNavBar(index);
	}
}
