/*
 * Activity that searches news articles by keyword. It combines a text box with autocomplete
 * suggestions from a locally stored keyword list, a list of past searches, and a paged result
 * list. On create it picks a day or night layout, wires the views and loads the history, then in
 * the background clears the stored keyword table at most once a month and asks the server for
 * newer keywords. searchNews moves the keyword to the top of the history, resets paging to page 1
 * and requests results. articleListListener replaces or appends rows on the main thread through
 * mHandler, onLoadMore requests the next page for the same keyword, and tapping a row routes the
 * article by its fields to a browser, picture viewer or article screen.
 */
package com.cn21.android.news.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.manage.CreditsManager;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.activity.manage.UserEventManager;
import com.cn21.android.news.autoComplete.SearchAdapter;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.business.GetSearchArticleList;
import com.cn21.android.news.business.GetSearchKeyWords;
import com.cn21.android.news.client.NewsAppClient.Client_Error;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.dao.ActionDao;
import com.cn21.android.news.dao.KeywordListDAO;
import com.cn21.android.news.dao.SearchKeyHistoryDAO;
import com.cn21.android.news.dao.entity.UserActionEntity;
import com.cn21.android.news.dao.entity.UserActionEntity.Stay_Tpye;
import com.cn21.android.news.entity.KeywordsEntity;
import com.cn21.android.news.entity.SearchNewsListEntity;
import com.cn21.android.news.entity.SearchNewsListItemEntity;
import com.cn21.android.news.utils.JsonUtil;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.ShowMsg;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.view.ClearAutoCompleteTextView;
import com.cn21.android.news.view.XListView;
import com.cn21.android.news.view.XListView.IXListViewListener;
import com.cn21.android.news.view.adapter.SearchNewsListAdapter;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class SearchNewsActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = SearchNewsActivity.class.getSimpleName();
	
    /**
     * Autocomplete source. It stays an empty array until a stored comma-separated keyword string
     * is split into it, and keywordsListener replaces it after each server reply.
     */
    public String[] searchKeywords = new String[] {};
    public SearchAdapter<String> searchAdapter = null;
	private ImageView backBtn;

	private RelativeLayout mLoadingMask;
    /**
     * Keyword of the latest search. onLoadMore reuses it, so later pages match the first page even
     * if the text box has been edited since.
     */
    private String keyword;

    /**
     * Created with the activity on the main thread; both response listeners post their view
     * updates through it so the views are only touched on the main looper.
     */
    private Handler mHandler = new Handler();

    /**
     * One-based page index. searchNews resets it to 1 and onLoadMore pre-increments it, so the
     * first load-more after a search requests page 2.
     */
    private int mCurrentPage = 1;
    private int mPageSize = 15;
    private ClearAutoCompleteTextView searchText;
    private XListView mListView;
    /**
     * List shown by adapter. Page 1 replaces this reference with the response's Rows, which is why
     * adapter.setDates is called on every successful response.
     */
    private List<SearchNewsListItemEntity> mEntities = null;
    private SearchNewsListAdapter adapter = null;
    private ListView historyListView;
    private LinearLayout mHistoryWordLly;
    private List<String> historyKeyWords;
    private ArrayAdapter<String> historyKeyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preferences pref = new Preferences(getApplicationContext());
        // The night-mode preference chooses between two layouts; both must define every view id
        // looked up in initViews.
        boolean ifNightModle = pref.getBoolean(R.string.pref_key_nightMode, false);

        if(ifNightModle){
            setContentView(R.layout.search_news_night);
        }else{
            setContentView(R.layout.search_news);
        }
        initViews();
        initDatas();
        updateSearchKeywords();
    }
    
    @Override
    protected void onDestroy() {
		// Records how long the search screen was open as a stay-time action before the activity is
		// torn down.
		UserActionEntity action = new UserActionEntity();
		action.ACTION = UserActionEntity.Action_Info.STAY_TIME.name();
		action.ACTION_MSG = action.getStayTimeMsg(Stay_Tpye.ARTICLE.name(), "搜索新闻", getStayTime());
		ActionDao.get(this).add(action);
		super.onDestroy();
	}
    
    private void initViews() {
    	searchText = (ClearAutoCompleteTextView)findViewById(R.id.search_edit);
    	backBtn = (ImageView) findViewById(R.id.setting_footer_back);
    	backBtn.setOnClickListener(this);
    	View searchImage = findViewById(R.id.search_icon);
    	searchImage.setOnClickListener(this);
    	mListView = (XListView)findViewById(R.id.search_news_list);
    	mListView.setOnItemClickListener(mOnItemClickListener);
    	mListView.setXListViewListener(mIXListViewListener);
    	mListView.setFooterDividersEnabled(false);
		// Only load-more paging is used; the result list stays hidden until the first non-empty
		// response.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setVisibility(View.GONE);
		TextView txtView = (TextView) LayoutInflater.from(this).inflate(R.layout.newspush_search_tv,null).findViewById(R.id.newspush_search);
		if(UIModeManager.getCurrtMode() == 2){
			txtView.setTextColor(Color.parseColor("#616871"));
		}else{
			txtView.setTextColor(Color.parseColor("#b4b4b4"));
		}
		
		historyListView = (ListView)findViewById(R.id.keyword_history);
		historyListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// historyKeyWords is the same list that backs historyKeyAdapter, so position maps
				// directly to the tapped row's keyword.
				String keyword = historyKeyWords.get(position);
				searchText.setText(keyword);
				searchText.clearFocus();
				searchNews();
			}
		});
		mHistoryWordLly = (LinearLayout)findViewById(R.id.keyword_history_lly);
		
    	mLoadingMask = (RelativeLayout) findViewById(R.id.LoadingMask);
    	mEntities = new ArrayList<SearchNewsListItemEntity>();
		adapter = new SearchNewsListAdapter(this, mEntities);		
    	mListView.setAdapter(adapter);

    	searchText.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				Log.d(TAG, "search onItemClick" + ":" + position);
				// The selected suggestion has already replaced the box text when this runs, so
				// searchNews searches for that suggestion.
				searchNews();
			}
        	
        });
    	searchText.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {	}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Emptying the text box hides the results and shows the history again; any
				// non-empty text leaves the views as they are.
				if(s.length() < 1){
					historyListView.setVisibility(View.VISIBLE);
					mHistoryWordLly.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			}			
    	});

    	// With a threshold of 40, the suggestion dropdown only filters once at least 40 characters
    	// have been typed.
    	searchText.setThreshold(40);
    	// 从数据库中选取关键词
    	KeywordsEntity keywordsEntity = KeywordListDAO.get().GetKeywordsEntity();
    	// If no keyword string is stored, searchKeywords keeps its empty default and the adapter
    	// starts with no suggestions.
    	if (keywordsEntity.keywords != null) {
    		searchKeywords = keywordsEntity.keywords.split(",");
    	}
    	
    	searchAdapter = new SearchAdapter<String>(this, R.layout.newspush_search_tv,
        		searchKeywords, -1);
        searchText.setAdapter(searchAdapter);
    }

	private void initDatas() {
		// The adapter wraps this list, so later in-place edits followed by notifyDataSetChanged
		// refresh the visible history.
		historyKeyWords = SearchKeyHistoryDAO.get().getAllHistoryKeywords();
		historyKeyAdapter = new ArrayAdapter<String>(this, R.layout.newspush_search_tv,historyKeyWords);
		historyListView.setAdapter(historyKeyAdapter);
	}
    
    private void searchNews(){
    	keyword = searchText.getText().toString();
    	Log.d(TAG, "sendSub--" + keyword);
    	// The network check comes before the empty-text check, so offline users see only the
    	// network toast.
    	if(!NetworkUtil.isNetworkAvailable(getApplicationContext())){
    		ToastUtil.showShortToast(this,"网络不可用");
    	} else {
    		if(keyword == null || keyword.length() < 1) {
    			ToastUtil.showShortToast(this, "搜索内容不能为空");
    		} else{
	    		// Move-to-front: an existing keyword is removed, then reinserted at index 0. For
	    		// example, history [b, a] after searching a becomes [a, b], with no duplicate
	    		// entry.
	    		if(historyKeyWords.contains(keyword)){
	    			historyKeyWords.remove(keyword);
	    		}
    			historyListView.setVisibility(View.GONE);
    			mHistoryWordLly.setVisibility(View.GONE);
    	    	historyKeyWords.add(0, keyword);		
    			historyKeyAdapter.notifyDataSetChanged();	    		
    			SearchKeyHistoryDAO.get().InsertKeyword(keyword);
    	    	InputMethodManager imm = (InputMethodManager) getApplicationContext()
    	                .getSystemService(INPUT_METHOD_SERVICE);
    	    	imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    	    	// A new search starts over: page 1, load-more re-enabled after any earlier short
    	    	// result disabled it, and the old rows cleared before the loading mask appears.
    	    	mCurrentPage = 1;
    	    	mListView.setPullLoadEnable(true);
    	    	mEntities.clear();
    	    	adapter.notifyDataSetChanged();
    	    	mLoadingMask.setVisibility(View.VISIBLE);
				ClientTaskBase task = GetSearchArticleList.getInstance().doGet(articleListListener, keyword, mCurrentPage, mPageSize, getApplicationContext());
				autoCancel(task);
				
	              // 统计搜索事件
				UserEventManager.handleUserEvent(AppApplication.getAppContext(), "search",keyword, null);
    		}
    	}    	
    }
    
    private void updateSearchKeywords() {
    	
    	 // Database access and the keyword request run off the main thread; the string passed to
    	 // execute is never read.
    	 new AsyncTask<String, Void, Void>() {
             @Override
             protected Void doInBackground(final String... params) {
            	// 清除一个月的数据	
          		 Preferences pref = new Preferences(getApplicationContext());
          		 long lastTime = pref.getLong("LAST_CLEAR_KEYWORDSDB_TIME", 0);
          		 long nowTime = System.currentTimeMillis();
          		 
          		// The first run only stores the current time, so clearing can happen at the
          		// earliest thirty days later.
          		if(lastTime == 0) {
          			pref.putLong("LAST_CLEAR_KEYWORDSDB_TIME", nowTime);
          		}else {
          			long lastT = (nowTime - lastTime) / 1000;  		//差距的时间 单位 s
          			// 2592000 seconds is 30 days. Example: a last clear 31 days ago gives 2678400
          			// seconds, which passes, so the table is cleared and the timestamp reset.
          			if(lastT >= 2592000) {		//一个月
          				KeywordListDAO.get().cleanKeywordsEntity();
          				pref.putLong("LAST_CLEAR_KEYWORDSDB_TIME", nowTime);
          			}
          		}
          		
          		KeywordListDAO keywordListDAO = KeywordListDAO.get();
     			// The request is keyed on the id from GetLastId, read after any clear above; the
     			// reply arrives in keywordsListener.
     			int lastId = keywordListDAO.GetLastId();
     			GetSearchKeyWords.getInstance().doGet(keywordsListener, lastId,
    					100, getApplicationContext());
     			return null;
             }
         }.execute("");
    	
    }

	public void openArticle(SearchNewsListItemEntity entity) {
		Log.d(TAG, "entity.articleType --> " + entity.articleType);
	    // Order matters: isSpecial "1" wins over any articleType, then type "12" opens the picture
	    // viewer, "13" opens the browser as video, and everything else opens the native article
	    // screen.
	    if ("1".equals(entity.isSpecial)) {
	       	startBrowserActivity(entity.articleUrl, "专题");
	    } else if("12".equals(entity.articleType)){
	    	openDisplayPic(entity, null);
	    } else if("13".equals(entity.articleType)){
	    	startBrowserActivity(entity.articleUrl, "视频",entity.articleType);
	    } else {
			Intent intent = new Intent(this, NewsArticleActivity.class);
	        Bundle bundle = new Bundle();
	        // The article screen receives the URL with "/a/" rewritten to "/client/".
	        String articleUrl = changeUrl(entity.articleUrl);
	        bundle.putString("articleUrl", articleUrl);
	        bundle.putString("title", entity.title);
	        intent.putExtra("bundle", bundle);
	        startActivity(intent);
	        overridePendingTransition(R.anim.slide_in_right,
	                                  R.anim.slide_out_left);
	    }
	}
	
	public void openDisplayPic(SearchNewsListItemEntity entity, String meinv){
		Log.d(TAG, "openDisplayPic-->"+entity.title);
		Intent intent = new Intent(this,DisplayMyPic.class);
		Bundle bundle = new Bundle();
		// openArticle always passes null for this value.
		bundle.putString("美女", meinv);
		bundle.putString("articleId", entity.articleId);
		// Only "/client/" is rewritten to "/share/" here; a URL containing "/a/" passes through
		// unchanged because changeUrl is not applied first.
		bundle.putString("articleUrl", changeClientUrl(entity.articleUrl));
		intent.putExtra("SHARE_BUNDLE", bundle);
		startActivity(intent);		
		overridePendingTransition(R.anim.slide_in_right,R.anim.activity_notmove);
	}
    /*
     * 打开浏览器链接文章
     */
	public void startBrowserActivity(String url,String type) {
		// Delegates with an empty articleType for callers that have no type to pass.
		startBrowserActivity(url, type, "");
	}

	public void startBrowserActivity(String url, String type,String articleType) {
        Bundle bundle = new Bundle();
        // 将articleUrl换成页面的url
        String articleUrl = changeUrl(url);
        bundle.putString("url", articleUrl);
        bundle.putString("type", type);
        bundle.putString("articleType", articleType);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(this, BrowserActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
    // 换url地址
    private String changeUrl(String articleUrl) {
    	String s = articleUrl.replace("/a/", "/client/");
    	return s;
    }
    // 换成分享页面的url
    private String changeClientUrl(String articleUrl) {
    	String s = articleUrl.replace("/client/", "/share/");
    	return s;
    }
    private ClientGetChannelListListener keywordsListener = new ClientGetChannelListListener() {

        @Override
        public void onGetNewsListResponse(JsonObject jsonObj,
                                          Client_Error error) {
            // Anything but success with a non-null body is ignored, and the current suggestions
            // stay as they are.
            if (Client_Error.CLIENT_ERROR_SUCCESS == error) {
                // 解析jsonObj对象
                if (jsonObj != null) {
                    KeywordsEntity keywordsEntity = JsonUtil.fromJsonString(
                            jsonObj.toString(), KeywordsEntity.class);
                    if (keywordsEntity != null) {
                        // The database is written only when the reply reports an update, but
                        // suggestions are reloaded from the database either way, so a monthly
                        // clear with no update still empties the dropdown.
                        if (keywordsEntity.hasUpdate) {
                        	// 更新数据库
	                        KeywordListDAO.get().InsertKeywordsEntity(keywordsEntity);
	                    }
                      	mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 更新数据

                                KeywordsEntity keywordsEntity =
                                		KeywordListDAO.get().GetKeywordsEntity();

                                if (keywordsEntity != null && keywordsEntity.keywords != null) {
                                	searchKeywords = keywordsEntity.keywords.split(",");
                                    // A fresh adapter is built and set rather than the old one
                                    // being changed.
                                    searchAdapter = new SearchAdapter<String>(SearchNewsActivity.this, R.layout.newspush_search_tv,
                                    		searchKeywords, -1);
                                    searchText.setAdapter(searchAdapter);
                                }
                            }
                        } );
                    }
                }
            }
        }        
    };
    
    private int[] addNum;
	private SearchNewsListEntity subList = null;
	// 获取搜索新闻列表响应接口
	private ClientGetChannelListListener articleListListener = new ClientGetChannelListListener() {
		@Override
		public void onGetNewsListResponse(JsonObject jsonObj, Client_Error error) {
			// Parsing happens on the calling thread; the results are copied into finals so the
			// posted Runnable can read them.
			SearchNewsListEntity parsedList = null;
			int[] parsedNum = null;
			if (Client_Error.CLIENT_ERROR_SUCCESS == error) {
				// 解析jsonObj对象
				if(jsonObj != null) {
					Log.d(TAG, "jsonObj: " + jsonObj.toString());
					parsedList = JsonUtil.fromJsonString(
							jsonObj.toString(), SearchNewsListEntity.class);
					// The score pair is parsed from the same response as the list, so it is
					// present whenever list has rows and num is read below.
					parsedNum = CreditsManager.handleScoreRespone(jsonObj.toString());
				}
			}
			final SearchNewsListEntity list = parsedList;
			final int[] num = parsedNum;

			// 处理UI 线程
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mLoadingMask.setVisibility(View.GONE);
					// An empty or failed response stops further load-more but keeps the rows
					// already shown; after a first search with no results, the list stays hidden.
					if (list == null || list.Rows == null || list.Rows.size() < 1) {
						mListView.setPullLoadEnable(false);
					} else {
						// Page 1 takes the response list as-is, and later pages append to it.
						if (mCurrentPage == 1) {
							// 第一次获取,重新生成数据
							mEntities = list.Rows;
						} else {
							mEntities.addAll(list.Rows);
						}
						subList = null;
			            // Fewer than 8 accumulated rows disables load-more. For example, a first
			            // page of 5 rows with a page size of 15 means no more pages are requested.
			            if (mEntities.size() < 8){
			            	mListView.setPullLoadEnable(false);
			            }
						mListView.setVisibility(View.VISIBLE);
						adapter.setDates(mEntities);
                        adapter.notifyDataSetChanged();
                        // 如果奖励不为0 弹出提示框进行提示
    					if(num[0] > 0 || num[1] > 0) {
    						ShowMsg.showTaskToast(SearchNewsActivity.this, num[0],num[1]);
    						num[0] = 0;
    						num[1] = 0;
    					}
					}
				}
			});
		}

	};
    // 自动加载更多
    protected IXListViewListener mIXListViewListener = new IXListViewListener() {
        @Override
        public void onRefresh() {
        	Log.d(TAG, "mIXListViewListener onRefresh");
        }

        @Override
        public void onLoadMore() {
        	Log.d(TAG, "mIXListViewListener onLoadMore");
        	if(NetworkUtil.isNetworkAvailable(getApplicationContext())) {
	            GetSearchArticleList articleList = GetSearchArticleList.getInstance();
	            // The page is incremented before the request. When offline, nothing is requested
	            // and the page number is unchanged.
	            ClientTaskBase task = articleList.doGet(articleListListener, keyword,++mCurrentPage, mPageSize, getApplicationContext());
	            autoCancel(task);
        	}
        }
		@Override
		public void onPullDown() {

		}
    };
    
    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// XListView headers shift positions, so they are subtracted; taps on headers or on
			// rows past the adapter's count, such as a footer, are ignored.
			int index = position - mListView.getHeaderViewsCount();
			if (index >= 0 && index < adapter.getCount()) {
				SearchNewsListItemEntity entity = mEntities.get(index);
				openArticle(entity);
			}
			
		}
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.setting_footer_back:{
			// Closing is delegated to finishPage in the base activity.
			this.finishPage();
			break;
		}
		case R.id.search_icon:{
			searchNews();			
			break;
		}
		}
	}
}
