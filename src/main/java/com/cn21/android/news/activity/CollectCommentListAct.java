/*
 * Shows the signed-in user's comment list or collect list in two stacked FooterRefreshListViews,
 * picking one from the launching intent's "COM_COL_LIST" extra and switching between them with the
 * two header tabs. The comment list first shows cached rows from UserCommentDAO, then asks
 * GetCommentList for page 1. u_listener parses each reply, stores every row in the DAO under the
 * saved token, and posts the list update through mHandler. Paging shares com_index and canLoading
 * between the load-more listener and the response handler. Tapping a row turns it into a
 * ChannelListNewsEntity and opens it in the article screen or the in-app browser.
 */
package com.cn21.android.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.base.task.ClientTaskManager;
import com.cn21.android.news.business.GetCommentList;
import com.cn21.android.news.business.UserPassUtils;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.dao.UserCommentDAO;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.dao.entity.UserComColEntity;
import com.cn21.android.news.utils.JsonUtil;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.view.FooterRefreshListView;
import com.cn21.android.news.view.adapter.UserCommentAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的新闻 收藏和评论用户 
 *
 */
public class CollectCommentListAct extends BaseActivity{
	
	private static final String TAG = "CollectCommentListAct";
	
	private static final int PAGE_SIZE = 10;
	
	private RelativeLayout headerLayout;
	
	private LinearLayout colComLayout;//背景
	
	private ImageView divider1;//线条
	private ImageView divider2;
	private ImageView divider3;
	
	private ImageView backBtn;//退出按钮
	
	private TextView CommentTV;//评论
	private TextView CollectTV;//收藏
	
	private FooterRefreshListView com_list;//评论条目
	private FooterRefreshListView col_list;//收藏条目
	private UserCommentAdapter com_adapter;//评论adapter
	private UserCommentAdapter col_adapter;//收藏adapter
	private RelativeLayout loadingMask;
	
	/**
	 * Created with the activity, so runnables posted from the network callback run on the UI
	 * thread; onDestroy nulls it to stop later posts.
	 */
	private Handler mHandler = new Handler();
	
	private List<UserComColEntity> collectEntities;
	private List<UserComColEntity> commentEntities;
	
	/**
	 * com_index holds the last page number used. Network pages start at 1, and DAO cache pages
	 * start at 0.
	 */
	private int col_index = 0;
	private int com_index = 0;
	
	private RelativeLayout commentLayout;//评论布局
	
	/**
	 * Allows only one network page request at a time: cleared when a request is sent, and set
	 * again only by a successful response.
	 */
	private boolean canLoading = true;
	
	/**
	 * Access token read from preferences; it tags the comment rows written to UserCommentDAO and
	 * selects them again on offline reads.
	 */
	private String token;
	
