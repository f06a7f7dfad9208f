/*
 * Shows one news column as a pull-to-refresh article list, with a button that subscribes to or
 * unsubscribes from that column. The two static launchers put the column id, title and optional
 * parent id into the Intent. onCreate reads them, builds the views, shows up to 20 cached rows
 * from ChannelListNewsDAO and starts an initial refresh. Refresh and load-more requests go through
 * GetChannelNewsList to m_listener, which parses and caches the rows and posts notifyDataChange to
 * the UI thread. These steps share currentPage, newChannelListData and canLoadingNewDatas; the
 * flag keeps refresh and load-more from issuing a second request while one is pending.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.business.GetChannelNewsList;
import com.cn21.android.news.business.GetPressSubscriptionsManager;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.dao.ChannelListNewsDAO;
import com.cn21.android.news.dao.SubscribeDAO;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.dao.entity.SubscriptionDetailEntity;
import com.cn21.android.news.utils.JsonUtil;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.PreferencesUtil;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.view.XListView;
import com.cn21.android.news.view.adapter.RefreshNewsAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class NewsListActivity extends BaseActivity  {
	private static final String TAG = NewsListActivity.class.getSimpleName();
	
	private RefreshNewsAdapter adapter;
	
	private Activity mContext;
	
	private int current_position=0;
	
	/**
	 * 1-based page of the list. While it is 1, a response replaces the list; above 1, new rows are
	 * appended and the load-more footer is stopped instead of the pull header.
	 */
	private int currentPage=1 ;
	
	private String CURRENT_COLUMN ;
	private String mClassId;
	private String mParentId;
	
	private String mSummary;
	private String mTitle;
	private int mPressId;
	private String imgUrl;
	
	/**
	 * Cleared when onRefresh or onLoadMore sends a request, and set again only in m_listener's
	 * UI-thread runnable after the response is handled.
	 */
	private boolean canLoadingNewDatas = true;
	/**
	 * Makes initDatas put the list into the refreshing state at most once per instance.
	 */
	private boolean initRefresh = false;
	/**
	 * Becomes true when a page-1 response arrives; here it is only written to the log.
	 */
	private boolean loadedDatas;
	
	private RelativeLayout LoadingMask= null;
	private String CURRENT_COLUMN_NAME="曝光" ;
	/**
	 * Article type sent with every GetChannelNewsList request from this screen.
	 */
	private String CURRENT_COLUMN_ARTICLETYPE="11" ;
	
	private XListView mListView;
    private TextView headerTitle;
    private ImageView mBackBtn;
    private Button mSubBtn;
    private RelativeLayout news_list_footer_rly;
    private RelativeLayout loadingFail;
    /**
     * Subscription entry whose listIds equals CURRENT_COLUMN, found by getEntity. When it is null,
     * setBtnText does nothing and the button keeps its layout text.
     */
    private SubscriptionDetailEntity currtEntity;
     
    /**
     * 进入新闻列表界面
     * @param activity
     * @param listIds 父栏目id
     * @param presstId 栏目id
     * @param pressNames 标题
     * @param pressId
     */
    public static void actionNewsListActivity(Activity activity, String listIds, String presstId, String pressNames, int pressId){
    	Intent intent = new Intent(activity, NewsListActivity.class);
    	
    	if (!TextUtils.isEmpty(listIds)) {
			intent.putExtra("EXTRA_PARENTID", listIds);
		}
    	
    	intent.putExtra("EXTRA_TITLE", pressNames);
    	intent.putExtra("EXTRA_COLUMN", presstId);
    	intent.putExtra("EXTRA_PRESSID", pressId);
    	
    	activity.startActivity(intent);
		 
    	activity.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
    }
    
    /**
     * 进入订阅者界面
     * @param context
     * @param listIds
     * @param imgUrl
     * @param pressNames
     * @param summary
     */
    public static void actionNewsListActivity(Activity context, String listIds, String imgUrl, String pressNames, String summary) {
    	Intent intent = new Intent(context, NewsListActivity.class);
    	
    	intent.putExtra("EXTRA_TITLE", pressNames);
    	intent.putExtra("EXTRA_COLUMN", listIds);
    	
    	intent.putExtra("thumbImgUrl", imgUrl);
    	intent.putExtra("summary", summary);
    	
    	context.startActivity(intent);
		 
    	context.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate;"+CURRENT_COLUMN_NAME);
        setContentView(R.layout.news_list_layout);
        
        mContext = this;
        
        // onRestoreInstanceState runs after onCreate, so initViews and initDatas always use these
        // intent values, even when saved state later overwrites CURRENT_COLUMN and mParentId.
        CURRENT_COLUMN = getIntent().getStringExtra("EXTRA_COLUMN");
        
        mTitle = getIntent().getStringExtra("EXTRA_TITLE");
        mParentId = getIntent().getStringExtra("EXTRA_PARENTID");
        mPressId = getIntent().getIntExtra("EXTRA_PRESSID", 0);
        
        imgUrl = getIntent().getStringExtra("thumbImgUrl");
        mSummary = getIntent().getStringExtra("summary");
        
        // initViews must run first, because initDatas uses mListView and LoadingMask, which it
        // assigns.
        initViews();
        initDatas();
	}
 
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		if (outState != null) {
			// Only the column id and parent id are saved; the title and the other extras are read
			// from the intent again when the activity is recreated.
			outState.putString("EXTRA_COLUMN", CURRENT_COLUMN);
			outState.putString("EXTRA_PARENTID", mParentId);
		}
		
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			CURRENT_COLUMN = savedInstanceState.getString("EXTRA_COLUMN");
			mParentId = savedInstanceState.getString("EXTRA_PARENTID");
			
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume;"+CURRENT_COLUMN_NAME);
		// The adapter is created in initDatas during onCreate, so it exists here. Notifying it on
		// resume redraws the rows, for example the isClicked mark set when an article was opened.
		adapter.notifyDataSetChanged();
		// The night-mode preference picks dark or light colours and drawables for the button,
		// list, header, footer, loading mask and failure view on every resume.
		if(PreferencesUtil.getBoolean(R.string.pref_key_nightMode)){
			mSubBtn.setTextColor(Color.parseColor("#a0a9b6"));
			mSubBtn.setBackgroundResource(R.drawable.bottle_get_button_night_selector);
			mListView.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
			findViewById(R.id.header_title).setBackgroundResource(R.drawable.bottle_top_nav_night);
			LoadingMask.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
			loadingFail.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
			headerTitle.setTextColor(Color.parseColor("#616871"));
			mBackBtn.setImageResource(R.drawable.back_button_night_selector);
			news_list_footer_rly.setBackgroundResource(R.drawable.bottle_foot_nav_night);
			findViewById(R.id.news_list_layout).setBackgroundColor(Color.parseColor("#091520"));
		}else{
			mSubBtn.setBackgroundResource(R.drawable.bottle_get_button_selector);
			mListView.setBackgroundColor(Color.parseColor("#eeeeee"));
			mSubBtn.setTextColor(Color.parseColor("#616871"));
			findViewById(R.id.header_title).setBackgroundResource(R.drawable.top_nav_invite);
			LoadingMask.setBackgroundColor(getResources().getColor(R.color.news_list_bg));
			loadingFail.setBackgroundColor(getResources().getColor(R.color.news_list_bg));
			headerTitle.setTextColor(Color.parseColor("#e74f41"));
			mBackBtn.setImageResource(R.drawable.back_button_selector);
			news_list_footer_rly.setBackgroundResource(R.drawable.bottle_foot_nav);
			findViewById(R.id.news_list_layout).setBackgroundColor(Color.parseColor("#eeeeee"));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause;"+CURRENT_COLUMN_NAME);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy;"+CURRENT_COLUMN_NAME);
	}

	/*
	 * init Views
	 */
	private void initViews() {
	    mListView = (XListView) findViewById(R.id.mainListView);
        mListView.setOnScrollListener(mOnScrollListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setXListViewListener(mIXListViewListener);
        mListView.setFooterDividersEnabled(false);
        mListView.setRefreshTimeVisibility(View.VISIBLE);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        // Touches are forwarded to the activity's onTouchEvent. Returning false lets the list
        // still handle scrolling, item clicks and its pull gestures.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                NewsListActivity.this.onTouchEvent(event);
                
                return false;
            }
        });
        
        LoadingMask=(RelativeLayout)findViewById(R.id.LoadingMask);
        loadingFail=(RelativeLayout)findViewById(R.id.loadingFail);
        loadingFail.setOnClickListener(clickListener);
        mBackBtn=(ImageView) findViewById(R.id.iv_backBtn);
        findViewById(R.id.iv_backBtn_rly).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finishPage();
            }
        });
        
        headerTitle = (TextView) findViewById(R.id.header_title);
        // A null title falls back to a generic subscription-channel caption.
        headerTitle.setText(mTitle==null?"订阅频道":mTitle);
        
        mSubBtn = (Button) findViewById(R.id.subs_btn);
        // getEntity depends on mParentId and CURRENT_COLUMN, which onCreate sets before calling
        // initViews. setBtnText(false) only sets the label from the entity's state and changes no
        // subscription.
        currtEntity = getEntity();
        setBtnText(false);
        
        mSubBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setBtnText(true);
                isChanged = !isChanged;
            }
        });
        
        news_list_footer_rly = (RelativeLayout) findViewById(R.id.news_list_footer_rly);
	}
	
	/**
	 * When isClicked is true, isChecked is flipped first. The new state then chooses the label,
	 * and the entity is added to both the manager's list and SubscribeDAO, or removed from both by
	 * pressId. When isClicked is false, only the label is set.
	 */
	private void setBtnText(boolean isClicked){
	    if (currtEntity != null) {
            if (isClicked) {
                boolean tempBool = currtEntity.isChecked;
                currtEntity.isChecked = !tempBool;
            }
            
            if (currtEntity.isChecked) {
                mSubBtn.setText("取消订阅");
                if (isClicked) {
                    GetPressSubscriptionsManager.getInstance().addEntityToSubsList(currtEntity);
					SubscribeDAO.getInstance().InsertSubscriptionDetailEntity(currtEntity);
				}
            }else{
                mSubBtn.setText("订阅");
                if (isClicked) {
                    GetPressSubscriptionsManager.getInstance().removeSubsListEntity(currtEntity);
                    SubscribeDAO.getInstance().deleteSubscriptionEntityById(currtEntity.pressId);
				}
                
            }
        }
    }
	
	/**
	 * Searches the manager's list keyed by mParentId. If there is no parent id, or that list is
	 * null or empty, it searches the added list instead. It returns the first entry whose listIds
	 * equals CURRENT_COLUMN, with isChecked set from whether the manager contains it, and returns
	 * null if no entry matches.
	 */
	private SubscriptionDetailEntity getEntity() {
	    List<SubscriptionDetailEntity> tempSubsList = null;
	    
	    Log.d(TAG, "mParentId : " + mParentId);
	    
	    if (!TextUtils.isEmpty(mParentId)) {
	        tempSubsList = GetPressSubscriptionsManager.getInstance().getSubsListFromMap(mParentId);
	    }
	   

        if (tempSubsList == null || tempSubsList.isEmpty()) {
            tempSubsList = GetPressSubscriptionsManager.getInstance().getSubsAddedList();
        }
	    
	    if (tempSubsList == null || tempSubsList.isEmpty()) {
	        return null;
	    }
	    
        for (SubscriptionDetailEntity subscriptionDetailEntity : tempSubsList) {
            if (subscriptionDetailEntity.listIds.equals(CURRENT_COLUMN)) {
                if (GetPressSubscriptionsManager.getInstance().isContains(subscriptionDetailEntity)) {
                    subscriptionDetailEntity.isChecked = true;
                } else {
                    subscriptionDetailEntity.isChecked = false;
                }
                
                return subscriptionDetailEntity;
            }
        }
	    
	    return null;
	}
	
	private boolean isChanged = false;
	/*
	 * load cached data and start the initial refresh
	 */
	private void initDatas(){
		datas=new ArrayList<ChannelListNewsEntity>();
		// Runs only when the network is available and no initial refresh has started; 50dp is
		// converted to pixels for the header offset.
		if(!initRefresh&&NetworkUtil.isNetworkAvailable(mContext)){
			initRefresh=true;
			mListView.startRefresh(ClientUtil.dip2px(mContext,50));
		}
		
		// The first 20 cached rows of this column. When there are none, the loading mask stays
		// visible until notifyDataChange hides it.
		datas = ChannelListNewsDAO.getInstance().getChannelNewsListEntities(20,1,CURRENT_COLUMN);
		if(datas.size()<1){
			LoadingMask.setVisibility(View.VISIBLE);
		}
		adapter=new RefreshNewsAdapter(datas,mContext,this.mListView);
        mListView.setAdapter(adapter);
	}
 
	private List<ChannelListNewsEntity> datas;
	
	/**
     * 滚动监听
     */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
        	// Middle visible position. For example, a first visible item of 4 with 6 visible items
        	// gives 4 + 3 = 7.
        	current_position = firstVisibleItem + visibleItemCount/2;
        }
    };
 
    /**
     * 单项点击监听
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int location,
                long id) {
            if (NetworkUtil.isConnectedOrConnecting(mContext)) {
                // List positions count the header views, so they are subtracted to get the adapter
                // index. For example, with one header, location 3 becomes pos 2; header and footer
                // taps fall outside 0..count-1 and are ignored.
                int pos = location - mListView.getHeaderViewsCount();
                if (pos >= 0 && pos < adapter.getCount()) {
                	ChannelListNewsEntity item = (ChannelListNewsEntity) adapter.getItem(pos);
                	// Marks the row as read before opening it, and the following notify redraws it
                	// in its read state.
                	item.isClicked=true;
                	MainPageActivity.openNewsArticle(mContext, item, pos, "read_subscribe", "");
                	adapter.notifyDataSetChanged();
                }
            }else{
            	ToastUtil.showShortToast(NewsListActivity.this, "网络不给力");
            }
        }
    };
    
  //刷新,加载回调接口
    protected XListView.IXListViewListener mIXListViewListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            Log.d(TAG, "mIXListViewListener onRefresh");
              if(NetworkUtil.isNetworkAvailable(mContext)){
                if(canLoadingNewDatas){
                	canLoadingNewDatas = false;
					// Resetting to page 1 makes m_listener and notifyDataChange treat the response
					// as a replacement list; a refresh sends no topTime.
					currentPage=1;
					ClientTaskBase t = GetChannelNewsList.getInstence().doGet(m_listener,CURRENT_COLUMN,1, CURRENT_COLUMN_ARTICLETYPE,null);
					autoCancel(t);
				}
              }else{
            	  ToastUtil.showShortToast(NewsListActivity.this,"网络不给力 请检查网络连接");
            	  // The same stackFromBottom toggle and stopRefresh sequence that notifyDataChange
            	  // uses after a page-1 response.
            	  if(!mListView.isStackFromBottom()){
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
        	  if(canLoadingNewDatas){
        		  canLoadingNewDatas = false;
        		  String itTopTime=null;
        		  // The last row's topTime is sent with the next page number. The pre-increment
        		  // means that from page 1 the request asks for page 2; if that page comes back
        		  // empty, the runnable in m_listener steps back.
        		  if(datas!=null&&datas.size()>0){
        			  itTopTime = datas.get(datas.size()-1).topTime;
        		  }
        		  ClientTaskBase t = GetChannelNewsList.getInstence().doGet(m_listener, CURRENT_COLUMN,++currentPage,CURRENT_COLUMN_ARTICLETYPE,itTopTime);
        		  autoCancel(t);
        	  }
          }else{
        	  // Offline, the next 20 rows come from the local cache instead. Example: from page 1
        	  // it asks for cached page 2, and if that is empty it shows a toast, notifyDataChange
        	  // stops the footer while the page is still 2, and the page is then set back to 1.
        	  ChannelListNewsDAO dao = ChannelListNewsDAO.getInstance();
        	  List<ChannelListNewsEntity> moreDatas = dao.getChannelNewsListEntities(20, ++currentPage, CURRENT_COLUMN);
        	  if(moreDatas.size()<1){
        		  ToastUtil.showShortToast(NewsListActivity.this,"网络不给力");
        	  }else{
        		  datas.addAll(moreDatas);
        	  }
        	  notifyDataChange();
        	  if(moreDatas.size()<1){
        		  currentPage--;
        	  }
        	  
          }
        }

        @Override
        public void onPullDown() {

        }
    };
    
    
    private List<ChannelListNewsEntity> newChannelListData = null;
	/*
     * 监听获取网络数据回调
     */
	private ClientGetChannelListListener m_listener = new ClientGetChannelListListener() {
		@Override
		public void onGetNewsListResponse(JsonObject jsonObj,NewsAppClient.Client_Error e){
			// Only a success code with a non-null body is parsed; any other result still reaches
			// the UI update below with newChannelListData unchanged.
			if(NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS == e&&jsonObj!=null){
				// A fresh list per response holds only this page's rows until notifyDataChange
				// merges them into datas.
				newChannelListData = new ArrayList<ChannelListNewsEntity>();
				try {
				    long time = System.currentTimeMillis();
	                if (currentPage==1) {
						loadedDatas=true;
					}
					Log.d(TAG, "新闻列表接口返回参数:"+currentPage+" ; "+CURRENT_COLUMN_NAME+" loadedDatas:"+loadedDatas);
					// Rows are read from the "Rows" array. A row that parses to null ends the
					// loop, and rows parsed before it are kept.
					JsonArray jsonArray = jsonObj.get("Rows").getAsJsonArray();
					if(jsonArray!=null&&jsonArray.size()>0){
						for(int i=0;i<jsonArray.size();i++){
							JsonElement jsonElement = jsonArray.get(i);
							ChannelListNewsEntity channelListNewsEntity = JsonUtil.fromJsonElement(jsonElement, ChannelListNewsEntity.class);
							if(channelListNewsEntity==null){
    							 break;
    						}
							if (newChannelListData != null) {
								newChannelListData.add(channelListNewsEntity);
							}
							// Each parsed row is also cached, which is what the offline load-more
							// path and the initial cached load read back.
							ChannelListNewsDAO.getInstance()
								.InsertNewsListEntity(channelListNewsEntity);
						}
					 }
			
		            Log.d(TAG, "解析新闻列表数据结束" + (System.currentTimeMillis() - time) / 1000.0);
					
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}else{
				System.out.println("返回错误码："+e);
			}
			// The flag is reset on success, error and parse failure alike, so a failed request
			// never blocks later refresh or load-more. The UI update is posted to the main thread
			// because this callback is not assumed to run on it.
			// The UI update and the flag reset are skipped if mContext is null.
			if(mContext!=null)	
				mContext.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// This is computed before notifyDataChange, because that method sets
						// newChannelListData to null.
						boolean noRows = newChannelListData == null || newChannelListData.isEmpty();
						notifyDataChange();
						// An empty load-more response undoes the page step from onLoadMore. For
						// example, if page 3 returns nothing, the next load-more asks for page 3
						// again.
						if (noRows && currentPage > 1) {
							currentPage--;
						}
						canLoadingNewDatas=true;
					}
				});
			
		}
	};
	
	  private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only the loading-failure view is registered with this listener, so tapping it
			// retries the load.
			switch (v.getId()) {
			
			 case R.id.loadingFail:
				 loadingData();
				 break;
			}
			
		}
	};
	
	/*
	 * notify data change
	 */
    protected void notifyDataChange() {
        Log.d(TAG, "notifyDataChange current thread--"+Thread.currentThread().getName());
    	if (newChannelListData != null && newChannelListData.size() > 0) {
            if (currentPage == 1) {
    			datas = newChannelListData;
            } else {
    			datas.addAll(newChannelListData);
    		}
		}
    	// Clearing the buffer keeps a later call, such as the offline load-more path, from
    	// appending the same rows again.
    	newChannelListData = null;
		adapter.setData(datas);
		adapter.notifyDataSetChanged();
		
		if (currentPage == 1) {
			if(!mListView.isStackFromBottom()){
				mListView.setStackFromBottom(true);
			}
			mListView.setStackFromBottom(false);
			mListView.stopRefresh();
			// Updates the "last refreshed" text shown in the pull header after a page-1 load.
			mListView.setRefreshTime(ClientUtil.getDayString(0, 1));
		}else{
			mListView.stopLoadMore();
		}
		
		LoadingMask.setVisibility(View.GONE);
		
		if (datas.size()<1) {
			//显示刷新失败页面
			loadingFail.setVisibility(View.VISIBLE);
		}else{
			loadingFail.setVisibility(View.GONE);
		}
	}
	
	/*
	 * try load data again
	 * when failed to load data
	 */
	protected void loadingData() {
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			 LoadingMask.setVisibility(View.VISIBLE);
			 loadingFail.setVisibility(View.GONE);
			 GetChannelNewsList.getInstence().doGet(m_listener,CURRENT_COLUMN,currentPage,CURRENT_COLUMN_ARTICLETYPE,null);
			
		}else{
			loadingFail.setVisibility(View.VISIBLE);
			LoadingMask.setVisibility(View.GONE);
		}
		
	}

	@Override
	protected void finishPage() {
		Log.d(TAG, "isChanged : " + isChanged);
		
	          GetPressSubscriptionsManager.getInstance().refreshSubsList();
	          Intent boardcastIntent = new Intent("com.cn21.android.news.presssubs.refresh");
	          sendBroadcast(boardcastIntent);
		
		finish();
		overridePendingTransition(R.anim.activity_notmove, R.anim.slide_out_right);
	}

}
