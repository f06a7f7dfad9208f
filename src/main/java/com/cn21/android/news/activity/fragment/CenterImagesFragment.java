/*
 * Builds a screen with a header, a horizontally scrolling tab bar of columns and a ViewPager whose
 * pages come from NewsListPageAdapter. Once the activity is created, a background task reads the
 * column list from the local DAO. It fetches the list over the network when a flag, an empty
 * result or a stale stored version code calls for it. On success it builds the tab bar and
 * attaches the adapter to the pager after a short delay. Tab clicks and page swipes both reach
 * setNavBarItemClicked(int), which logs the time spent on the column being left, highlights the
 * new tab and recentres the bar. The host activity must implement OnLeftMenuClick and be a
 * SlidingFragmentActivity, whose menu edges follow the current page.
 */
package com.cn21.android.news.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.inter.OnLeftMenuClick;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.dao.ActionDao;
import com.cn21.android.news.dao.NavColumnEntityDAO;
import com.cn21.android.news.dao.entity.NavColumnEntity;
import com.cn21.android.news.dao.entity.UserActionEntity;
import com.cn21.android.news.net.NetAccessor;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.PreferencesUtil;
import com.cn21.android.news.view.adapter.NewsListPageAdapter;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.wbtech.ums.UmsAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片页面
 */
public class CenterImagesFragment extends DrawerChildViewFragment {

