/*
 * Runs the main news screen: a center news list between a sliding channel panel on the left and a
 * user panel on the right, moved through TouchLayout. Channel lists, news pages, weather and
 * client config arrive in ClientGetChannelListListener callbacks. These parse JSON, write the DAO
 * caches and pass results to mHandler, so views change on the handler's thread. Shared fields such
 * as datas, currentPage, CURRENT_COLUMN and newChannelListData connect those callbacks to
 * notifyDataChange. A channel switch takes two calls: changeColumn resets the views and sets
 * isChangeColumn, then a later changeDatas call loads cached and network data.
 */
package com.cn21.android.news.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cn21.android.cloundappFramework.business.AppUpgrade;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.business.DownLoadImageAgent;
import com.cn21.android.news.business.GetChannelNewsList;
import com.cn21.android.news.business.GetWeather;
import com.cn21.android.news.business.UserPassUtils;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.dao.ChannelListNewsDAO;
import com.cn21.android.news.dao.NavColumnEntityDAO;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.dao.entity.ComplanintsEntity;
import com.cn21.android.news.dao.entity.HotSearchTagsEntity;
import com.cn21.android.news.dao.entity.NavColumnEntity;
import com.cn21.android.news.dao.entity.UserComColEntity;
import com.cn21.android.news.entity.LogItem;
import com.cn21.android.news.entity.Weather;
import com.cn21.android.news.entity.WeatherStatus;
import com.cn21.android.news.base.service.ConnectionChangeReceiver;
import com.cn21.android.news.service.NewsReceiver;
import com.cn21.android.news.utils.DownLoadImageUtil;
import com.cn21.android.news.utils.JsonUtil;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.Lunar;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.view.CompTipViewPager;
import com.cn21.android.news.view.FocusImageList;
import com.cn21.android.news.view.MyListView;
import com.cn21.android.news.view.PicViewListView;
import com.cn21.android.news.view.SlidingRightLayout;
import com.cn21.android.news.view.TouchLayout;
import com.cn21.android.news.view.WaterFallListView;
import com.cn21.android.news.view.adapter.DefaultColumnAdapter;
import com.cn21.android.news.view.adapter.RefreshDataAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import userpass.sdk.util.UP_ThirdAccountBindHelper;

/**
 * Keeps all screen state in fields shared by lifecycle methods, listener callbacks and mHandler.
 * Most views are looked up once in initViews, so they must exist before initData, setNightMode or
 * the receivers use them.
 */
public class NewsAppActivity2 extends BaseActivity {
	private static final String TAG = "NewsAppActivity";
	
	/**
	 * Fractions of screen width given to the left channel panel and the right user panel. On a 720
	 * px wide screen, initViews makes the left panel (int)(720*0.4375)=315 px and the right panel
	 * (int)(720*0.83)=597 px, and TouchLayout receives the same fractions.
	 */
	private static final double OPEN_LEFT_SCALE = 0.4375;
	private static final double OPEN_RIGHT_SCALE = 0.83;

	private TouchLayout touch_layout = null;

	/**
	 * Id, name and article type of the channel the center list shows. AppOpenProcess, n_listener
	 * and changeColumn overwrite them. The name also picks the request path: "本地" sends requests
	 * to doGetLocNews, and "投诉" sends changeDatas to the complaint pager.
	 */
	private String CURRENT_COLUMN = "954r"; //当前频道ID默认为新闻
	private String CURRENT_COLUMN_NAME = "新闻";    //当前频道name
	private String CURRENT_COLUMN_ARTICLETYPE = "11";
	
	private RefreshDataAdapter adapter;
	/**
	 * Rows of the center list. initData, changeColumnDatas and notifyDataChange replace the list
	 * object, so adapter.setData must follow each replacement before the adapter sees the new
	 * rows.
	 */
	private List<ChannelListNewsEntity> datas; //新闻列表数据
	
	private RelativeLayout LoadingMask = null; //等待页面
	private RelativeLayout headerLeft = null;  //header左侧部分
	private TextView headerTitle = null;       //header标题部分
	private ImageView headerRightPic = null;   //右侧个人用户头像
	private View mWeatherView = null;
	
	private FrameLayout mainLayout = null;
	private RelativeLayout headerLayout = null;
	private RelativeLayout centerLayout = null;
	
	private MyListView m_listView = null;
	private PicViewListView picviewList = null;
	private WaterFallListView waterFallList = null;
	
	/**
	 * True while a side panel is shown. The touch listeners in initData return it, so list and
	 * header events are consumed instead of scrolling the views while a panel is open.
	 */
	private boolean touchFlag = false; //touchEvent的标志
	private boolean itemClickable = true; //布局在两侧的时候，列表item不可点击
	
	/**
	 * Back presses counted by exitApp inside a 3000 ms window; a count of 2 quits the app.
	 */
	private int exitAppTimes = 0; //按两次返回键退出程序
	
	/**
	 * Page last requested for the current channel. notifyDataChange treats 1 as a refresh that
	 * replaces the rows and any higher page as rows to append.
	 */
	private int currentPage = 1;
	/**
	 * Once filled by AppOpenProcess's cache path, n_listener or the subscription receiver, this
	 * list ends with the belle entity and then the subscribe-more entity. The channel list's click
	 * handler treats its final index as the subscribe entry.
	 */
	private List<NavColumnEntity> navColumns = new ArrayList<NavColumnEntity>(); //动态频道列表，
	private List<HotSearchTagsEntity> hotEntities = new ArrayList<HotSearchTagsEntity>(); //热词数据
	private NavColumnEntity navColumnEntity, belleColumnEntity, subMoreEntity; //当前频道实体，美女频道实体，订阅更多
	private ListView l_listView = null; //动态频道列表
	private SlidingRightLayout slidingRightLayout = null; //右侧layout
	private DefaultColumnAdapter def_adapter = null; //动态频道adapter
	
	public LogItem logItem = null;//数据日志logItem
	
	private Preferences pref; //偏好设置
	private ImageView divider1,divider2,divider3,divider4,divider5;
	private Context m_Context;
	private FocusImageList mHeaderPicView;
	private LinearLayout wall_layout; //墙的layout
	private TextView tip_off_wall, complaints_wall; //两个墙的tag,投诉墙和曝光墙
	private boolean mIsWallPageInit = false;
	private CompTipViewPager ctViewPager; //投诉曝光的ViewPager
	private RelativeLayout rightLayout = null;
	private RelativeLayout leftLayout = null;
	/**
	 * Cleared before each network list request and set back only in m_listener, so the offline
	 * refresh and load-more paths leave it unchanged.
	 */
	private boolean canLoadingNewDatas = true; //上一次请求返回前不再发起新的列表请求
	
	private LocationClient mLocClient;
	
