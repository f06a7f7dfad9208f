/*
 * Shows a complaint/exposure screen: a centred row of tabs above a ViewPager filled by
 * ComplaintPageAdapter, with the tab bar and pager kept in step whether the user taps or swipes.
 * Lifecycle order matters: onCreateView binds views, sets mContext and registers the day/night
 * receiver; onActivityCreated builds the tab data and adapter; onDestroy unregisters the receiver.
 * Time spent on each column is measured from startColunmTime and stored as stay-time actions
 * through ActionDao. Each page change also sets which SlidingMenu edges may be swiped, and a mode
 * broadcast re-colours the screen.
 */
package com.cn21.android.news.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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

import com.cn21.android.news.R;
import com.cn21.android.news.activity.inter.OnLeftMenuClick;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.dao.ActionDao;
import com.cn21.android.news.dao.entity.NavColumnEntity;
import com.cn21.android.news.dao.entity.UserActionEntity;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.view.adapter.ComplaintPageAdapter;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.wbtech.ums.UmsAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 投诉和曝光主界面
 * 
 * @ClassName: CenterComplaintFragment
 *
 */
public class CenterComplaintFragment extends DrawerChildViewFragment {
	private static final String TAG = CenterComplaintFragment.class.getSimpleName();

    //顶部标题栏
	private RelativeLayout headerLeft = null;
    private RelativeLayout headerRight = null;
    private TextView headerTitle = null;
    
    //导航栏 TAB 页
    private LinearLayout topNavBarLinearLayout = null;
    private RelativeLayout navBarContainer = null;
    private HorizontalScrollView topNavBar = null;
    private RelativeLayout main_layout_center;
    