	private static final String TAG = CenterImagesFragment.class.getSimpleName();
	private Context mContext;
	private SlidingMenu mSlidingMenu;
	private RelativeLayout headerLeft = null;
	private RelativeLayout headerRight;
	private TextView headerTitle = null;
	private ViewPager mViewPager;
	private LinearLayout topNavBarLinearLayout = null;
	private HorizontalScrollView topNavBar = null;
	private RelativeLayout loadingHintLay;
	private RelativeLayout navBarContainer = null;
	private Preferences pref;
	private LinearLayout subLayout;//订阅
	/**
	 * Set by onPageSelected and read by initSlidingMenuMode and changeColor; stays 0 until the
	 * user changes page.
	 */
	private int mCurrentPageIndex = 0;
	private RelativeLayout main_layout_center;
	private NewsListPageAdapter adapter;
	private OnLeftMenuClick clickCallback;
	/**
	 * Label written into stay-time actions; changeNavBar replaces it with the selected tab's text.
	 */
	private String CURRENT_COLUNM = "新闻";
	/**
	 * Start of the current stay interval; uploadNav moves it forward each time a tab is selected.
	 */
	private long startColunmTime = System.currentTimeMillis();
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		//Context [maybe activity] implements OnLeftMenuClick. Notice about it.
  	try {
  		// Failing here at attach time lets the header's right button call onOpenRightFragment
  		// later without a check.
  		clickCallback = (OnLeftMenuClick) activity;
  	} catch (ClassCastException e) {
  		throw new ClassCastException(activity.toString() + " must implement OnLeftMenuClick");
  	}
	}
	
	@Override
	protected ViewGroup createContainerView(LayoutInflater inflater) {
		ViewGroup mContainer = (ViewGroup) inflater.inflate(R.layout.main_layout_center, null);
		return mContainer;
	}
	
	private List<NavColumnEntity> navColumns = new ArrayList<NavColumnEntity>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Throws ClassCastException unless the host is a SlidingFragmentActivity.
		mSlidingMenu = (((SlidingFragmentActivity)getActivity()).getSlidingMenu());
		mContext = getActivity();
		View view = inflater.inflate(R.layout.main_layout_center, null);
		main_layout_center = (RelativeLayout) view.findViewById(R.id.main_layout_center);
		initView(view, inflater);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pref = new Preferences(mContext);
		// Started here rather than in onCreate because onPostExecute uses views that onCreateView
		// has already looked up.
		new NavColumnTask().execute();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the colour mode on every resume, so a mode change made while this screen was
		// hidden is shown.
		changeColor(UIModeManager.getCurrtMode());
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		long endColunmTime = System.currentTimeMillis();
		// The final interval is recorded even when it is under two seconds, unlike the filtered
		// intervals in uploadNav.
		long stayTime = (endColunmTime - startColunmTime) / 1000;
		insertStayAction(stayTime);
	}
	
	/**
	 * 初始化视图
	 * 
	 * @param v 父视图
	 * @param inflater  用于加载视图
	 */
	private void initView(View v, LayoutInflater inflater) {

		final ViewGroup headerContainer = (ViewGroup) v.findViewById(R.id.headerLayout);
		headerLeft = (RelativeLayout) headerContainer.findViewById(R.id.header_left);
		headerRight = (RelativeLayout) headerContainer.findViewById(R.id.header_right);
		headerTitle = (TextView) headerContainer.findViewById(R.id.header_title);
		headerTitle.setText(mContext.getString(R.string.read_image));
		//按钮左--彩蛋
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
		//按钮右--打开最右侧的Drawer
		headerRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickCallback.onOpenRightFragment();
			}
		});
		topNavBar = (HorizontalScrollView) v.findViewById(R.id.topNavBarScrollView);
		topNavBar.setSmoothScrollingEnabled(true);
		topNavBarLinearLayout = (LinearLayout) v.findViewById(R.id.topNavBarLinearLayout);
		navBarContainer = (RelativeLayout) v.findViewById(R.id.navBarContainer);

		subLayout = (LinearLayout) v.findViewById(R.id.sub_tags);
		subLayout.setVisibility(View.GONE);

		LoadingMask = (RelativeLayout) v.findViewById(R.id.LoadingMask);
		loadingFail = (RelativeLayout)v.findViewById(R.id.loadingFail);
		loadingFail.setOnClickListener(clickListener);
		loadingHintLay = (RelativeLayout) v.findViewById( R.id.loading_hint_layout);//显示mLoadingHintLay

		mViewPager = (ViewPager) v.findViewById(R.id.viewpager);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				mCurrentPageIndex = position;
				Log.d(TAG, "onPageSelected:"+position);
				// The int overload logs the stay before changeNavBar renames CURRENT_COLUNM, so
				// the time goes to the column being left.
				setNavBarItemClicked(position);
				initSlidingMenuMode();
			}
		});

	}

	/**
	 * 增加顶部的导航栏
	 */
	private void addNavBarItem(int position) {
		// Clearing first keeps a rebuild after a retry from duplicating tabs.
		topNavBarLinearLayout.removeAllViews();
		int navW = ClientUtil.getClientWidth(mContext);
		int w = 0;
		int avgw=0;
		
		for (int i = 0; i < navColumns.size(); i++) {
			NavColumnEntity navColumn = (NavColumnEntity) navColumns.get(i);
			View navbarItem = LayoutInflater.from(mContext).inflate(R.layout.nav_bar_textview, null);
			RelativeLayout fragment_tab_item = (RelativeLayout) navbarItem.findViewById(R.id.nav_bar_frame);
			TextView tnavViewItem = (TextView) navbarItem.findViewById(R.id.nav_bar_txt);
			tnavViewItem.setTag(navColumn);
			tnavViewItem.setText(navColumn.title);
			tnavViewItem.setOnClickListener(navBarClickListener);
			// The column flagged as checked starts non-clickable, the same state the selected tab
			// gets later.
			tnavViewItem.setClickable((navColumn.ischecked)? false:true);
			//设置初始文字颜色
			if(PreferencesUtil.getBoolean(R.string.pref_key_nightMode)){
				tnavViewItem.setTextColor(Color.parseColor("#939393"));
			}else{
				tnavViewItem.setTextColor(Color.parseColor("#B4000000"));
			}
			//计算宽度以便设置平均宽度
			if(w==0){
				// Only the first tab is measured, and its width is used for every tab. With width
				// 120, 4 columns and a 720 px screen, 480 < 720, so each tab gets 720/4 = 180.
				// With 8 columns, 960 ≥ 720, so each tab stays 120 and the bar scrolls.
				tnavViewItem.measure(0, 0);
				int measuredWidth = tnavViewItem.getMeasuredWidth();
				w = measuredWidth;
				if(w * navColumns.size() < navW) avgw = navW / navColumns.size();
			}
			LinearLayout.LayoutParams params;
			if(avgw!=0){
				params = new LinearLayout.LayoutParams(avgw, LinearLayout.LayoutParams.MATCH_PARENT);
			} else {
				params = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT);
			}
			// Weight 1 lets the tabs share any leftover width of the horizontal LinearLayout.
			params.weight = 1;
			fragment_tab_item.setLayoutParams(params);
			topNavBarLinearLayout.addView(navbarItem);
			// The 45 dp empty FrameLayout added after the last tab is always the last child. That
			// is why the loops over the bar stop at getChildCount()-1 and skip it.
			if(i == navColumns.size()-1){
				int dip2px = ClientUtil.dip2px(mContext, 45);
				//在后面添加一个空的View，用来表示可滑动的View
				FrameLayout append = new FrameLayout(mContext);
				ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(dip2px, ViewGroup.LayoutParams.MATCH_PARENT);
				append.setLayoutParams(params1);
				topNavBarLinearLayout.addView(append);
				
			}
		}
		// Goes through the int overload, so building the bar also closes a stay interval.
		setNavBarItemClicked(position);
	}

	private View.OnClickListener navBarClickListener = new View.OnClickListener() {

		/**
		 * 改变顶部导航栏的点击效果
		 * 
		 * @param v
		 *        包含导航信息的TextView
		 */
		@Override
		public void onClick(View v) {
			Log.d("navBarClickListener", "nav bar item was clicked!");
			setNavBarItemClicked((TextView) v);
			
			
			// Finds the index of the clicked TextView and moves the pager there. The pager's
			// onPageSelected then logs the stay and updates the menu edges.
			for (int i = 0; i < topNavBarLinearLayout.getChildCount()-1; i++) {
				View item = topNavBarLinearLayout.getChildAt(i);
				TextView tv = (TextView) ((RelativeLayout)item).getChildAt(0);
				
				if (tv.equals((TextView) v)) {
					Log.d(TAG, "navBarClickListener:"+i);

					mViewPager.setCurrentItem(i);
					break;
				}
			}
			
		}
	};
	
	private void setNavBarItemClicked(int index) {
		uploadNav();
		changeNavBar(index);
	}

	private void changeNavBar(int index) {
		// getChildAt returns null for an index without a child. A call before the tabs exist, such
		// as changeColor from onResume, therefore does nothing.
		RelativeLayout mlayout = (RelativeLayout)topNavBarLinearLayout.getChildAt(index);
		if (mlayout!=null) {
			TextView tv = (TextView)mlayout.getChildAt(0);
			// Calls the TextView overload directly, so repainting a tab here never logs stay time.
			setNavBarItemClicked(tv);
			CURRENT_COLUNM =  tv.getText().toString();
		}
	}

	private void uploadNav() {
		long endColunmTime = System.currentTimeMillis();
		// Integer division truncates, so 1999 ms gives 1 and is skipped while 2000 ms gives 2 and
		// is logged. The start time is reset either way.
		long stayTime = (endColunmTime - startColunmTime) / 1000;
		if (stayTime > 1) {
			insertStayAction(stayTime);
		}

		startColunmTime = endColunmTime;
	}

	private void insertStayAction(long stayTime) {
		// Records a STAY_TIME action of LIST type with the current column label and the seconds as
		// text, stored through ActionDao.
		UserActionEntity userActionEntity = new UserActionEntity();
		userActionEntity.ACTION = UserActionEntity.Action_Info.STAY_TIME.name();
		userActionEntity.ACTION_MSG = userActionEntity.getStayTimeMsg(UserActionEntity.Stay_Tpye.LIST.name(), CURRENT_COLUNM, String.valueOf(stayTime));
		ActionDao.get(mContext).add(userActionEntity);
	}	
	
	/**
	 * 改变TextView的颜色以与其他导航栏区分
	 * 
	 * @param tv
	 *        包含导航信息的TextView
	 */
	private void setNavBarItemClicked (TextView tv) {//默认列表的父类皆为RelativeLayout
		
		// First resets every real tab: hides its triangle, applies the normal colour for the mode
		// and makes it clickable again.
		for (int i = 0; i < topNavBarLinearLayout.getChildCount()-1; i++) {
			View item = topNavBarLinearLayout.getChildAt(i);//item 为RelativeLayout
			TextView rltv = (TextView) ((RelativeLayout)item).getChildAt(0);
			ImageView triangleIv = (ImageView) ((RelativeLayout)item).getChildAt(1);
			triangleIv.setVisibility(View.INVISIBLE);
			
			if(UIModeManager.getCurrtMode() == 2){
				rltv.setTextColor(mContext.getResources().getColor(R.color.nav_bar_txt_nomal_night));
			}else{
				rltv.setTextColor(mContext.getResources().getColor(R.color.nav_bar_normal));
			}
			rltv.setClickable(true);
		}		
		//重新赋值，动态取图片
		ImageView rlTriangleIv = (ImageView) ((RelativeLayout)tv.getParent()).getChildAt(1);
		rlTriangleIv.setVisibility(View.VISIBLE);		
		if(UIModeManager.getCurrtMode() == 2){
			tv.setTextColor(Color.parseColor("#7f8a98"));
			rlTriangleIv.setImageResource(R.drawable.main_nav_triangle);
		}else{
			rlTriangleIv.setImageResource(R.drawable.top_nav_bar_triangle);
			tv.setTextColor(mContext.getResources().getColor(R.color.nav_bar_focus));		
		}
		tv.setClickable(false);
		
		RelativeLayout frame = (RelativeLayout) tv.getParent();
		int left = frame.getLeft();
		int w = frame.getWidth();
		int navBarW = topNavBar.getWidth();
		// Aligns the centre of the selected tab with the centre of the bar. With left 400, width
		// 120 and bar width 720: 460 − 360 = 100. HorizontalScrollView clamps the value, so a
		// negative result for early tabs leaves the bar at 0.
		topNavBar.scrollTo((left + w / 2) - navBarW / 2, 0);
	}
	
	/**
	 * 网络异常显示重新加载提示，点击重新获取网络连接
	 */
	protected void loadingData() {
			loadingHintLay.setVisibility(View.VISIBLE);
			// The retry path runs the column task only when the network is available; otherwise it
			// shows the failure layout again.
			if (NetworkUtil.isNetworkAvailable(mContext)) {
				showLoadingMask();
				new NavColumnTask().execute();
			} else {
				showLoadingFail();
			}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.loadingFail:
					loadingData();
					break;
			}
		}
	};
	
	/**
	 * 获取新闻频道
	 */
	private class NavColumnTask extends AsyncTask<String , Void, List<NavColumnEntity>> {

		@Override
		protected void onPreExecute() {
			loadingHintLay.setVisibility(View.VISIBLE);
			showLoadingMask();
		}

		@Override
		protected List<NavColumnEntity> doInBackground(String... params) {
			// The locally stored list is read first and is returned unchanged unless a fetch
			// succeeds.
			List<NavColumnEntity> mNavColumnList = NavColumnEntityDAO.getInstance().getNavColumnEntitiesById(1506);
			// A fetch happens when the flag is unset, the list is null or empty, or the stored
			// version code is below the current app version.
			if (!DefaultShared.getBoolean("getNewsNav", false) || 
					  null==mNavColumnList 
					|| (null!=mNavColumnList && mNavColumnList.size()<1) 
					|| ( DefaultShared.getInt("update_pic_navdata_versionCode", 0) < AppApplication.getAppVersion() 
							)) {
				List<NavColumnEntity> fetchedList = NetAccessor.getNavColunmList(mContext, 1506);
				// Only a non-empty fetched list replaces the local one. Only then are the flag and
				// version code saved, so a failed fetch is retried on the next run.
				if (null != fetchedList && fetchedList.size() > 0) {
					mNavColumnList = fetchedList;
					DefaultShared.putBoolean("getNewsNav",true);
					DefaultShared.putInt("update_pic_navdata_versionCode", AppApplication.getAppVersion());
				}
			}
			
			return mNavColumnList;

		}

		@Override
		protected void onPostExecute(List<NavColumnEntity> result) {
			// The task can finish after the fragment is detached; this check keeps it from
			// touching views and the child fragment manager in that case.
			if(isAdded()){
				navColumns = result;
				if (navColumns != null && navColumns.size() > 0) {
					loadingHintLay.setVisibility(View.GONE);
					hideLoadingTip();
					addNavBarItem(0);
					
					adapter = new NewsListPageAdapter(getChildFragmentManager(), navColumns);
					Handler handler = new Handler();
					// The adapter is attached 50 ms later on the main thread. initSlidingMenuMode
					// runs before that, but it reads the adapter field, which is already set.
					handler.postDelayed(new Runnable() {
						public void run() {
							mViewPager.setAdapter(adapter);			
						}
					}, 50);
					initSlidingMenuMode();
				} else {
					loadingHintLay.setVisibility(View.VISIBLE);
					showLoadingFail();
				}
			}
		}
	};
	
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// After detaching, sets the support Fragment's private mChildFragmentManager to null
			// through reflection. A missing field or denied access becomes a RuntimeException.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}


	@Override
	public void initSlidingMenuMode() {
		Log.d("initSlidingMenuMode", " CenterImagesFragment > initSlidingMenuMode() mCurrentPageIndex : "+mCurrentPageIndex);
		// Nothing changes until the column task has created the adapter.
		if (adapter != null ) {
			int totalPageCount = adapter.getCount();
			// With 5 pages, index 0 disables only left sliding and index 4 disables only right
			// sliding, both with touch mode 1. Index 2 sets touch mode 0 and keeps the earlier
			// left/right flags. A single page falls to the else branch, which enables both sides.
			if (mCurrentPageIndex == 0 && totalPageCount > 1) {
				//只禁用向左滑动
				mSlidingMenu.setSlidingLeftEnabled(false);
				mSlidingMenu.setSlidingRightEnabled(true);
				mSlidingMenu.setTouchModeAbove(1);
			} else if (mCurrentPageIndex == (totalPageCount - 1)  && totalPageCount > 1) {
				//只禁用向右滑动
				mSlidingMenu.setSlidingLeftEnabled(true);
				mSlidingMenu.setSlidingRightEnabled(false);
				mSlidingMenu.setTouchModeAbove(1);
			} else if (mCurrentPageIndex > 0 && mCurrentPageIndex < totalPageCount - 1) {
				mSlidingMenu.setTouchModeAbove(0);
			} else {
				//打开两边
				mSlidingMenu.setSlidingLeftEnabled(true);
				mSlidingMenu.setSlidingRightEnabled(true);
				mSlidingMenu.setTouchModeAbove(1);
			}
		}
	}	
	
	@Override
	public void changeColor(int mode) {
		super.changeColor(mode);
		// Mode 2 uses the night resources; any other mode uses the day ones.
		if (mode == 2) {
			//顶部导航栏背景
			navBarContainer.setBackgroundResource(R.color.nav_bar_bg_night);
			topNavBar.setBackgroundResource(R.drawable.top_main_nav_night_bg);
			//内容区设置
			main_layout_center.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
			LoadingMask.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
			loadingFail.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
		} else {
			//顶部导航栏背景
			navBarContainer.setBackgroundResource(R.drawable.header_bg_style);
			topNavBar.setBackgroundResource(R.drawable.top_nav_bar_bg);
			//内容区设置
			main_layout_center.setBackgroundColor(Color.parseColor("#FFFFFF"));
			LoadingMask.setBackgroundColor(getResources().getColor(R.color.news_list_item_bg));
			loadingFail.setBackgroundColor(getResources().getColor(R.color.news_list_item_bg));
		}
		//重新加载已选中的导航栏
		changeNavBar(mCurrentPageIndex);
	}	
	
}