	/**
	 *频道图片下载
	 */
	private DownLoadImageUtil mDownLoadImageUtil = null;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_new);
		
		/*初始化界面*/
		m_Context = getApplicationContext();
		pref = new Preferences(m_Context);
		 
		datas = new ArrayList<ChannelListNewsEntity>();
		
		// Uses the application's shared location client; onDestroy stops it and drops this
		// reference.
		mLocClient = ((AppApplication)this.getApplication()).mLocationClient;
		startTime = new Date();

		Log.d(TAG, "News activity on onCreate!");
		// Both receivers are registered before any request is sent, so broadcasts that follow
		// those requests reach this activity; onDestroy unregisters them.
		receiver.registerReceiver();
		m_ConnectionChangeReceiver.registerReceiver();
		
		// The subscribe-more entry carries only a title. It is appended last to every channel
		// list, and tapping the channel list's final row opens SubscribeActivity instead of
		// switching channel.
		subMoreEntity = new NavColumnEntity();
		subMoreEntity.title = "订阅更多";
		
		// Fixed belle channel appended before subscribe-more. Its articleType "12" is the value
		// openNewsArticle routes to the browser as a gallery.
		belleColumnEntity = new NavColumnEntity();
		belleColumnEntity.title = "美女";
		belleColumnEntity.columnId = "101669c";
		belleColumnEntity.articleType = "12";
		
		MobclickAgent.updateOnlineConfig(this);//获取在线参数设置
		// AppOpenProcess must run first, because it sets CURRENT_COLUMN and navColumns before
		// initData sends the first request and builds the channel adapter. initViews must create
		// m_listView before initHeaderViewPager adds its header.
		AppOpenProcess(); //APP打开流程
		initViews(); //界面初始化
		initHeaderViewPager();//滑动viewPager
		initData(); //数据初始化

		// On recreation the saved channel position is applied after initData, so the restored
		// channel's views and data replace the default news list.
		if(null != savedInstanceState){
			loadSaveInstanceState(savedInstanceState);
		}
		
		checkAppUpdate();	
	}
	
	
	/**
	 * Reads the position saved by onSaveInstanceState. A value of -1 means no channel was ever
	 * picked, so the default stays. Otherwise changeColumn indexes navColumns with it, so the list
	 * must already hold that many entries.
	 */
	private void loadSaveInstanceState(Bundle savedInstanceState) {


		Log.d(TAG, "loadSaveInstanceState");
		mColumnPosition = savedInstanceState.getInt("position");
		if(-1 != mColumnPosition){
			changeColumn();
		}
	}


	/**
	 * Index in navColumns of the channel last chosen through message 102, or -1 before any choice.
	 */
	private int mColumnPosition = -1;
	/**
	 * Stores the channel index so a recreated activity can switch back to the same channel.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", mColumnPosition);
	}

	/**
	 * 判断新版本是否更新
	 */
	@SuppressWarnings("deprecation")
	private void checkAppUpdate() {

		// The check runs when the allow flag is true (its default is true) or when more than 7
		// days (604,800,000 ms) have passed since the stored check time. It then stores the flag
		// and the current time before asking AppUpgrade to run.
		long upgradeTime=pref.getLong(
				getString(R.string.pref_check_upgrade_time), 0);

		boolean allowCheckAppUpdate=pref.getBoolean(
				getString(R.string.pref_allow_check_upgrade), true);
			
					
		if (allowCheckAppUpdate
				||((7 * 24 * 60 * 60 * 1000) + upgradeTime) < System
						.currentTimeMillis()) {
			
			pref.putBoolean(getString(R.string.pref_allow_check_upgrade), true);

			pref.putLong(getString(R.string.pref_check_upgrade_time), System.currentTimeMillis());
			
			AppUpgrade.getInstance().execute(true, false);
		}
	}		


	/**
	 * 初始化滑动viewpager
	 */
	private void initHeaderViewPager() {

		// The focus-image header is added after the weather header from initViews, so it is the
		// second list header. It hides itself when FocusImageList reports no data.
		mHeaderPicView=(FocusImageList)this.getLayoutInflater().inflate(R.layout.news_list_header_picview, null);
		
		m_listView.addHeaderView(mHeaderPicView);
		
		mHeaderPicView.setNoDataListener(new FocusImageList.NoDataListener() {
			
			@Override
			public void noData() {
				mHeaderPicView.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 界面初始化
	 */
	private void initViews() {
		
		// The alternate content views start hidden. For each channel title, changeColumn shows
		// exactly one of the news list, picture list, waterfall list or complaint pager.
		picviewList = (PicViewListView) findViewById(R.id.main_picview_list);
		picviewList.setVisibility(View.GONE);
		
		waterFallList = (WaterFallListView) findViewById(R.id.water_fall_list);
		waterFallList.setVisibility(View.GONE);
		
		ctViewPager = (CompTipViewPager) findViewById(R.id.comp_tip_pager);
		ctViewPager.setVisibility(View.GONE);
		// Page 0 of the pager is the complaint wall and page 1 the tip-off wall. Swiping updates
		// the tab styling and CURRENT_COLUMN_NAME the same way tapping the tabs does.
		ctViewPager.setOnPageChangedLis(new CompTipViewPager.OnPageChanged() {
			
			@Override
			public void pageChanged(int pageNum) {
				switch(pageNum) {
				case 0:
					showComplanintsWall();
					break;
				case 1: 
					showTipOffWall();
					break;
					
				}
			}
		});
		
		headerLayout = (RelativeLayout)findViewById(R.id.headerLayout);
		divider1 = (ImageView) findViewById(R.id.divider_1);
		divider2 = (ImageView) findViewById(R.id.divider_2);
		divider3 = (ImageView) findViewById(R.id.divider_3);
		divider4 = (ImageView) findViewById(R.id.divider_4);
		divider5 = (ImageView) findViewById(R.id.divider_5);
		mainLayout = (FrameLayout)findViewById(R.id.mainWindows);
		centerLayout = (RelativeLayout)findViewById(R.id.centerMainLayout);
		
		
		m_listView = (MyListView)findViewById(R.id.mainListView);
		
		headerLeft = (RelativeLayout)findViewById(R.id.header_left);
		
		headerRight = (RelativeLayout)findViewById(R.id.header_right);
		headerTitle = (TextView)findViewById(R.id.header_title);
		headerTitle.setText(CURRENT_COLUMN_NAME);
		headerLeft.setOnClickListener(clickListener); //动态频道
		
		headerRightPic = (ImageView)findViewById(R.id.header_userpic);
		headerRight.setOnClickListener(clickListener); //用户中心
		
		LoadingMask = (RelativeLayout)findViewById(R.id.LoadingMask);
		loadingFail = (RelativeLayout)findViewById(R.id.loadingFail);//加载失败
		loadingFail.setOnClickListener(clickListener);
		
		touch_layout = (TouchLayout) findViewById(R.id.touch_layout);
		rightLayout = (RelativeLayout)findViewById(R.id.right_layout);//用户中心layout
		rightLayout.setVisibility(View.GONE); //初始先隐藏右侧
		//初始化touch_layout中左右两侧尺寸变量
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// The screen size in pixels is passed to TouchLayout and sets both panels to full screen
		// height with their fractional widths.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int h = displayMetrics.heightPixels;
		int w = displayMetrics.widthPixels;
		touch_layout.setDefaultDisplay(w,h,OPEN_LEFT_SCALE,OPEN_RIGHT_SCALE);
		//设置右侧Layout
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rightLayout.getLayoutParams());
		
		params.height = h;
		params.width = (int) (w * OPEN_RIGHT_SCALE);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightLayout.setLayoutParams(params);

		//设置左侧Layout
		leftLayout = (RelativeLayout)findViewById(R.id.layout2);
		params = new RelativeLayout.LayoutParams(leftLayout.getLayoutParams());
		params.height = h;
		params.width = (int) (w * OPEN_LEFT_SCALE);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftLayout.setLayoutParams(params);
		leftLayout.setVisibility(View.GONE);
		findViewById(R.id.settings_layout).setOnClickListener(clickListener);//设置
		
		l_listView = (ListView)findViewById(R.id.content);
		
		// The weather header is added to the list once here, with its content hidden. setWeather
		// fills and shows it, and changeColumn hides it again.
		mWeatherView=LayoutInflater.from(m_Context).inflate(R.layout.weather_layout, null);
		mWeatherView.findViewById(R.id.weather_layout).setVisibility(View.GONE);
		m_listView.addHeaderView(mWeatherView);
		slidingRightLayout = (SlidingRightLayout)findViewById(R.id.layout1);
		slidingRightLayout.initViews();
		// The right panel reports back three things: the user's avatar bitmap, hot-word taps
		// (opened in BrowserActivity) and third-party login requests by site.
		slidingRightLayout.setOnRightLayoutListener(new SlidingRightLayout.OnRightLayoutListener() {
			
			@Override
			public void userHeaderBitmap(Bitmap mBitmap) {
				headerRightPic.setImageBitmap(mBitmap);
			}
			
			@Override
			public void hotWordClick(String articleUrl, String hotTitle) {
				startBrowserActivity(articleUrl,hotTitle);
			}
			
			@Override
			public void loginBySite(String site) {
				loginBySinaOrQQ(site);
			}
		});
		
		//投诉曝光墙
		tip_off_wall = (TextView) findViewById(R.id.tip_off_wall);
		complaints_wall = (TextView) findViewById(R.id.complaints_wall);
		wall_layout = (LinearLayout) findViewById(R.id.wall_layout);
		
		tip_off_wall.setOnClickListener(clickListener);
		complaints_wall.setOnClickListener(clickListener);
		
	}

	
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		
		// The first-page request and the client config request start only when a network is
		// available. The cached list further down is loaded either way.
		if(NetworkUtil.isNetworkAvailable(m_Context)){
			m_listView.setState(2); //正在刷新状态
			m_listView.changeHeaderViewByState();
			
			GetChannelNewsList.getInstence().doGet(m_listener,CURRENT_COLUMN,1,CURRENT_COLUMN_ARTICLETYPE,null);
			
			NewsAppClient.getInstance().getClientConfig(c_listener);
			
			// The offline cache service starts 20 seconds (20 * 1000 ms) later through mHandler,
			// so onDestroy's removeCallbacksAndMessages cancels it if the activity goes away
			// first.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					ClientUtil.startOfflineCacheService();
				}
			}, 20 * 1000);
			
		}
		touch_layout.setOnClickListener(clickListener);
		
		// Every touch on the list, header and alternate lists is also fed to touch_layout for
		// panel dragging. Returning touchFlag lets the view handle the event itself only while the
		// center is shown.
		m_listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				touch_layout.onTouchEvent(event);
				return touchFlag;
			}
		});
		headerLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				touch_layout.onTouchEvent(event);
				return touchFlag;
			}
		});
		picviewList.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				touch_layout.onTouchEvent(event);
				return touchFlag;
			}
		});
		
		waterFallList.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				touch_layout.onTouchEvent(event);
				return touchFlag;
			}
		});
		
		// Pull-to-refresh restarts at page 1 and also reloads the focus images when the channel is
		// "新闻". The "本地" channel uses the local-news request instead. A refresh while a request is
		// in flight is dropped by canLoadingNewDatas.
		m_listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				Log.d(TAG, "onRefresh..."+CURRENT_COLUMN+"; currentpage"+currentPage);
				
				if(NetworkUtil.isNetworkAvailable(m_Context)){
					if(canLoadingNewDatas) {
						canLoadingNewDatas = false;
						currentPage=1;
						if (!CURRENT_COLUMN_NAME.equals("本地")) {
							GetChannelNewsList.getInstence().doGet(m_listener,CURRENT_COLUMN,1,CURRENT_COLUMN_ARTICLETYPE,null);
							
							if(CURRENT_COLUMN_NAME.equals("新闻")){
								mHeaderPicView.loadingFocuseList("1115,1010,1146", 1);
							}
							
						} else {
							GetChannelNewsList.getInstence()
									.doGetLocNews(m_listener, null, 1,null);
						}
						
					}
				}else{
					
					Toast.makeText(NewsAppActivity2.this, "网络不给力  请检查网络连接",Toast.LENGTH_SHORT).show();
					
					// Offline, the refresh header is closed through the handler. Setting
					// stackFromBottom to true and then false changes the value twice, and
					// AbsListView requests a layout on each change. The list ends up stacking from
					// the top.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							
							if(!m_listView.isStackFromBottom()) {
								m_listView.setStackFromBottom(true);
							}
							
							m_listView.setStackFromBottom(false);

							m_listView.onRefreshComplete();
						}
					});
				}
			}

			// Load-more sends the topTime of the last loaded row as a cursor, together with the
			// pre-incremented page. For example, with page 1 loaded the request is for page 2.
			public void onLoadMoreData() {
				Log.d(TAG, "onloadmoredata..."+CURRENT_COLUMN+"; currentpage"+currentPage);
				
				if(NetworkUtil.isNetworkAvailable(m_Context)){
					if(canLoadingNewDatas) {
						canLoadingNewDatas = false;
						
						String itTopTime = null;
						if(null != datas && datas.size() > 0) { //防止出现下标溢出错误。
							itTopTime = datas.get(datas.size() - 1).topTime;
						}
						if (!CURRENT_COLUMN_NAME.equals("本地")) {

							GetChannelNewsList.getInstence().doGet(m_listener,CURRENT_COLUMN,++currentPage,CURRENT_COLUMN_ARTICLETYPE,itTopTime);
						} else {

							GetChannelNewsList.getInstence()
							.doGetLocNews(m_listener, null,
									++currentPage,itTopTime);
						}
					}
				}else{
					
					// Offline, the next 20 cached rows come from ChannelListNewsDAO and are
					// appended directly to datas. Message 103 then runs notifyDataChange, which
					// finds no pending network rows and calls onLoadMoreDataComplete(true); the
					// appended rows still reach the adapter through setData(datas).
					List<ChannelListNewsEntity> result;

					if(!CURRENT_COLUMN_NAME.equals("本地")){
						
						result = ChannelListNewsDAO.getInstance().getChannelNewsListEntities(20, ++currentPage, CURRENT_COLUMN);
					}else{
						
						result = ChannelListNewsDAO.getInstance().getLocNewsListEntities(20, ++currentPage);
					}
					
					if(result.size()<1){
						
						Toast.makeText(NewsAppActivity2.this, "网络不给力  请检查网络连接",Toast.LENGTH_SHORT).show();
					}else{
						datas.addAll(result);
					}
					mHandler.sendEmptyMessage(103);
				}
			}

		});
		
		// Positions include the list headers, so the header count is subtracted first. With two
		// headers counted, a tap at position 2 opens adapter item 0, and taps on headers fall
		// outside 0..count-1 and are ignored. All taps are ignored while itemClickable is false.
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(itemClickable) {
					position -= m_listView.getHeaderViewsCount();
					if (position >= 0 && position < adapter.getCount()) {
						ChannelListNewsEntity olds = (ChannelListNewsEntity) adapter
								.getItem(position);
						openNewsArticle(olds);
					}
				}
			}
		});
		
		// The last row is the subscribe-more entry appended to navColumns. Every other row posts
		// message 102 with its position, so the channel switch runs through mHandler.
		l_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position != navColumns.size() - 1){
					Message msg = new Message();
					msg.what = 102;
					msg.arg1 = position;
					mHandler.sendMessage(msg);
				}else{
					openSubActivity();
				}
			}
		});
		
		// The list first shows up to 20 cached rows of page 1 for the current channel. With
		// nothing cached, the loading mask covers the list until m_listener answers.
		datas = ChannelListNewsDAO.getInstance().getChannelNewsListEntities(20, 1,CURRENT_COLUMN);
		
		if(datas.size() < 1){
			LoadingMask.setVisibility(View.VISIBLE);
		}
		
		def_adapter = new DefaultColumnAdapter(navColumns,this, l_listView);
		l_listView.setAdapter(def_adapter);
		
		adapter = new RefreshDataAdapter(datas,this,m_listView);
		m_listView.setAdapter(adapter);
		
    	// Shows the user panel for code 0, the same code mHandler passes through after a login
    	// that did not fail.
    	showUserInfo(0);
	}

	/** 打开文档 */
	protected void openArticleByType(UserComColEntity entity) {

		// Copies a user comment or collection record into a news entity so openNewsArticle can
		// route it. The record's review text becomes the summary, and isSpecial is not set here,
		// so articleType decides between the browser and the article screen.
		ChannelListNewsEntity newsEntity = new ChannelListNewsEntity();
		newsEntity.articleId = entity.contentId;
		newsEntity.articleType = entity.articleType;
		newsEntity.articleUrl = entity.articleUrl;
		newsEntity.title = entity.contentTitle;
		newsEntity.publishTime = entity.createTime;
		newsEntity.summary = entity.reviewContent;
		newsEntity.reviewNum = entity.reviewNum;

		openNewsArticle(newsEntity);
	}


	/**
	 * Routes an entity to a screen. isSpecial "1" wins over any type and opens the browser as a
	 * topic. articleType "12" opens the browser as a gallery and "13" as a video. Anything else
	 * opens NewsArticleActivity with the fields packed in a Bundle under the extra "bundle".
	 */
	public void openNewsArticle(ChannelListNewsEntity entity) {

		if("1".equals(entity.isSpecial)){
			
			// 专题
			startBrowserActivity(entity.articleUrl, "专题");
		} else if("12".equals(entity.articleType)) {
			
			//图集
			startBrowserActivity(entity.articleUrl, "图集", entity.articleType);
		} else if("13".equals(entity.articleType)) {
			
			//视频
			startBrowserActivity(entity.articleUrl, "视频", entity.articleType);
			
		} else {

			Intent intent = new Intent(this, NewsArticleActivity.class);

			Bundle bundle = new Bundle();
			bundle.putString("articleId", entity.articleId);
			bundle.putString("articleUrl", entity.articleUrl);
			bundle.putString("title", entity.title);
			bundle.putString("publishTime", entity.publishTime);
			bundle.putString("regionId", entity.regionId);
			bundle.putString("reviewNum", entity.reviewNum);
			bundle.putString("sourceName", entity.sourceName);

			intent.putExtra("bundle", bundle);

			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,R.anim.activity_notmove);
		}
	}

	/**
	 * 读取本地频道列表，没有或版本过旧时在线获取默认频道
	 */
	@SuppressWarnings("deprecation")
	private void AppOpenProcess() {
		Log.d(TAG, "//////////////////AppOpenProcess!///////////////////");
		
		NavColumnEntity entity ;
		// A cached "新闻" entry with an id overrides the hard-coded default channel id and article
		// type.
		entity = NavColumnEntityDAO.getInstance().GetNavColumnEntity("新闻");
		if(entity != null && entity.columnId != null){
			CURRENT_COLUMN = entity.columnId; //设置当前频道ID为新闻
			CURRENT_COLUMN_ARTICLETYPE = entity.articleType; //设置当前频道文档类型为新闻
		}
		
		navColumns = NavColumnEntityDAO.getInstance().getNavColumnEntities();
		
		// The cached list is used only when the last online fetch stored every row, the list is
		// non-empty, and the stored version code is at least the running app's. Otherwise
		// n_listener rebuilds the list from the server; for example, a stored code of 5 under app
		// version 6 forces a fetch.
		if(pref.getBoolean(R.string.pref_key_get_default_nav, false)
				&&null!=navColumns 
				&&navColumns.size()>=1
				&&pref.getInt("update_navdata_versionCode", 0)>= AppApplication.getAppVersion()){
			
			navColumns.add(navColumns.size(),belleColumnEntity);
			navColumns.add(navColumns.size(),subMoreEntity);
		}else{
			
			NewsAppClient.getInstance().getDefaultNav(n_listener);
		}
	}
	
	
	/**
	 * 设置天气
	 * @param weather
	 */
	private void setWeather(Weather weather) {
		
		// Weather is shown only for a non-null city id longer than one character; any other input
		// leaves the header unchanged.
		if(weather != null && null != weather.cityId && weather.cityId.length() > 1) {
			
			if (mWeatherView == null) {
				
				mWeatherView = LayoutInflater.from(m_Context).inflate(
						R.layout.weather_layout, null);

				m_listView.addHeaderView(mWeatherView);
			}
			if (mDownLoadImageUtil == null) {
				mDownLoadImageUtil = new DownLoadImageUtil(this);
			}
			
			((TextView) mWeatherView.findViewById(R.id.weather_city))
					.setText(weather.cityName);
			((TextView) mWeatherView.findViewById(R.id.weather_date))
					.setText(weather.date);
			
			// The date is parsed as yyyy-MM-dd. On a parse error the calendar keeps the current
			// time, so the lunar text and weekday describe today. DAY_OF_WEEK runs from 1 (Sunday)
			// to 7, hence the -1 when indexing dayNames.
			if (!TextUtils.isEmpty(weather.date)) {
				SimpleDateFormat chineseDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd");
				Calendar calendar = Calendar.getInstance();
				try {
					Date date = chineseDateFormat.parse(weather.date);
					calendar.setTime(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				Lunar lunar = new Lunar(calendar);
				((TextView) mWeatherView.findViewById(R.id.weather_lunar))
						.setText(lunar.toString());

				((TextView) mWeatherView.findViewById(R.id.weather_week))
						.setText(Lunar.dayNames[calendar
								.get(Calendar.DAY_OF_WEEK) - 1]);

			}
			
			// Temperature text: a max of "30" and min of "22" give "30°/22°"; an empty max gives
			// only the min, "22°".
			String temperature = weather.tMax;
			if (TextUtils.isEmpty(temperature)) {
				temperature = weather.tMin + "°";
			} else {
				temperature = temperature + "°";
				if (!TextUtils.isEmpty(weather.tMin)) {
					temperature = temperature + "/" + weather.tMin+ "°";
				}
			}

			((TextView) mWeatherView.findViewById(R.id.weather_temperature))
					.setText(temperature);

			// Condition and wind are joined the same way: "A/B" when both exist, otherwise the
			// wind alone when the condition is empty.
			String wea = weather.wea;
			if (TextUtils.isEmpty(wea)) {
				wea = weather.wind;
			} else {
				if (!TextUtils.isEmpty(weather.wind)) {
					wea = wea + "/" + weather.wind;
				}
			}
			((TextView) mWeatherView.findViewById(R.id.weather_wea))
					.setText(wea);
			
			View backgroudView = mWeatherView.findViewById(R.id.weather_layout);
			// The background image is looked up through DownLoadImageUtil only when a picture URL
			// exists, but the weather block becomes visible either way.
			if(weather.weaPic != null){
				mDownLoadImageUtil.seekImgCache(backgroudView, weather.weaPic);
			}
			backgroudView.setVisibility(View.VISIBLE);
			

		}

	}

	/**
	 * 加载数据
	 */
	protected void loadingData() {
		
		// Retry action of the failure view. It requests currentPage again, without resetting it to
		// 1, for the current channel or the local channel. While offline it shows the failure view
		// again.
		if(NetworkUtil.isNetworkAvailable(this)){
			LoadingMask.setVisibility(View.VISIBLE);
			loadingFail.setVisibility(View.GONE);
			if (!CURRENT_COLUMN_NAME.equals("本地")) {
				GetChannelNewsList.getInstence().doGet(m_listener,CURRENT_COLUMN,currentPage,CURRENT_COLUMN_ARTICLETYPE,null);
			}else {
				GetChannelNewsList.getInstence().doGetLocNews(m_listener, null,currentPage,null);
			}
		}else{
			loadingFail.setVisibility(View.VISIBLE);
			LoadingMask.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Styles the complaint tab as selected. The name "聚投诉" marks the complaint page, so the tab
	 * click handler skips a switch to the page already shown.
	 */
	private void showComplanintsWall() {

		Log.d("NewsAppActivity", "投诉墙");
		
		tip_off_wall.setBackgroundDrawable(null);
		complaints_wall.setBackgroundResource(R.drawable.tab_02_02);
		
		complaints_wall.setTextColor(getResources().getColor(R.color.white));
		tip_off_wall.setTextColor(getResources().getColor(R.color.header_comp_color));
		
		CURRENT_COLUMN_NAME = "聚投诉";
	}

	/**
	 * Styles the tip-off tab as selected and sets the name back to "投诉", the value changeDatas
	 * checks to route to the complaint pager. mIsWallPageInit lets changeColumn skip this call on
	 * later visits.
	 */
	private void showTipOffWall() {

		Log.d("NewsAppActivity", "曝光墙");
		
		mIsWallPageInit = true;

		complaints_wall.setBackgroundDrawable(null);
		tip_off_wall.setBackgroundResource(R.drawable.tab_02);
		tip_off_wall.setTextColor(getResources().getColor(R.color.white));
		complaints_wall.setTextColor(getResources().getColor(R.color.header_comp_color));
		
		CURRENT_COLUMN_NAME = "投诉";
	}

	/**
	 * Third-party login requires a network; the result comes back to mHandler as MSG_BIND_LOGIN.
	 */
	private void loginBySinaOrQQ(String site) {

		if (!NetworkUtil.isNetworkAvailable(m_Context)) {
			Toast.makeText(getApplicationContext(), "网络不给力！", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		UserPassUtils.getInstance().bindLoginByAccountType(this, site,
				mHandler);

	}
	
	/**
	 * 打开订阅页面
	 */
	protected void openSubActivity() {
			
		Log.d("Newsapp", "打开订阅界面");
		
		Intent intent = new Intent(this,SubscribeActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right,R.anim.activity_notmove);
	}
	
	/**
	 * 打开设置界面
	 */
	private void openSettings() {
		
		Log.d("Newsapp", "打开设置界面");
		
		Intent intent = new Intent(this,SettingsActivity.class);
		
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right,R.anim.activity_notmove);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "News activity on pause!");
	}

	/**
	 * These steps run on every resume, so changes made in other screens appear here: the list
	 * redraws, the right panel's red dot follows the PUBLISH_NEW preference, and night mode is
	 * re-applied from preferences.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "News activity on resume!");
		AppApplication.isAppRunning = true;
		if(adapter!=null) {
		    adapter.notifyDataSetChanged();
		}
		
		if(pref.getBoolean("PUBLISH_NEW", false))
			slidingRightLayout.setReddotVisibily(View.VISIBLE);
		else
			slidingRightLayout.setReddotVisibily(View.GONE);
			
		
		setNightMode(pref.getBoolean(R.string.pref_key_nightMode, false));
	}

	@Override
	public void onStop() {

		Log.d(TAG, "News activity on stop!");
		super.onStop();
		
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		Log.d(TAG,"News activity on Destroy!");
		
		// Cleanup order: downloads are cancelled, the receivers are unregistered, third-party
		// login listeners are cleared, and the location client is stopped. Finally every pending
		// handler message and posted runnable is removed, so no queued 103 or delayed task touches
		// the destroyed views.
		DownLoadImageAgent.getInstance().onCancel(false);
	
		receiver.unregisterReceiver();
		
		AppApplication.isAppRunning = false;
		
		UP_ThirdAccountBindHelper.getInstance(this).clearListenersAndReceivers();
		
		mLocClient.stop();
		mLocClient = null;
		mHandler.removeCallbacksAndMessages(null);
		if(null != m_ConnectionChangeReceiver) {
			m_ConnectionChangeReceiver.unregisterReceiver();
			m_ConnectionChangeReceiver = null;
		}
		mDownLoadImageUtil = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG,"onActivityResult!");
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to the third-party binding helper so it can complete a
		// pending QQ login.
		UP_ThirdAccountBindHelper.getInstance(this).initQQOnActivityResult(requestCode, resultCode,data);
	}

	/**
	 * Back closes an open side panel first (status 0 left, 2 right) and marks a slide as running.
	 * While a slide runs, back does nothing. Only with the center shown does it reach exitApp.
	 * Menu opens the left panel from the center and closes it again; with the right panel open it
	 * does nothing but is still consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isUsed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			boolean canGoback = isSlidingRunning; 
			if(!isSlidingRunning){//执行滑动动画的时候不执行该请求。
				if(touch_layout.getStatus() == 0){ //左侧布局显示
					touch_layout.showLeftToCenterLayout();
					canGoback = true;
					// isSlidingRunning is cleared again in leftRightClickable, which re-enables
					// the back key.
					isSlidingRunning = true;

				}else if(touch_layout.getStatus() == 2){ //右侧布局显示
					touch_layout.showRightToCenterLayout();
					canGoback = true;
					isSlidingRunning = true;

				}
			}
			if(!canGoback){//如果布局在中间状态，则按两次退出。
				exitApp();
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			if(touch_layout.getStatus() == 1){ //中间布局显示
				touch_layout.showLeftLayout();
				itemClickable = false;
				showLeftLayout();
			}else if(touch_layout.getStatus() == 0){
				itemClickable = true;
				touch_layout.showLeftToCenterLayout();
				
			}
			break;
		default:
			isUsed = super.onKeyDown(keyCode, event);
		}
		return isUsed;
	}
	
	/**
	 * 打开投诉界面
	 */
	private void openComplanintsActivity() {
		Intent intent = new Intent(this,ComplanintActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right,R.anim.activity_notmove);
	}

	/**
	 * 准备退出app
	 */
	public void exitApp() {

		// Two presses within 3000 ms quit. A first press at time t stores t and shows the hint. A
		// second press at t+2000 makes the count 2 and calls exit. A press at t+4000 resets the
		// count first, so it counts as a new first press.
		if (System.currentTimeMillis() - startexit > 3 * 1000)
			exitAppTimes = 0;

		exitAppTimes++;
		if (exitAppTimes == 1) {
			
			startexit = System.currentTimeMillis();
			Toast.makeText(AppApplication.getAppContext(), "再按一次退出", 3*1000).show();
		} else if (exitAppTimes == 2) {
			exit();
		}
	}

	/**
	 * 恢复程序初始状态，退出程序
	 */
	private void exit() {

		// Before ending the process, this resets the image-loading preference to its default
		// value, cancels downloads, unregisters the news receiver and closes the database,
		// ignoring any error from the close.
		Preferences preferences = new Preferences(m_Context);
		preferences.putString(R.string.pref_key_no_loadImg,m_Context.getString(R.string.pref_defValue_allow_loadImage));
		DownLoadImageAgent.getInstance().onCancel(false);

		receiver.unregisterReceiver();
		
		AppApplication.isAppRunning = false;
		
		try {
			AppApplication.getDBHelper().getWritableDatabase().close();
		} catch (Exception e) {
		}
		
		// Ends the app's own process, so no lifecycle callbacks such as onDestroy run after this
		// line.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 提醒打开网络连接对话框
	 */
	public void notifyOpenNetWorkIssue() {

		// The positive button opens the system wireless settings for a result; any other button
		// exits through exit.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (DialogInterface.BUTTON_POSITIVE == which) {
					startActivityForResult((new Intent(
							"android.settings.WIRELESS_SETTINGS")), 0);
				} else {
					exit();
				}
			}
		};

		String message = m_Context.getString(R.string.app_open_issue_no_network);
		
		new AlertDialog.Builder(NewsAppActivity2.this)
				.setTitle(R.string.app_open_issue_title)
				.setMessage(message)
				.setPositiveButton(R.string.button_ok_2, listener)
				.setNegativeButton(R.string.button_cancel_2, listener).show();
		
	}

	/**
	 * 切换频道
	 */
	protected void changeColumn(){

		// Only prepares the switch. It closes the left panel, makes navColumns[mColumnPosition]
		// the current channel, resets to page 1, clears the list and picks the visible view.
		// Loading waits for changeDatas, gated by isChangeColumn. mColumnPosition must be a valid
		// index into navColumns.
		Log.d(TAG, "changeColumn current thread--"+Thread.currentThread().getName());
		
		// The weather block is hidden for every channel. Only the local-channel path in
		// changeColumnDatas and the weather callbacks show it again.
		if (mWeatherView != null) {
			Log.d("Test", "changeColumn>>>>>>>>");
			mWeatherView.findViewById(R.id.weather_layout).setVisibility(View.GONE);
		}
		
		touch_layout.showLeftToCenterLayout();
		
		navColumnEntity = navColumns.get(mColumnPosition);
		CURRENT_COLUMN = navColumnEntity.columnId;
		CURRENT_COLUMN_ARTICLETYPE = navColumnEntity.articleType;
		CURRENT_COLUMN_NAME = navColumnEntity.title;
		headerTitle.setText(navColumnEntity.title);
		currentPage = 1;
		//isChangeColumn为true，在changeDatas中执行后续操作
		isChangeColumn = true;
		
		if(null != mHeaderPicView) {
			// The focus images appear only above the "新闻" channel.
			if("新闻".equals(navColumnEntity.title)) {
				mHeaderPicView.findViewById(R.id.focus_list_layout).setVisibility(View.VISIBLE);
			} else {
				mHeaderPicView.findViewById(R.id.focus_list_layout).setVisibility(View.GONE);
			}
		}
		
		LoadingMask.setVisibility(View.VISIBLE);
		
		// Both the shared list and the adapter are emptied, so the old channel's rows disappear
		// before the new ones load.
		if(null != datas) {
			
			datas.clear();
		}
		if(null != adapter) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		
		// Every alternate view drops its data too, whichever one the next channel uses.
		waterFallList.clearData();
		picviewList.clearData();
		ctViewPager.clearDate();
		// The title picks one content view: "美女" shows the waterfall, "读图" the picture list, "投诉"
		// the complaint tabs and pager, and any other title the news list with its header title.
		if ("美女".equals(navColumnEntity.title)) {
			
			picviewList.setVisibility(View.GONE);
			waterFallList.setVisibility(View.VISIBLE);
			m_listView.setVisibility(View.GONE);
			headerTitle.setVisibility(View.VISIBLE);
			wall_layout.setVisibility(View.GONE);
			ctViewPager.setVisibility(View.GONE);
		} else if ("读图".equals(navColumnEntity.title)) {
			
			picviewList.setVisibility(View.VISIBLE);
			waterFallList.setVisibility(View.GONE);
			m_listView.setVisibility(View.GONE);
			headerTitle.setVisibility(View.VISIBLE);
			wall_layout.setVisibility(View.GONE);
			ctViewPager.setVisibility(View.GONE);

		} else if ("投诉".equals(navColumnEntity.title)) {
			
			wall_layout.setVisibility(View.VISIBLE);
			headerTitle.setVisibility(View.GONE);
			m_listView.setVisibility(View.GONE);
			picviewList.setVisibility(View.GONE);
			waterFallList.setVisibility(View.GONE);
			
			// The tip-off tab is styled on the first visit only; later visits skip this restyling.
			if (!mIsWallPageInit) {
				showTipOffWall();
			} 
			ctViewPager.setVisibility(View.VISIBLE);
		} else {
			m_listView.setVisibility(View.VISIBLE);
			headerTitle.setVisibility(View.VISIBLE);
			wall_layout.setVisibility(View.GONE);
			picviewList.setVisibility(View.GONE);
			waterFallList.setVisibility(View.GONE);
			ctViewPager.setVisibility(View.GONE);
		}
	}

	/**
	 * 切换投诉曝光频道
	 */
	
	private void initTipOffNewsDatas() {

		// Loads the complaint pager for the channel that changeColumn just made current.
		ctViewPager.initData(CURRENT_COLUMN, CURRENT_COLUMN_ARTICLETYPE);
	}
	
	/**
	 * Runs on mHandler. It first fills the new channel from the DAO cache with 20 rows of page 1.
	 * Then, for list channels, it asks the network for page 1, or for "本地" it starts a one-shot
	 * location fix.
	 */
	private void changeColumnDatas() {
		
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				
				if(null != navColumnEntity){
					if(!navColumnEntity.title.equals("本地")){
						datas = ChannelListNewsDAO.getInstance().getChannelNewsListEntities(20, 1,NewsAppActivity2.this.navColumnEntity.columnId);
					}else{
						datas = ChannelListNewsDAO.getInstance().getLocNewsListEntities(20, 1);
						// The local channel also restores cached weather, but only a cached status
						// of 1 is shown.
						String weatherJson = pref.getString(getString(R.string.weather), "");
						if(!TextUtils.isEmpty(weatherJson)){
							WeatherStatus weatherStatus = (WeatherStatus) JsonUtil.fromJsonString(weatherJson, WeatherStatus.class);
							Weather weather = null;
							if(weatherStatus != null
									&& weatherStatus.status == 1){
								weather = weatherStatus.weather;
							}
							if(weather != null){
								setWeather(weather);
							}
						}
					}
				}
				
				//缓存数据不足时显示等待页面
				if(null != datas && datas.size() < 7){
					LoadingMask.setVisibility(View.VISIBLE);
				}else{
					LoadingMask.setVisibility(View.GONE);
				}					

				//根据文章分类显示不同布局
				if ("美女".equals(NewsAppActivity2.this.navColumnEntity.title)) {

					// The belle and picture channels hand the cached rows to their own views. Only
					// the other channels reuse adapter and m_listView and request page 1 here.
					waterFallList.initData(CURRENT_COLUMN, CURRENT_COLUMN_ARTICLETYPE, datas);
				
				} else if ("读图".equals(NewsAppActivity2.this.navColumnEntity.title)) {
					
					picviewList.initData(CURRENT_COLUMN, CURRENT_COLUMN_ARTICLETYPE, datas);
				} else {
					
					adapter.setData(datas);
					adapter.notifyDataSetChanged();
					
					if(!m_listView.isStackFromBottom()) {
						m_listView.setStackFromBottom(true);
					}
					m_listView.setStackFromBottom(false);
					
					if(NetworkUtil.isNetworkAvailable(m_Context)){//有网络时头部改为正在刷新，并拉取网络数据
						
						m_listView.setState(2);
						m_listView.changeHeaderViewByState();
						if(null != navColumnEntity){
							if (!navColumnEntity.title.equals("本地")) {
								
								GetChannelNewsList.getInstence().doGet(m_listener,navColumnEntity.columnId,1,navColumnEntity.articleType,null);
							}else{
								// The local list request is not sent here. The receiver's
								// onDoGetLocNews requests local news and stops this client
								// afterwards.
								setLocationOption();
								mLocClient.start();
							}
						}
						
					}
					
				}
			
			 }
		});
		
		
		
	}
	
	/**
	 * 刷新新闻列表数据
	 */
	private List<ChannelListNewsEntity> newChannelListData = null;
	/**
	 * Applies the rows m_listener parsed into newChannelListData. On page 1 they replace datas; on
	 * later pages they are appended, so 20 shown plus 20 from page 2 gives 40. An empty or missing
	 * result keeps the old rows and sets loadFail. The field is nulled afterwards so a later
	 * message 103 cannot apply the same rows twice.
	 */
	protected void notifyDataChange() {
		
		Log.d(TAG, "notifyDataChange current thread--"+Thread.currentThread().getName());

		boolean loadFail = true;
		
		if(null != newChannelListData && newChannelListData.size() > 0){
				
			if(currentPage == 1){
				datas = newChannelListData;
			}else{
				datas.addAll(newChannelListData);
			}
			loadFail = false;
		}
		newChannelListData = null;
		adapter.setData(datas);
		adapter.notifyDataSetChanged();
			
		// Page 1 closes the pull-to-refresh header; later pages close the load-more footer and
		// pass loadFail to it.
		if (currentPage == 1) {
			
			if(!m_listView.isStackFromBottom()) {
				m_listView.setStackFromBottom(true);
			}
			m_listView.setStackFromBottom(false);
			m_listView.onRefreshComplete();

		} else {

			m_listView.onLoadMoreDataComplete(loadFail);
		}
		 
		LoadingMask.setVisibility(View.GONE);
		
		// After a load, an empty list shows the failure view so the user can tap to retry.
		if(datas.size() < 1){
			
			loadingFail.setVisibility(View.VISIBLE);
		}else{
			
			loadingFail.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Logouts and initData pass code 0. mHandler passes the login result from arg1 through
	 * unchanged, including non-zero failure codes.
	 */
	protected void showUserInfo(int ret) {
		slidingRightLayout.showUserInfo(ret);
	}
	
	/**
	 * 启动浏览器【二级菜单加载页面】
	 */
	public void startBrowserActivity(String url, String title){
		
		startBrowserActivity(url, title, "");
	}
	
	/**
	 * Both overloads open BrowserActivity with the URL, a display label under "type" and the
	 * article type, which is an empty string when none applies.
	 */
	public void startBrowserActivity(String url, String title, String articleType) {
		
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("type", title);
		bundle.putString("articleType", articleType);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, BrowserActivity.class);
		startActivity(intent);
		
		overridePendingTransition(R.anim.slide_in_right,R.anim.activity_notmove);
		
	}
	
	/**
	 * Requests one location fix without GPS, in bd09ll coordinates with full address details. A
	 * scan span of 0 means a single request rather than periodic updates.
	 */
	private void setLocationOption() {
		
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		option.setScanSpan(0); // 定位1次

		option.setPriority(2);
		mLocClient.setLocOption(option); // 设置定位参数

	}
	
	/**
	 * Switches this activity's own colours first, then tells each content view, so all of them
	 * follow the same preference value.
	 */
	private void setNightMode(boolean isNight) {
		
		if (isNight) {
			nightMode();
		} else {
			dayTimeMode();
		}
		
		picviewList.setNightMode(isNight);
		m_listView.setNightMode(isNight);
		waterFallList.setNightMode(isNight);
		ctViewPager.setNightMode(isNight);
	}

	private void nightMode() {

		rightLayout.setBackgroundColor(getResources().getColor(
				R.color.night_news_list_bg));

		LoadingMask.setBackgroundColor(getResources().getColor(R.color.night_news_list_bg));
		
		headerLayout.setBackgroundColor(getResources().getColor(
				R.color.night_header_bg));

		divider1.setBackgroundColor(getResources().getColor(R.color.nav_divider));
		divider2.setBackgroundColor(getResources().getColor(R.color.nav_divider));
		divider3.setBackgroundColor(getResources().getColor(R.color.nav_divider));
		divider4.setBackgroundColor(getResources().getColor(R.color.nav_divider));
		divider5.setBackgroundColor(getResources().getColor(R.color.nav_divider));
		
		// Night mode dims the avatar to alpha 180 out of 255; day mode restores 255.
		headerRightPic.setAlpha(180);
		
		mainLayout.setBackgroundColor(getResources().getColor(
						R.color.night_news_list_bg));

		centerLayout.setBackgroundColor(getResources().getColor(
				R.color.night_news_list_bg));

		wall_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_01_night));
		
	}

	private void dayTimeMode() {

		rightLayout.setBackgroundColor(getResources().getColor(
				R.color.news_list_bg));

		LoadingMask.setBackgroundColor(getResources().getColor(R.color.news_list_bg));
		
		headerLayout
				.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.header_bg_style));

		divider1.setBackgroundColor(getResources().getColor(R.color.news_list_header_divider));
		divider2.setBackgroundColor(getResources().getColor(R.color.white));
		divider3.setBackgroundColor(getResources().getColor(R.color.news_list_header_divider));
		divider4.setBackgroundColor(getResources().getColor(R.color.white));
		divider5.setBackgroundColor(getResources().getColor(R.color.news_list_divider));
		
		headerRightPic.setAlpha(255);
		
		mainLayout.setBackgroundColor(getResources().getColor(
				R.color.news_list_bg));

		centerLayout.setBackgroundColor(getResources().getColor(
				R.color.news_list_bg));

		wall_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_01));
	}
	
	private Date startTime = null;

	private List<NavColumnEntity> columnEntities = null; //从线上获得的导航频道，还要通过筛选得到navColumns
	/**
	 * Handles the default channel list. On success it empties the channel table, inserts each row
	 * of "Rows", and records whether every insert succeeded. The row whose title equals
	 * R.string.navcolumnfirst becomes the current channel. It stores that flag and the running
	 * version code, which AppOpenProcess checks on the next launch. An error response changes
	 * nothing.
	 */
	private ClientGetChannelListListener n_listener = new ClientGetChannelListListener(){

		public void onGetNewsListResponse(JsonObject jsonObj,NewsAppClient.Client_Error error) {
			
			if(NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS == error && null != jsonObj){
				
				columnEntities = new ArrayList<NavColumnEntity>();
				
				boolean navflag = true; //全部存入数据库成功时为true
				
				NavColumnEntityDAO.getInstance().cleanNavColumnEntity();
				
				JsonArray rows = jsonObj.get("Rows").getAsJsonArray();
				
				for (int i = 0; i < rows.size(); i++) {
					
					JsonObject row = rows.get(i).getAsJsonObject();
					
					NavColumnEntity entity = new NavColumnEntity();
					entity.columnId = JsonUtil.parseJsonToString(row, "listIds");
					entity.title = JsonUtil.parseJsonToString(row, "title");
					entity.thumbImgUrl = JsonUtil.parseJsonToString(row, "thumbImgUrl");
					entity.articleType = JsonUtil.parseJsonToString(row, "articleType");
					
					if(!NavColumnEntityDAO.getInstance().InsertNavColumnEntity(entity))
						navflag = false;
					if(m_Context.getString(R.string.navcolumnfirst).equals(entity.title)){
						CURRENT_COLUMN = entity.columnId; //设置当前频道ID为新闻
						CURRENT_COLUMN_ARTICLETYPE = entity.articleType; //设置当前频道文档类型为新闻
					}
					
					columnEntities.add(entity);
				}
				
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						
						// navColumns is cleared and refilled in place. The belle and
						// subscribe-more entries go last, so the channel list's last-row rule
						// still holds.
						navColumns.clear();
						navColumns.addAll(columnEntities);
						navColumns.add(navColumns.size(),belleColumnEntity);
						navColumns.add(navColumns.size(),subMoreEntity);
						def_adapter.setDate(navColumns); //显示用
						def_adapter.notifyDataSetChanged();
						
						// columnEntities is shared with the network callback and dropped once its
						// rows are copied into navColumns.
						columnEntities = null;
					}
				});
				
				Preferences pref = new Preferences(m_Context);
				pref.putBoolean(R.string.pref_key_get_default_nav, navflag);
				pref.putInt("update_navdata_versionCode", AppApplication.getAppVersion());
				
			}
		}
		
	};
	
	/**
	 * Parses the weather reply. On the handler, a status of 1 caches the raw JSON under
	 * R.string.weather, which the local channel and onDoGetLocNews read later, and then shows it.
	 */
	private ClientGetChannelListListener w_listener = new ClientGetChannelListListener(){

		public void onGetNewsListResponse(JsonObject jsonObj,NewsAppClient.Client_Error error) {
			
			if(NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS == error && null != jsonObj){
				
				final String weatherJson = jsonObj.toString();
				final WeatherStatus status =(WeatherStatus) JsonUtil.fromJsonString(weatherJson, WeatherStatus.class);
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						
						if(status != null 
								&& status.status == 1){
							
							pref.putString(getString(R.string.weather), weatherJson);
							Weather weather = status.weather;
							setWeather(weather);
						}
					}
				});
				
			}
		}
		
	};
	
	
	/**
	 * Broadcast callbacks. Subscription changes reload channels from the DAO, logout resets the
	 * user panel, and the local-news callback requests local news and chooses between cached and
	 * fresh weather.
	 */
	private NewsReceiver receiver = new NewsReceiver(this){
		
		@Override
		protected void onSubcribeNavComplete() {
			System.out.println("收到订阅完成广播");
			navColumns.clear();
			// A fresh list from the DAO replaces navColumns and receives the two fixed entries at
			// its end; the adapter gets the new list on mHandler.
			navColumns = NavColumnEntityDAO.getInstance().getNavColumnEntities();
			
			navColumns.add(navColumns.size(),belleColumnEntity);
			navColumns.add(navColumns.size(),subMoreEntity);
			
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					
					def_adapter.setDate(navColumns);
					def_adapter.notifyDataSetChanged();
				}
			});
		
		}
		

		@Override
		protected void onGenerateUserInfoComplete() {
			
		}

		@Override
		protected void onUP_ServiceLogout() {
			
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					
					showUserInfo(0);
				}
			});
			
		}

		@Override
		protected void onRefreshSubsAdded() {
			
		}

		@Override
		protected void onDoGetLocNews() {
			
			GetChannelNewsList.getInstence().doGetLocNews(
					m_listener, null, currentPage,null);
			
			// Cached weather is reused only when a cached city and weather JSON exist, the status
			// is 1, the date parses, the city names match and the cache is less than a day old.
			// Every other case calls GetWeather, whose answer arrives in w_listener.
			String cache_city = pref.getString(getString(R.string.url_param_name_city), "");
			String weatherJson = pref.getString(getString(R.string.weather), "");
			
			if(!TextUtils.isEmpty(cache_city)
					&& !TextUtils.isEmpty(weatherJson)){
				
				WeatherStatus weatherStatus = (WeatherStatus) JsonUtil.fromJsonString(weatherJson, WeatherStatus.class);
				Weather weather = null;
				if(weatherStatus != null
						&& weatherStatus.status == 1){
					weather = weatherStatus.weather;
				}
				if(weather != null){
					
					Date n_date = new Date(System.currentTimeMillis());
					Date c_date;
					try {
						c_date = new SimpleDateFormat("yyyy-MM-dd").parse(weather.date);
					} catch (Exception e) {
						GetWeather.getInstance().doGet(w_listener);
						
						e.printStackTrace();
						// A date that cannot be parsed triggers a weather fetch, then stops the
						// location client and returns before the common stop at the end.
						mLocClient.stop();
						
						return;
					}
					// Whole days since local midnight of the weather date. Integer division turns
					// anything under 24 hours into 0; for example, 30 hours gives 1 and forces a
					// fetch.
					long timeInterval = (n_date.getTime() - c_date.getTime())/(1000 * 60 * 60 * 24);
					
					// Names are cut at their last "市", so "AB市" becomes "AB". The cached city must
					// end with the weather's city, so "XAB" matches "AB". This also overwrites
					// weather.cityName in the parsed object.
					cache_city = cache_city.substring(0, cache_city.lastIndexOf("市") == -1 ? cache_city.length():cache_city.lastIndexOf("市"));
					weather.cityName = weather.cityName.substring(0, weather.cityName.lastIndexOf("市") == -1 ? weather.cityName.length():weather.cityName.lastIndexOf("市"));
					if(cache_city.endsWith(weather.cityName) && timeInterval < 1){ //去掉末尾的“市”后比较城市名，缓存不超过一天则直接使用
						
						setWeather(weather);
					}else{
						GetWeather.getInstance().doGet(w_listener);
					}
				}else{
					GetWeather.getInstance().doGet(w_listener);
				}
			}else{
				
				GetWeather.getInstance().doGet(w_listener);
			}
			
			mLocClient.stop();
		}


		@Override
		protected void onWebappUpdateComplete(boolean updateStatus,
				String webappId, String webappName, int webappType,
				String WebappUrl) {
			
		}
		/**
		 * 离线下载完成时
		 */
		@Override
		protected void onOfflineNewsDownloadComplete() {

			Log.d(TAG, "离线下载完成。。。清理数据");
			
		}
		
	};
	
	private boolean isSlidingRunning = false; //滑动动画执行期间为true，此时不响应返回键
	/**
	 * Set by changeColumn and consumed by changeDatas, so each channel switch loads data only
	 * once.
	 */
	private boolean isChangeColumn = false;
	private long startexit = 0;
	/**
	 * Second half of a channel switch. It runs only once per changeColumn because the flag is
	 * cleared first, and it sends "投诉" to the complaint pager and every other title to
	 * changeColumnDatas.
	 */
	public void changeDatas() {
		Log.d(TAG, "changeDatas current thread--"+Thread.currentThread().getName());
		if(isChangeColumn) {
			isChangeColumn = false;
			if ("投诉".equals(CURRENT_COLUMN_NAME)) {
				initTipOffNewsDatas();
			} else {
				changeColumnDatas();
			}
		}
		
	}
	
	public void openComplanintContent(ComplanintsEntity entity) {
		Log.d("NewsAppActivity", "openComplanintContent" + entity.id);
		ShowComplaintActivity.actionShowComplaintActivity(this, entity);
	}
	
	/**
	 * Let the content views drive the shared loading mask and the failure view.
	 */
	public void setLoadingMaskVisibility(int visibility) {
		LoadingMask.setVisibility(visibility);
	}
	public void setLoadingFailVisibility(int visibility) {
		loadingFail.setVisibility(visibility);
	}
	
	/**
	 * Opens DisplayMyPic with the given flag under the key "美女", plus the article id and URL,
	 * bundled under "SHARE_BUNDLE".
	 */
	public void openDisplayPic(ChannelListNewsEntity entity, String meinv) {
		
		Log.d("NewsAppActivity", "openDisplayPic-->"+entity.title);
		Intent intent = new Intent(this, DisplayMyPic.class);
		
		Bundle bundle = new Bundle();
		bundle.putString("美女", meinv);
		bundle.putString("articleId", entity.articleId);
		bundle.putString("articleUrl", entity.articleUrl);
		
		intent.putExtra("SHARE_BUNDLE", bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right,R.anim.activity_notmove);
		
	}
	
	/**
	 * Opens the complaint form only when the center view is shown; with a panel open, the first
	 * tap just closes it.
	 */
	public void sendComplaints() {
		Log.d("NewsAppActivity", "我要投诉");
		
		if(touch_layout.getStatus() == 1){
			
			openComplanintsActivity();
		}else{
			touch_layout.showLeftToCenterLayout();
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener(){

		public void onClick(View v) {
			switch(v.getId()){
			case R.id.send_complanint:
				Log.d(TAG, "我要投诉");
				// Same rule as sendComplaints: the complaint form opens only from the center view.
				if(touch_layout.getStatus() == 1){
					
					openComplanintsActivity();
				}else{
					touch_layout.showLeftToCenterLayout();
				}
				break;
			// The header-left button toggles the channel panel. From the center it opens the panel
			// and blocks item taps; from any other state it returns to the center.
			case R.id.header_left:
				//动态频道
				if(touch_layout.getStatus() == 1){
					touch_layout.showLeftLayout();
					itemClickable = false;
					showLeftLayout();
				}else{
					itemClickable = true;
					touch_layout.showLeftToCenterLayout();
				}
				break;
			case R.id.complaints_wall:
				// Tab taps act only with the center shown and only when that tab is not already
				// current. They restyle the tabs and move the pager to page 0 for complaints or
				// page 1 for tip-offs.
				if(touch_layout.getStatus() == 1){
					
					if(!"聚投诉".equals(CURRENT_COLUMN_NAME)) {
						
						showComplanintsWall();
						
						ctViewPager.setCurrentItem(0);
					}
				}else{
					touch_layout.showLeftToCenterLayout();
				}
				break;
			case R.id.tip_off_wall:
				if(touch_layout.getStatus() == 1){
					
					if(!"投诉".equals(CURRENT_COLUMN_NAME)) {
						showTipOffWall();
						ctViewPager.setCurrentItem(1);
					}
				}else{
					touch_layout.showLeftToCenterLayout();
				}
				break;
			case R.id.header_right:
				//用户中心
				Log.d("clickListener", "headerRightBtn click!");
				// The header-right button toggles the user panel the same way, blocking item taps
				// while the panel is open.
				if(touch_layout.getStatus() == 1){
					itemClickable = false;
					touch_layout.showRightLayout();
					showRightLayout();
					
				}else{
					itemClickable = true;
					touch_layout.showRightToCenterLayout();
				}
				break;
			case R.id.settings_layout:
				openSettings();
				break;
			case R.id.loadingFail:
				loadingData();
				break;
			}
		}
	};
	
	/**
	 * 新闻列表数据返回监听
	 */
	private ClientGetChannelListListener m_listener = new ClientGetChannelListListener(){

		// Parses a news page. Each row's fields are read with getAsString into a new entity, which
		// is added to newChannelListData and inserted into the DAO cache. A missing field or other
		// error ends the loop but keeps the rows parsed so far. On success or error it re-enables
		// requests and sends message 103, so the refresh or load-more indicator closes.
		public void onGetNewsListResponse(JsonObject jsonObj,
				NewsAppClient.Client_Error error) {
			if(NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS == error && null != jsonObj){
				
				newChannelListData = new ArrayList<ChannelListNewsEntity>();
				
				try{
					long parseStartTime = System.currentTimeMillis();
					Log.d(TAG, "解析新闻列表数据开始");
					Log.d("新闻列表接口返回参数", currentPage+"");
					JsonArray rows = jsonObj.get("Rows").getAsJsonArray();
					if (null != rows && rows.size() > 0) {
						for (int i = 0; i < rows.size(); i++) {
							JsonObject row = rows.get(i).getAsJsonObject();
							ChannelListNewsEntity entity = new ChannelListNewsEntity();
							entity.articleId = row.get("articleId").getAsString();
							entity.articleUrl = row.get("articleUrl").getAsString();
							entity.isHot = row.get("isHot").getAsString();
							entity.isRecommend = row.get("isRecommend").getAsString();
							entity.isSpecial = row.get("isSpecial").getAsString();
							entity.publishTime = row.get("publishTime").getAsString();
							entity.regionId = row.get("regionId").getAsString();
							entity.columnId = row.get("columnId").getAsString();
							entity.reviewNum = row.get("reviewNum").getAsString();
							entity.sourceId = row.get("sourceId").getAsString();
							entity.summary = row.get("summary").getAsString();
							entity.thumbImgUrl = row.get("thumbImgUrl").getAsString();
							entity.title = row.get("title").getAsString();
							entity.topTime = row.get("topTime").getAsString();
							entity.sourceName = row.get("sourceName").getAsString();
							entity.showBigPic = row.get("showBigPic").getAsString();
							entity.articleType = row.get("articleType").getAsString();
							entity.weight = row.get("weight").getAsString();
							if (CURRENT_COLUMN_NAME.equals("本地")){ //如果点击本地的时候返回了数据，则更改columnname，不然存入数据库时columnname为空
								entity.columnName = "本地";
							}

							if(null != newChannelListData)
								newChannelListData.add(entity);

							ChannelListNewsDAO.getInstance().InsertNewsListEntity(
									entity);
						}
					}
					
					Log.d(TAG, "解析新闻列表数据结束"+((double)(System.currentTimeMillis() - parseStartTime)/1000));
					
				}catch (Exception e) {
					e.printStackTrace();
				} 
				
			}else{
				System.out.println("返回错误码："+error);
			}
			
			canLoadingNewDatas = true;
			mHandler.sendEmptyMessage(103);
		}
		
	};
	
	private ClientGetChannelListListener c_listener = new ClientGetChannelListListener(){

		public void onGetNewsListResponse(JsonObject jsonObj,
				NewsAppClient.Client_Error error) {
			// On success, stores the server's pushSpacer value under "realTimePushNews".
			if(NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS == error){
				Preferences pref = new Preferences(m_Context);
				int pushSpacer = JsonUtil.parseJsonToInt(jsonObj, "pushSpacer");
				
				Log.d(TAG, pushSpacer+"");
				
				pref.putInt("realTimePushNews", pushSpacer);
			}
		}
		
	};
	
	/**
	 * 网络改变广播，接收网络变化
	 */
	private ConnectionChangeReceiver m_ConnectionChangeReceiver = new ConnectionChangeReceiver(
			this) {
		// On reconnect, page 1 of the current channel is requested only while the loading mask is
		// up, meaning no rows have been shown yet.
		@Override
		protected void onNetConnected(NetworkInfo activeNetInfo) {
			Log.d(TAG, "onNetConnected");
			
			if(LoadingMask.getVisibility()==View.VISIBLE){
				
				GetChannelNewsList.getInstence().doGet(m_listener, CURRENT_COLUMN, 1, CURRENT_COLUMN_ARTICLETYPE,null);
			}
			
		}

		@Override
		protected void onNetDisconnected(NetworkInfo activeNetInfo) {
			
		}
	};
	
	/**
	 * Panel states set touchFlag and itemClickable together. A side panel makes the touch
	 * listeners consume events and blocks list taps; the center restores both.
	 */
	public void showLeftLayout() {
		touchFlag = true;
		itemClickable = false;
		leftLayout.setVisibility(View.VISIBLE);
		rightLayout.setVisibility(View.GONE);
	}
	
	public void showRightLayout() {
		touchFlag = true;
		itemClickable = false;
		leftLayout.setVisibility(View.GONE);
		rightLayout.setVisibility(View.VISIBLE);
	}
	
	public void showCenterLayout() {
		touchFlag = false;
		itemClickable = true;
	}
	
	private RelativeLayout headerRight;
	private RelativeLayout loadingFail;
	
	/**
	 * Only the header button for the side that can close stays clickable. leftRightClickable sets
	 * both buttons and also ends the sliding state that blocks the back key.
	 */
	public void leftClickable(){
		headerRight.setClickable(false);
		headerLeft.setClickable(true);
	}
	
	public void rightClickable(){
		headerRight.setClickable(true);
		headerLeft.setClickable(false);
	}
	
	public void leftRightClickable(boolean b){
		headerRight.setClickable(b);
		headerLeft.setClickable(b);
		isSlidingRunning = false;
	}
	
	/**
	 * Accessors for the flags and views that TouchLayout and the content views need.
	 */
	public boolean getItemClickabe(){
		return itemClickable;
	}
	
	public void setTouchEvent(MotionEvent event){
		Log.d(TAG, "setTouchEvent");
		touch_layout.onTouchEvent(event);
	}
	
	public MyListView getMListView(){
		return m_listView;
	}
	
	public TouchLayout getTouchLayout() {
		return touch_layout;
	}
	public CompTipViewPager getctViewPager(){
		return ctViewPager;
	}
	
	public boolean getTouchFlag(){
		return touchFlag;
	}
	public Handler getHandler() {
		return mHandler;
	}
	
	/**
	 * Created while the activity is constructed, so handled messages and posted runnables run on
	 * the same thread that owns the views.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// 102 switches to the column at arg1, 103 applies list data, and MSG_BIND_LOGIN shows the
			// user info, where a non-zero arg1 means login failed.
			switch(msg.what) {
			case 102: //切换频道
				// The position is stored before switching so onSaveInstanceState can keep it
				// across recreation.
				mColumnPosition = msg.arg1;
				changeColumn();
				break;
			case 103: //刷新列表数据
				notifyDataChange();
				break;
			
			case UserPassUtils.MSG_BIND_LOGIN: //显示用户信息
				if(msg.arg1 != 0){
					Toast.makeText(m_Context, "登录用户中心失败", Toast.LENGTH_SHORT).show();
				}
				showUserInfo(msg.arg1);
				break;
				
			}
		}
	};
}