    private ViewPager mViewPager;
    private ComplaintPageAdapter adapter;
    private OnLeftMenuClick clickCallback;
    private SlidingMenu mSlidingMenu;
    private Context mContext;
    //初始为0
    private int mCurrentPageIndex = 0;
    
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
        try {
        	// Keeps the host activity as the callback that the header's right button uses; a host
        	// without OnLeftMenuClick fails here with a clearer message.
        	clickCallback = (OnLeftMenuClick) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnLeftMenuClick");
        }
    }
    
	@Override
	protected ViewGroup createContainerView(LayoutInflater inflater) {
		 // Inflates main_layout_center with no parent; onCreateView inflates the same layout again
		 // on its own.
		 ViewGroup mContainer = (ViewGroup) inflater.inflate(R.layout.main_layout_center, null);  
		 return mContainer;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a SlidingFragmentActivity, or this cast throws.
        mSlidingMenu = ((SlidingFragmentActivity) getActivity()).getSlidingMenu();
        mContext = getActivity();
        // Registered on the Activity context and paired with unregisterReceiver in onDestroy.
        mContext.registerReceiver(modeReceiver,new IntentFilter("DAY_NIGHT_MODE_CHANGE"));
        View rootView =  inflater.inflate(R.layout.main_layout_center, null);
     	main_layout_center = (RelativeLayout) rootView.findViewById(R.id.main_layout_center);
        initView(rootView,inflater);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initDatas needs the views and mContext that onCreateView has already set.
		initDatas();
	}
    
	/**
	 * Epoch millis at which timing of the current column began; reset by onResume and by
	 * uploadNav.
	 */
	private long startColunmTime;
	@Override
	public void onResume() {
		super.onResume();
		startColunmTime = System.currentTimeMillis();
		changeColor(UIModeManager.getCurrtMode());
	}

	@Override
	public void onPause() {
		super.onPause();
		long endColunmTime = System.currentTimeMillis();
		// Integer division keeps whole seconds, e.g. 2999 ms gives 2.
		long stayTime = (endColunmTime - startColunmTime)/1000;
		insertStayAction(stayTime);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// mContext was set in onCreateView, so this relies on onCreateView having run.
		mContext.unregisterReceiver(modeReceiver);
	}
    
    private List<NavColumnEntity> navColumns = new ArrayList<NavColumnEntity>();
    
    private void initDatas() {
    	NavColumnEntity nav1 = new NavColumnEntity();
    	nav1.title = mContext.getString(R.string.complaint);
    	NavColumnEntity nav2 = new NavColumnEntity();
    	nav2.title = mContext.getString(R.string.exposure);
    	// Clearing avoids duplicate tabs if this runs again; exposure is index 0 and complaint
    	// index 1, which is both the tab child index and the pager page.
    	navColumns.clear();
    	navColumns.add(nav2);
    	navColumns.add(nav1);
    	if(navColumns!=null && navColumns.size()>0) {
    		addNavBarItem(0);
    	}
    	// The adapter must exist before initSlidingMenuMode, which calls adapter.getCount().
    	adapter = new ComplaintPageAdapter(getChildFragmentManager(),navColumns);
		initSlidingMenuMode();
		Handler handler = new Handler();
		// The pager gets its adapter 350 ms later, so it shows no pages until then.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mViewPager.setAdapter(adapter);
			}
		}, 350);
    }
    
    /**
     * 初始化布局
     */
    private void initView(View rootView,LayoutInflater inflater) {
    	
		ViewGroup llHeader = (ViewGroup) rootView.findViewById(R.id.headerLayout);
        headerLeft = (RelativeLayout) llHeader.findViewById(R.id.header_left);
        headerRight = (RelativeLayout) llHeader.findViewById(R.id.header_right);
        headerTitle = (TextView) llHeader.findViewById(R.id.header_title);
        // The header title stays the complaint string whichever tab is selected.
        headerTitle.setText(mContext.getString(R.string.complaint));
        headerLeft.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
            	// Toggles the left menu: it closes when open and opens when closed.
            	if(mSlidingMenu.isMenuShowing()){
            		mSlidingMenu.showContent();
            	}else{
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
        
        //导航栏
        topNavBar = (HorizontalScrollView)rootView.findViewById(R.id.topNavBarScrollView);
        topNavBar.setSmoothScrollingEnabled(true);
        topNavBarLinearLayout = (LinearLayout)rootView.findViewById(R.id.topNavBarLinearLayout);
        navBarContainer = (RelativeLayout)rootView.findViewById(R.id.navBarContainer);
        subLayout = (LinearLayout) rootView.findViewById(R.id.sub_tags);
        subLayout.setVisibility(View.GONE);
        mViewPager = (ViewPager)rootView.findViewById(R.id.viewpager);
        // onPageSelected also fires after setCurrentItem from a tab tap, so swipes and taps take
        // the same path to restyle the tabs and reset the swipe edges.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				mCurrentPageIndex = position;
				com.cn21.android.news.utils.Log.d(TAG, "onPageSelected:" + position);
				setNavBarItemClicked(position);
				initSlidingMenuMode();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
    }
    private LinearLayout subLayout;
    /**
     * 添加导航栏ITEM
     */
    private void addNavBarItem(int position) {
    	// Rebuilding from scratch keeps tabs from being appended twice.
    	topNavBarLinearLayout.removeAllViews();
    	//先获取默认宽度
    	int navWidth = ClientUtil.getClientWidth(mContext);
    	int fragmentWidth = 0;
    	int textWidth=0;
    	for(int index=0;index<navColumns.size();index++)
    	{
    		NavColumnEntity item = navColumns.get(index);
    		View itemView = LayoutInflater.from(mContext).inflate(R.layout.nav_bar_textview, null);
    		RelativeLayout frameLayout = (RelativeLayout)itemView.findViewById(R.id.nav_bar_frame);
    		TextView textVewItem = (TextView)itemView.findViewById(R.id.nav_bar_txt);
    		//计算宽度 让导航栏显示在中央
    		if(textWidth==0){
    			// measure(0, 0) is an UNSPECIFIED measure of the first item before setText, so one
    			// width from the layout's own text is used for every tab.
    			textVewItem.measure(0, 0);
    			textWidth = textVewItem.getMeasuredWidth();
    			// When all tabs fit, each gets an equal share: screen 1080, 2 tabs, text 200 gives
    			// 400 < 1080, so each is 540 wide; otherwise each tab uses the measured text
    			// width.
    			if (navColumns.size()*textWidth<navWidth) {
    				fragmentWidth = navWidth/navColumns.size();
    			}
    		}
    		
    		textVewItem.setTag(item);
    		textVewItem.setText(item.title);
    		//注册监听事件
    		textVewItem.setOnClickListener(navBarClickListener);
    		//设置状态和是否可以点击
    		textVewItem.setClickable(!item.ischecked);
    		LinearLayout.LayoutParams lp ;
    		if(fragmentWidth!=0){
    			lp = new LinearLayout.LayoutParams(fragmentWidth,LinearLayout.LayoutParams.MATCH_PARENT);
    		}else{
    			lp = new LinearLayout.LayoutParams(textWidth,LinearLayout.LayoutParams.MATCH_PARENT);
    		}
    		lp.weight=1;
			frameLayout.setLayoutParams(lp);
			topNavBarLinearLayout.addView(itemView);
			
			// A 45 dp FrameLayout is added after the last tab, which is why the tab loops stop at
			// getChildCount() - 1 and never cast it as a RelativeLayout.
			if(index==navColumns.size()-1)
			{
				//为最后一个添加空的layout 供subnavbar使用
				int subWidth = ClientUtil.dip2px(mContext, 45);
				FrameLayout dummyLayout = new FrameLayout(mContext);
				dummyLayout.setLayoutParams(new ViewGroup.LayoutParams(subWidth,ViewGroup.LayoutParams.MATCH_PARENT));
				topNavBarLinearLayout.addView(dummyLayout);
			}
    	}
    	//顶部相应的TAB添加为被选中状态
    	setNavBarItemClicked(position);
    }
    
    //顶部栏点击事件监听器
    private View.OnClickListener navBarClickListener = new View.OnClickListener() {
		
    	
		@Override
		public void onClick(View v) {
			Log.d("navBarClickListener", "nav bar item was clicked!");
			// Styles the tapped tab first, then finds its index by identity and moves the pager
			// there, which triggers onPageSelected.
			setNavBarItemClicked((TextView)v);
			for(int i=0;i<topNavBarLinearLayout.getChildCount()-1;i++)
			{
				RelativeLayout frameLayout = (RelativeLayout)topNavBarLinearLayout.getChildAt(i);
				TextView item = (TextView)frameLayout.getChildAt(0);
				if(item.equals(v))
				{
					com.cn21.android.news.utils.Log.d(TAG, "navBarClickListener:" + i);
					mViewPager.setCurrentItem(i);
					break;
				}
			}
		}
	};
	
	/**
	 * Name of the column being timed; the literal is used until changeNavBar sets a tab's text.
	 */
	private String CURRENT_COLUNM = "新闻";
    private void setNavBarItemClicked(int position) {
    	// Elapsed time is saved before changeNavBar renames the column, so it is credited to the
    	// column that was left.
    	uploadNav();
    	changeNavBar(position);
    }
    
    /**
     * 切换主题时也通过这里刷新选中的导航项
     * @param position
     */
    private void changeNavBar(int position) {
    	// getChildAt returns null for an index out of range, such as before the tabs are built,
    	// and then nothing changes.
    	RelativeLayout frameLayout = (RelativeLayout)topNavBarLinearLayout.getChildAt(position);
    	if(frameLayout!=null){
    		TextView textView = (TextView)frameLayout.getChildAt(0);
    		setNavBarItemClicked(textView);
    		CURRENT_COLUNM = textView.getText().toString();
    	}
    }
    
    private void uploadNav() {
    	long endColunmTime = System.currentTimeMillis();
    	long stayTime = (endColunmTime - startColunmTime)/1000;
    	// Saves only once timing has started and more than 1 whole second has passed, e.g. 1.9 s
    	// truncates to 1 and is dropped; the timer restarts either way.
    	if(startColunmTime>0 && stayTime>1){
    		insertStayAction(stayTime);
    	}
    	startColunmTime = endColunmTime;
    }
    
    /**
     * Builds a LIST-type stay-time action from the current column name and seconds, then stores it
     * through ActionDao.
     */
    private void insertStayAction(long stayTime) {
    	UserActionEntity action = new UserActionEntity();
    	action.ACTION=UserActionEntity.Action_Info.STAY_TIME.name();
    	action.ACTION_MSG=action.getStayTimeMsg(UserActionEntity.Stay_Tpye.LIST.name(), CURRENT_COLUNM, String.valueOf(stayTime));
    	ActionDao.get(mContext).add(action);
    }
    
    /**
     * 设置选中的状态的样式
     * @param textVewItem
     */
    private void setNavBarItemClicked(TextView textVewItem) {
    	// Resets every real tab to unselected: child 0 is the text and child 1 the triangle image.
    	for(int i=0;i<topNavBarLinearLayout.getChildCount()-1;i++)
    	{
    		RelativeLayout frameLayout = (RelativeLayout)topNavBarLinearLayout.getChildAt(i);
    		TextView textItem = (TextView)frameLayout.getChildAt(0);
    		ImageView angleItem = (ImageView)frameLayout.getChildAt(1);
   			angleItem.setVisibility(View.INVISIBLE);
   				textItem.setTextColor(mContext.getResources().getColor(R.color.nav_bar_normal));
			// Mode 2 takes the night colours, as in changeColor.
			if (UIModeManager.getCurrtMode() == 2) {
				textItem.setTextColor(mContext.getResources().getColor(R.color.nav_bar_txt_nomal_night));
			} else {
				textItem.setTextColor(mContext.getResources().getColor(R.color.nav_bar_normal));
			}
    		textItem.setClickable(true);
    	}
    	((ImageView)((RelativeLayout)textVewItem.getParent()).getChildAt(1)).setVisibility(View.VISIBLE);
   		textVewItem.setTextColor(mContext.getResources().getColor(R.color.nav_bar_focus));
		if (UIModeManager.getCurrtMode() == 2) {
			textVewItem.setTextColor(Color.parseColor("#7f8a98"));
			((ImageView)((RelativeLayout)textVewItem.getParent()).getChildAt(1)).setImageResource(R.drawable.main_nav_triangle);
		} else {
			textVewItem.setTextColor(mContext.getResources().getColor(R.color.nav_bar_focus));
			((ImageView)((RelativeLayout)textVewItem.getParent()).getChildAt(1)).setImageResource(R.drawable.top_nav_bar_triangle);
		}
    	// The selected tab is made unclickable, so tapping it again does nothing.
    	textVewItem.setClickable(false);
    	//移动ScrollView 显示选中的导航栏
    	RelativeLayout frameLayout = (RelativeLayout)textVewItem.getParent();
    	//居中显示
    	int left = frameLayout.getLeft();
    	int w = frameLayout.getWidth();
    	int navBarW = topNavBar.getWidth();
    	// Centres the tab in the bar: left 540, width 540, bar 1080 gives a scroll of 540 + 270 -
    	// 540 = 270; HorizontalScrollView clamps values outside its content.
    	topNavBar.scrollTo(left+w/2-navBarW/2, 0);
    }
    
    /**
     * 初始化SlidingMenu
     */
    @Override
	public void initSlidingMenuMode(){
    	// With two pages, page 0 allows only a right swipe and the last page only a left swipe;
    	// middle pages allow neither, with margin touch; zero or one page allows both.
    	Log.d("initSlidingMenuMode", " CenterComplaintFragment > initSlidingMenuMode() mCurrentPageIndex : "+mCurrentPageIndex);
    	int totalPageCount = adapter.getCount();
    	if(mCurrentPageIndex==0 && totalPageCount>1){
    		mSlidingMenu.setSlidingLeftEnabled(false);
    		mSlidingMenu.setSlidingRightEnabled(true);
    		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    	}else if(mCurrentPageIndex==totalPageCount-1 && totalPageCount>1){
    		mSlidingMenu.setSlidingLeftEnabled(true);
    		mSlidingMenu.setSlidingRightEnabled(false);
    		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    	}else if(mCurrentPageIndex>0 && mCurrentPageIndex<totalPageCount-1){
    		mSlidingMenu.setSlidingLeftEnabled(false);
    		mSlidingMenu.setSlidingRightEnabled(false);
    		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    	}else{
    		mSlidingMenu.setSlidingLeftEnabled(true);
    		mSlidingMenu.setSlidingRightEnabled(true);
    		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    	}
     }

	@Override
	public void onDetach() {
		super.onDetach();
		 try {
			 // Sets the support Fragment's private mChildFragmentManager field to null by
			 // reflection; if the field is missing or cannot be written, detach fails with a
			 // RuntimeException.
			 Field fragmentChild = Fragment.class.getDeclaredField("mChildFragmentManager");
		     fragmentChild.setAccessible(true);
		     fragmentChild.set(this, null);
		 } catch (NoSuchFieldException e) {
		     throw new RuntimeException(e);
		 } catch (IllegalAccessException e) {
		     throw new RuntimeException(e);
		 }
	}

		
	/**
	 * Re-applies colours whenever the DAY_NIGHT_MODE_CHANGE broadcast arrives, using the mode
	 * UIModeManager reports.
	 */
	private BroadcastReceiver modeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			changeColor(UIModeManager.getCurrtMode());
		}
	};

	@Override
	public void changeColor(int mode) {
		// Mode 2 sets night backgrounds and any other mode the day ones; the adapter is then
		// notified and the selected tab is restyled.
		if (2 == mode) {
			navBarContainer.setBackgroundResource(R.color.night_header_bg);
			topNavBar.setBackgroundResource(R.drawable.top_main_nav_night_bg);
			main_layout_center.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
		} else {
			navBarContainer.setBackgroundResource(R.drawable.header_bg_style);
			topNavBar.setBackgroundResource(R.drawable.top_nav_bar_bg);
			main_layout_center.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// changeNavBar also sets CURRENT_COLUNM from the tab text, but it skips uploadNav, so a
		// colour change saves no stay time.
		changeNavBar(mCurrentPageIndex);
	}
	
}