	/**
	 * Handle of the running comment request, kept so the comment tab and onDestroy can cancel it.
	 */
	private ClientTaskBase task = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.col_com_list);
		
		Preferences sp = new Preferences(this);
		token = sp.getString("UP_ACCESSTOKEN", "");
		
		intiViews();
		intiDatas();
		// A left slide closes the screen, just like the back button; a right slide does nothing.
		setSlidingListener(new OnSlidingListener() {

			@Override
			public void slidingRight() {
			}

			@Override
			public void slidingLeft() {
				finishPage();	
			}
		});
	}

	private void intiViews() {
		backBtn = (ImageView) findViewById(R.id.sub_back_btn);
		CommentTV = (TextView) findViewById(R.id.comment_txt);
		CollectTV = (TextView) findViewById(R.id.collect_txt);
		
		com_list = (FooterRefreshListView) findViewById(R.id.user_comment_list);
		col_list = (FooterRefreshListView) findViewById(R.id.user_collect_list);
		
		colComLayout=(LinearLayout)findViewById(R.id.col_com_layout);
		headerLayout=(RelativeLayout)findViewById(R.id.headerLayout);
		headerLayout.setVisibility(View.VISIBLE);
		divider1=(ImageView)findViewById(R.id.divider1);
		divider2=(ImageView)findViewById(R.id.divider2);
		divider3=(ImageView)findViewById(R.id.col_com_divider3);
		
		loadingMask=(RelativeLayout) findViewById(R.id.LoadingMask);
		
		commentLayout=(RelativeLayout)findViewById(R.id.comment_layout);
		
		// The comment tab is hidden when there is no UP token or when the account type is 189;
		// otherwise it is shown.
		if (UserPassUtils.getInstance().getUPToken().equals("")) {
			commentLayout.setVisibility(View.GONE);
		} else {
			if(189 == UserPassUtils.getInstance().getUPAccountType()){
				commentLayout.setVisibility(View.GONE);
			}else{
				commentLayout.setVisibility(View.VISIBLE);
			}
		}
		
		backBtn.setOnClickListener(clickListener);
		CommentTV.setOnClickListener(clickListener);
		CollectTV.setOnClickListener(clickListener);
		
		com_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(com_adapter != null){
					UserComColEntity comEntity =(UserComColEntity) com_adapter.getItem(position);
					openArticleByType(comEntity);
				}
			}
		});
		
		col_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(col_adapter != null){
					UserComColEntity colEntity =(UserComColEntity) col_adapter.getItem(position);
					openArticleByType(colEntity);
				}
			}
		});
		
		// Touches go on to the activity's onTouchEvent so the swipe gesture works over the list.
		// Returning false leaves the event unconsumed, so the list still scrolls and handles item
		// clicks.
		com_list.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTouchEvent(event);
				return false;
			}
		});
		
		col_list.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTouchEvent(event);
				return false;
			}
		});
		
		com_list.setonRefreshListener(new FooterRefreshListView.OnRefreshListener() {
			
			@Override
			public void onLoadMoreData() {
				Log.d(TAG, "加载更多");
				// With the network up and no request pending, the next page is asked for with a
				// pre-increment. For example, after page 1 has loaded, com_index becomes 2.
				if(NetworkUtil.isNetworkAvailable(getApplicationContext()) && canLoading) {
					task = GetCommentList.getInstence().doGet(u_listener, ++com_index, PAGE_SIZE);
					canLoading = false;
				}else{
					// Offline, or while a request is pending, the next page comes from the local
					// cache instead. An empty page means the cache is used up, so the footer is
					// removed.
					// Cached page 0 is already shown when the list opened offline with the index at 0.
					if (com_index == 0) {
						com_index = 1;
					}
					// Reads cache page com_index, then moves past it. For example, when opened
					// offline, the first load-more reads page 1 and leaves the index at 2.
					List<UserComColEntity> listEntities = UserCommentDAO.getInstance().getUserCommentEntities(token, com_index++, PAGE_SIZE);
					if((listEntities != null) && (listEntities.size() > 0)){
						commentEntities.addAll(listEntities);
						com_adapter.setDate(commentEntities);
						com_adapter.notifyDataSetChanged();
					}else{
						com_list.removeFooter();
					}
				}
			}
		});
		
		col_list.setonRefreshListener(new FooterRefreshListView.OnRefreshListener() {
			
			@Override
			public void onLoadMoreData() {
				Log.d(TAG, "加载更多");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
					}
				});
				
			}
		});
		
	}
	
	/**
	 * Maps a list row onto the fields openNewsArticle reads. The article URL also serves as the
	 * share URL, and the review text serves as the summary.
	 */
	protected void openArticleByType(UserComColEntity entity) {
	     ChannelListNewsEntity mChannelListNewsEntity =new ChannelListNewsEntity();
	     mChannelListNewsEntity.articleId = entity.contentId;
	     mChannelListNewsEntity.articleType = entity.articleType;
	     mChannelListNewsEntity.articleUrl = entity.articleUrl;
	     mChannelListNewsEntity.title = entity.contentTitle;
	     mChannelListNewsEntity.publishTime = entity.createTime;
	     mChannelListNewsEntity.summary = entity.reviewContent;
	     mChannelListNewsEntity.reviewNum = entity.reviewNum;
	     mChannelListNewsEntity.shareImgUrl = entity.shareImgUrl;
	     mChannelListNewsEntity.shareArticleUrl = entity.articleUrl;
	     openNewsArticle(mChannelListNewsEntity);
	}

	/**
	 * Picks the destination in order: special items, then article type "12", then "13" go to the
	 * in-app browser with a label; anything else opens NewsArticleActivity with its fields packed
	 * under the "bundle" extra.
	 */
	protected void openNewsArticle(ChannelListNewsEntity newsNewsItem) {
		if ("1".equals(newsNewsItem.isSpecial)){
	    	 startBrowserActivity(newsNewsItem.articleUrl, "专题");
	        return;
	    }
	    if("12".equals(newsNewsItem.articleType)){
	        startBrowserActivity(newsNewsItem.articleUrl, "图集", newsNewsItem.articleType);
	        return;
	    }
	    if("13".equals(newsNewsItem.articleType)){
	        startBrowserActivity(newsNewsItem.articleUrl, "视频", newsNewsItem.articleType);
	        return;
	    }
	    
		Intent intent = new Intent(this, NewsArticleActivity.class);

		Bundle b = new Bundle();
		b.putString("articleId", newsNewsItem.articleId);
		b.putString("articleUrl", newsNewsItem.articleUrl);
		b.putString("title", newsNewsItem.title);
		b.putString("publishTime", newsNewsItem.publishTime);
		b.putString("regionId", newsNewsItem.regionId);
		b.putString("reviewNum", newsNewsItem.reviewNum);
		b.putString("sourceName", newsNewsItem.sourceName);
		b.putString("shareArticleUrl", newsNewsItem.shareArticleUrl);
        b.putString("shareImgUrl", newsNewsItem.shareImgUrl);
		
		intent.putExtra("bundle", b);
		startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	}
	
	/**
     * 打开内置浏览器
     * @param url 内置浏览器要请求的页面地址
     */
    public void startBrowserActivity(String url, String types) {
        // Passes an empty articleType for callers, such as the special-topic case, that have none.
        startBrowserActivity(url, types, "");
    }
    
    /**
     * 打开内置浏览器
     * @param url 内置浏览器要请求的页面地址
     */
    public void startBrowserActivity(String url, String types, String articleType) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("type", types);
        bundle.putString("articleType", articleType);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(this, BrowserActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }
	
	private void intiDatas() {
		Intent intent = getIntent();
		// String.valueOf turns a missing extra into "null", so any value other than
		// "COMMENT_LIST", absent included, opens the collect list.
		String type = String.valueOf(intent.getStringExtra("COM_COL_LIST"));
		if("COMMENT_LIST".equals(type)){
			getUserCommentList();
		}else{
			getUserCollectList();
		}
	}
	
	/**
	 * 获取用户收藏文章
	 */
	public void getUserCollectList() {
		Log.d(TAG, "获取用户收藏文章数据");
		showCollectList();
		// Adds the footer only if it is not already there, so opening the tab again does not stack
		// footers.
		if(col_list.getFooterViewsCount() == 0){
			col_list.addFooter();
		}
		col_index = 0;
		collectEntities = new ArrayList<UserComColEntity>();
		col_adapter = new UserCommentAdapter(collectEntities, this);
		col_list.setAdapter(col_adapter);
		// The list was just created empty, so this size check removes the footer that was just
		// added.
		if((collectEntities != null) && (collectEntities.size() < 6)){
			col_list.removeFooter();
		}
	}
	
	/**
	 * 获取用户评论列表
	 */
	public void getUserCommentList() {
		Log.d(TAG, " 取用户评论接口数据");
		showCommentList();
		if(com_list.getFooterViewsCount() == 0){
			com_list.addFooter();
		}
		// Starting again from index 0 lets the response handler see com_index == 1 and replace the
		// cached rows instead of appending page 1 to them.
		com_index = 0;
		commentEntities = new ArrayList<UserComColEntity>();
		// The new list is replaced right away by cache page 0, which may be null; the checks below
		// allow for that.
		commentEntities = UserCommentDAO.getInstance().getUserCommentEntities(token, com_index, PAGE_SIZE);
		com_adapter = new UserCommentAdapter(commentEntities, this);
		com_list.setAdapter(com_adapter);
		// The loading mask covers the list when fewer than 5 cached rows exist and a request is
		// sent. It is hidden by the response handler.
		if (((commentEntities == null) || (commentEntities.size() < 5))
				&& NetworkUtil.isNetworkAvailable(this.getApplicationContext())) {
			loadingMask.setVisibility(View.VISIBLE);
		}
		// Offline, no request is sent and only the cached rows stay on screen, with the index
		// still at 0.
		if (NetworkUtil.isNetworkAvailable(this.getApplicationContext())) {
			task = GetCommentList.getInstence().doGet(u_listener, ++com_index,
					PAGE_SIZE);
		} 
  }
	
	private void showCommentList(){
		com_list.setVisibility(View.VISIBLE);
		col_list.setVisibility(View.GONE);
	}
	
	private void showCollectList(){
		col_list.setVisibility(View.VISIBLE);
		com_list.setVisibility(View.GONE);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only the comment tab cancels a pending request before reloading, so a late reply
			// cannot add to the fresh list.
			if(v.getId() == backBtn.getId()){
				finishPage();
			}else if(v.getId() == CommentTV.getId()){
				if(task != null){
					ClientTaskManager.getInstance().finishRunningTask(task);
					task = null;
				}
				getUserCommentList();
			}else if(v.getId() == CollectTV.getId()){
				getUserCollectList();
			}
		}
	};
	
	/**
	 * Applies day or night colours from the saved preference each time the screen returns, then
	 * refreshes both adapters so the rows are redrawn.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Preferences sp = new Preferences(AppApplication.getAppContext());
		boolean night = sp.getBoolean(R.string.pref_key_nightMode, false);
		if (night) {//夜间
			nightMode();
		} else {//日间
			dayTimeMode();
		}
		if(com_adapter != null){
				com_adapter.notifyDataSetChanged();
		}
		if(col_adapter != null){
			col_adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// After this, mHandler is null, and the response handler checks for that. A reply that
		// arrives after destroy never touches the nulled lists.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		col_list =null;
		com_list = null;
		// Cancels any request still running, so its listener is not called for a closed screen.
		if(task != null){
			ClientTaskManager.getInstance().finishRunningTask(task);
			task = null;
		}
	}
	
	/**
	 * Day mode uses a drawable for the header, while night mode uses a flat colour.
	 */
	private void dayTimeMode(){
		headerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_bg_style));
		colComLayout.setBackgroundColor(getResources().getColor(R.color.news_list_bg));
		divider1.setBackgroundColor(getResources().getColor(R.color.news_list_divider));
		divider2.setBackgroundColor(getResources().getColor(R.color.news_list_header_divider));
		divider3.setBackgroundColor(getResources().getColor(R.color.white));
	}
	
	private void nightMode(){
		headerLayout.setBackgroundColor(getResources().getColor(R.color.night_header_bg));
		colComLayout.setBackgroundColor(getResources().getColor(R.color.night_news_list_bg));
		divider1.setBackgroundColor(getResources().getColor(R.color.night_news_divider));
		divider2.setBackgroundColor(getResources().getColor(R.color.night_news_divider));
		divider3.setBackgroundColor(getResources().getColor(R.color.night_news_divider));
	}

  /**
   * Back is handled by finishPage and reported as consumed by returning true; other keys get the
   * default handling.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean mightOff = true;
    switch(keyCode){
      case KeyEvent.KEYCODE_BACK:
      {
        finishPage();
      }
      break;
      default:
      {
        mightOff = super.onKeyDown(keyCode, event);
      }
      break;
    }
    return mightOff;
  }
	
	private List<UserComColEntity> tempEntities = null;
	
	private ClientGetChannelListListener u_listener = new ClientGetChannelListListener(){

		@Override
		public void onGetNewsListResponse(JsonObject jsonObj,
				NewsAppClient.Client_Error client_error) {
			// Only a successful, non-null response fills the list; a failure only hides the mask.
			// On failure canLoading stays false, so later load-more calls take the local DAO branch.
			if ((NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS == client_error)
					&& (jsonObj != null)) {
				// Final so the posted runnable can capture it; it is never null, so the null
				// checks below always pass.
				final List<UserComColEntity> pageEntities = new ArrayList<UserComColEntity>();
				if (jsonObj.has("rows")) {
					// With rows present, each one becomes an entity. An empty or missing-row reply
					// adds nothing, so the runnable below still runs with an empty page.
					JsonArray jsonArray = jsonObj.get("rows").getAsJsonArray();
					if ((jsonArray != null) && (jsonArray.size() > 0)) {
						for (int i = 0; i < jsonArray.size(); i++) {
							JsonObject obj = jsonArray.get(i).getAsJsonObject();
							UserComColEntity tcommentEntity = new UserComColEntity();
							tcommentEntity.contentTitle = JsonUtil.parseJsonToString(obj, "contentTitle");
							tcommentEntity.articleUrl = JsonUtil.parseJsonToString(obj,"contentUrl");
							tcommentEntity.contentId = JsonUtil.parseJsonToString(obj, "contentId");
							String createTime = JsonUtil.parseJsonToString(obj, "createTime");
							tcommentEntity.reviewContent = JsonUtil.parseJsonToString(obj,"reviewContent");
							tcommentEntity.sourceName = JsonUtil.parseJsonToString(obj,"sourceName");
							tcommentEntity.createTime = createTime;
							tcommentEntity.token = token;

							// Each downloaded row is stored with the token, which is what lets
							// offline load-more read it back later by page.
							UserCommentDAO.getInstance().InsertUserCommentEntity(tcommentEntity);

							if (pageEntities != null) {
								pageEntities.add(tcommentEntity);
							}
						}
					} else {
						// An empty "rows" array means there are no more pages, so the footer is
						// removed on the UI thread.
						if (mHandler != null) {
							mHandler.post(new Runnable() {
				
								@Override
								public void run() {
									if (com_list == null) {
										return;
									}
									com_list.removeFooter();
								}
							});
						}
					}
				}
				// The request has finished, so there is nothing left for the tab click or
				// onDestroy to cancel.
				task = null;
				if (mHandler != null) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// Skipped once onDestroy has nulled the list views.
							if (com_list == null) {
								return;
							}
							// Allows the next network load-more now that this reply has been
							// handled.
							canLoading = true;
							if (pageEntities != null) {
								// Page 1 replaces the list so cached rows are not shown twice;
								// later pages are appended. For example, opening with 3 cached
								// rows and getting 4 from the server shows 4 rows, not 7.
								if (com_index == 1) {
									commentEntities = pageEntities;
								} else {
									commentEntities.addAll(pageEntities);
								}
							}
							com_adapter.setDate(commentEntities);
							com_adapter.notifyDataSetChanged();
							loadingMask.setVisibility(View.GONE);
							tempEntities = null;
							// Fewer than 5 rows in total means there is nothing more to page
							// through. For example, 3 comments remove the footer.
							if (commentEntities.size() < 5) {
								com_list.removeFooter();
							}
						}
					});
				}
			} else if (mHandler != null) {
				// On failure or a null body, only the mask is hidden, and the cached rows stay on
				// screen.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						loadingMask.setVisibility(View.GONE);
					}
				});
			}
		}}; 
}
