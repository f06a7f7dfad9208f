/*
 * Shows one drift bottle: a header with its article title, time and number of stops, and a paged
 * list of replies below it. onCreate reads the bottle ids from the intent and clears the push
 * counter and this bottle's notification. If the bottle arrived and has expired, it shows a
 * drifted-away screen. Otherwise it builds the list and requests the bottle info, and onResume
 * requests the first reply page. Each request's listener parses the JSON and hands the result to a
 * runOnUiThread updater. Leaving a picked-up bottle that was never relayed drops it through
 * dropBottle instead of simply closing the screen.
 */
package com.cn21.android.news.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.business.DropReplyBottle;
import com.cn21.android.news.business.GetBottleInfo;
import com.cn21.android.news.business.GetBottleReplyList;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.dao.MyBottleListDao;
import com.cn21.android.news.entity.BottleInfoEntity;
import com.cn21.android.news.entity.BottleInfoReplyEntity;
import com.cn21.android.news.entity.BottleReplyListEntity;
import com.cn21.android.news.entity.MyBottleEntity;
import com.cn21.android.news.utils.JsonUtil;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.view.XListView;
import com.cn21.android.news.view.adapter.BottleRelpyListAdapter;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class BottleInfoActivity extends BaseActivity {

	private static final String TAG = BottleInfoActivity.class.getSimpleName();
	private Context mContext;
	private XListView mListView;
	private BottleRelpyListAdapter adapter;
	private List<BottleInfoReplyEntity> datas;
	private BottleInfoEntity infoEntity;
	private LinearLayout footer;
	private LinearLayout articleInfo;
	private TextView dropBottle , partiBottle;
	private int current_position = 0;
	/**
	 * One-based reply page, 20 rows per page; load-more raises it before the request, and
	 * setReplyList lowers it again when that page comes back empty.
	 */
	private int currentPage = 1;
	private boolean canLoadingNewDatas = true;
	private boolean initRefresh = false;
	private RelativeLayout loadingFail;
	private RelativeLayout LoadingMask = null;
	
	private ImageView headerImg;
	private TextView headerTitle,headerTime ,replyNum ,topTitle;
	
	/**
	 * Stays -1 when the extra is missing; it is also used as the notification id cancelled in
	 * onCreate.
	 */
	private int bottleId = -1;
	/**
	 * -1 means there is no relay record; together with bottleType it decides whether the drop and
	 * relay buttons are shown.
	 */
	private int relayId = -1;
	private long createTime;
	private long expireTime;
	private MyBottleEntity myEntity;
	private String articleUrl = "";
	/**
	 * Above zero only when the screen was opened for an arriving bottle; this enables the expiry
	 * check and makes finishPage return to the main page.
	 */
	private long bottleArrivedTime = 0;
	private String bottleType = "";
	private Handler mHandler = new Handler();
	
	/**
	 * Set when the drifted-away layout is shown; none of the list views exist then, so onResume
	 * must not load replies.
	 */
	private boolean tipFlag = false;
	
	private int NO_REPLY = -1;
	
	/**
	 * Set once the relay screen reports 101, so finishPage no longer drops a picked-up bottle.
	 */
	private boolean has_reply = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		bottleId = getIntent().getIntExtra("bottleId", -1);
		relayId = getIntent().getIntExtra("relayId", -1);
		createTime = getIntent().getLongExtra("createTime", 0);
		expireTime = getIntent().getLongExtra("expireTime", 0);
		bottleType = getIntent().getStringExtra("bottle_from_pick_up");
		// Normalised to empty so that later string comparisons work on a real value.
		if(bottleType == null){
			bottleType = "";
		}
		// 0x04 is Context.MODE_MULTI_PROCESS; opening any bottle resets the stored count of pushed
		// bottles to zero.
		SharedPreferences sp = mContext.getSharedPreferences("push_bottle_num", 0x04);
		sp.edit().putInt("key_notify_bottle_num", 0).commit();
		NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The notification id is the bottle id, so only this bottle's notification is removed.
		notiManager.cancel(bottleId);
		
		bottleArrivedTime = getIntent().getLongExtra("bottleArrivedTime", 0);
		// Expiry is only checked for arrived bottles; a bottle opened with no arrival time is
		// shown even if it has expired.
		if(bottleArrivedTime>0 && AppApplication.bottleIsExpire(createTime, expireTime)){
			this.tipFlag = true;
			// Only the back button is wired here; initView and initDatas are skipped, which is why
			// tipFlag guards onResume.
			setContentView(R.layout.bottle_drifted_away);
			findViewById(R.id.bottle_back).setOnClickListener(clickListener);
		}else{
			Preferences pref = new Preferences(getApplicationContext());
			if(pref.getBoolean(R.string.pref_key_nightMode, false)){
				setContentView(R.layout.bottle_info_night);
			}else{
				setContentView(R.layout.bottle_info);
			}
			initView();
			initDatas();
			
			// A left swipe behaves like the back button and goes through finishPage, including the
			// drop of an unrelayed picked-up bottle.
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
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(tipFlag){
			
		}else {
			// Resetting to page 1 makes setReplyList clear the list before adding, so every return
			// to this screen reloads the replies from scratch.
			currentPage = 1;
			ClientTaskBase replyTaskBase = GetBottleReplyList.getInstance().getBottleReplyList(getBottleReplyListener, bottleId, currentPage, 20);
			autoCancel(replyTaskBase);
		}
		
	}
	
	private void initView(){
		mListView = (XListView)findViewById(R.id.bottle_info_listview);
		mListView.setOnScrollListener(mOnScrollListener);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setXListViewListener(mIXListViewListener);
		mListView.setFooterDividersEnabled(true);
		// Only load-more is enabled; onRefresh merely logs.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		
		LoadingMask = (RelativeLayout)findViewById(R.id.LoadingMask);
		loadingFail = (RelativeLayout)findViewById(R.id.loadingFail);
		loadingFail.setOnClickListener(clickListener);
		// The mask stays up until setBottleInfo or showBottleInfoFail hides it.
		LoadingMask.setVisibility(View.VISIBLE);
		
		footer = (LinearLayout)findViewById(R.id.bottle_info_footer);
		//加上捡中瓶子判断,不显示回应别人的和漂给别人按钮
		//如果是我自己的漂流瓶，不显示扔瓶子按钮 
		if(relayId==-1 && (bottleType == null || !bottleType.equals("bottle_from_pick_up"))){
			findViewById(R.id.drop_bottle).setVisibility(View.GONE);
			findViewById(R.id.parti_bottle).setVisibility(View.GONE);
		}else{
			findViewById(R.id.drop_bottle).setVisibility(View.VISIBLE);
			findViewById(R.id.parti_bottle).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.drop_bottle).setOnClickListener(clickListener);
		findViewById(R.id.parti_bottle).setOnClickListener(clickListener);
		findViewById(R.id.sub_back_btn).setOnClickListener(clickListener);
		articleInfo = (LinearLayout)findViewById(R.id.bottle_article_info);
		articleInfo.setOnClickListener(clickListener);
		headerTitle = (TextView)findViewById(R.id.bottle_title);
		headerTime = (TextView)findViewById(R.id.bottle_time);
		replyNum = (TextView)findViewById(R.id.totle_reply_num);
		topTitle = (TextView)findViewById(R.id.header_title);
		topTitle.setText("漂流路线图");
	}
	
	private void initDatas(){
		// The info request goes out first, then the empty list and adapter are built; onResume
		// runs after onCreate, so datas exists before any reply response can reach setReplyList.
		ClientTaskBase taskBase = GetBottleInfo.getInstance().getBottleInfo(getBottleInfoListener, bottleId);
		autoCancel(taskBase);
		
		datas = new ArrayList<BottleInfoReplyEntity>();
		adapter = new BottleRelpyListAdapter(datas, this);
		mListView.setAdapter(adapter);
	}
	
	/**
	 * Sends the drop request with relayId and ignores its response, deletes the local record at
	 * once, shows the dropped screen, broadcasts the change and closes. It calls finish() rather
	 * than finishPage, because finishPage itself calls dropBottle for unrelayed picked-up bottles.
	 */
	private void dropBottle(){
		Log.d(TAG , "dropBottle");
		DropReplyBottle.getInstance().dropRelayBottle(m_listener, relayId);
		MyBottleListDao.get().deleteMyBottleEntity(bottleId);
		showDropedBottleDialog();
		
		Preferences pref = new Preferences(AppApplication.getAppContext());
		changeBottleStatus();
		finish();
	}
	private void changeBottleStatus(){
		
		// Receivers get only the bottle id, in the "bottleId" extra.
		Intent intent = new Intent("BOTTLE_STATUS_CHANGED");
		intent.putExtra("bottleId", bottleId);
		sendBroadcast(intent);
		
	}
	
	private void showDropedBottleDialog(){
		Intent intent = new Intent(BottleInfoActivity.this, DropBottleActivity.class);
    	intent.putExtra("bottleArrivedTime", bottleArrivedTime);
		startActivity(intent);
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);

	}
	
	/**
	 * Does nothing until the bottle info has loaded, because the title, URL and thumbnail passed
	 * on come from infoEntity.
	 */
	private void partiBottle(){
		Log.d(TAG , "partiBottle");
		if(infoEntity == null){
			return;
		}
		Intent intent = new Intent(this , PublishBottleActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("relayId", relayId);
		bundle.putInt("bottleId", bottleId);
		bundle.putString("SHARE_TITLE", infoEntity.title);
		bundle.putString("SHARE_URL", infoEntity.contentUrl);
		bundle.putString("SHARE_PIC_URL", infoEntity.thumbImgUrl);
		bundle.putString("bottle_from_pick_up", bottleType);
		intent.putExtra("SHARE_BUNDLE", bundle);
		// 100: publish bottle request
		startActivityForResult(intent, 100);
		overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101: the bottle was relayed
		if( resultCode == 101 ){
			findViewById(R.id.drop_bottle).setVisibility(View.GONE);
			findViewById(R.id.parti_bottle).setVisibility(View.GONE);
			// The count is raised locally instead of being fetched again: for example, totalNum 3
			// shows "4站". The buttons are hidden because the bottle has now been relayed.
			replyNum.setText((infoEntity.totalNum+1)+"站");
			has_reply = true;
		}
	}
	
	private void openArticle(){
		Intent intent = new Intent(BottleInfoActivity.this, NewsArticleActivity.class);
		Bundle bundle = new Bundle();
		// articleUrl stays empty until setBottleInfo has run, so a tap before that passes an empty
		// string.
		bundle.putString("articleUrl", articleUrl);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
	}
	
	/**
	 * Retry path for the failure view: it fetches the info again only if it never loaded, and
	 * reloads the current reply page.
	 */
	protected void loadingData() {
		if(NetworkUtil.isNetworkAvailable(this.mContext)){
			LoadingMask.setVisibility(View.VISIBLE);
			loadingFail.setVisibility(View.GONE);
			if(infoEntity == null){
				ClientTaskBase infoTaskBase = GetBottleInfo.getInstance().getBottleInfo(getBottleInfoListener, bottleId);
				autoCancel(infoTaskBase);
			}
			
			ClientTaskBase taskBase = GetBottleReplyList.getInstance().getBottleReplyList(getBottleReplyListener, bottleId, currentPage, 20);
			autoCancel(taskBase);
		}else{
			loadingFail.setVisibility(View.VISIBLE);
			LoadingMask.setVisibility(View.GONE);
		}
	}
	
	private void setBottleInfo(){
		if(!isFinishing()){
			// Views are changed only through runOnUiThread, and the update is skipped once the
			// activity is finishing.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					LoadingMask.setVisibility(View.GONE);
					// The stored content URL is rewritten before use; see changeArticleUrl.
					articleUrl = changeArticleUrl(infoEntity.contentUrl);
					
					headerTitle.setText(infoEntity.title);
					headerTime.setText(infoEntity.createTime);
					replyNum.setText(infoEntity.totalNum+"站");
					
				}
			});
		}
	}
	
	private void showBottleInfoFail(){
		if(!isFinishing()){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LoadingMask.setVisibility(View.GONE);
					loadingFail.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	/**
	 * Replaces each "/o/" segment with a size token from ClientUtil.getPicSize, scaled by the
	 * list_PicSize_Scale resource; the pattern holds no regex metacharacters, so replaceAll
	 * matches it literally.
	 */
	private String changeImgUrl(String imgUrl){
		String picSize = ClientUtil.getPicSize(mContext, Double.parseDouble(mContext.getString(R.string.list_PicSize_Scale)));
		return imgUrl.replaceAll("/o/", "/"+picSize+"/");
	}
	private String changeArticleUrl(String url){
		// Example: "x/a/y" becomes "x/client/y"; every occurrence is replaced.
		return url.replaceAll("/a/", "/client/");
	}

	private void setReplyList(final BottleReplyListEntity entity){
		if(!isFinishing()){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mListView.stopLoadMore();
					// A null entity or null Rows means the page failed. Lowering currentPage
					// undoes the ++ from onLoadMore, so the same page is asked for next time; page
					// 1 is never lowered.
					if(entity==null||entity.Rows==null){
						if(currentPage>1){
							currentPage--;
						}
					}else {
						// Page 1 replaces the list, as on an onResume reload; later pages are
						// appended.
						if(currentPage==1){
							datas.clear();
						}
						datas.addAll(entity.Rows);
					}
					// Load-more turns off once the rows fall short of full pages. Example: on page
					// 2, 35 rows is below 40, so it turns off; exactly 40 rows keeps it on.
					if(datas.size()<currentPage*20){
						mListView.setPullLoadEnable(false);
					}
					adapter.setData(datas);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			current_position = firstVisibleItem+(visibleItemCount/2);
		}
	};
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	};
	
	
	protected XListView.IXListViewListener mIXListViewListener = new XListView.IXListViewListener() {  
		  
        public void onRefresh() { 
        	Log.d(TAG, "mIXListViewListener onRefresh");
        } 
        public void onLoadMore() {  
        	Log.d(TAG, "mIXListViewListener onLoadMore");
        	if(NetworkUtil.isNetworkAvailable(mContext)){
        		// The pre-increment makes the request ask for the next page, so currentPage
        		// already names that page when setReplyList runs.
        		ClientTaskBase taskBase = GetBottleReplyList.getInstance().getBottleReplyList(getBottleReplyListener, bottleId, ++currentPage, 20);
    			autoCancel(taskBase);
        	}else {
        		ToastUtil.showShortToast(mContext, "网络不给力  请检查网络连接");
        	}  		
        } 
        public void onPullDown() {} 
    };
	
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.sub_back_btn:
                	finishPage();
                    break;
                
                case R.id.drop_bottle:
                	dropBottle();
                	break;
                	
                case R.id.bottle_back:
                	finishPage();
                	break;
                	
                case R.id.parti_bottle:
                	partiBottle();
                	break;
                
                case R.id.bottle_article_info:
                	openArticle();
                	break;
                	
                case R.id.loadingFail:
                	loadingData();
                	break;
            }
        }
    };
    
    /**
     * The drop request's response is ignored.
     */
    private ClientGetChannelListListener m_listener = new ClientGetChannelListListener() {  
		@Override
		public void onGetNewsListResponse(JsonObject jsonObj,
				NewsAppClient.Client_Error error) {
		}
    };
    
    private ClientGetChannelListListener getBottleInfoListener = new ClientGetChannelListListener() {  
    	@Override
    	public void onGetNewsListResponse(JsonObject jsonObj,
    			NewsAppClient.Client_Error errorCode) {
    		if( NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS == errorCode && jsonObj != null ){
    			try {
    				// The bottle data sits under the "bottleInfo" key. A parse failure is
    				// logged and the failure view is shown.
    				infoEntity = JsonUtil.fromJsonString(jsonObj.getAsJsonObject("bottleInfo").toString(), BottleInfoEntity.class);
    				if(infoEntity!=null){
    					setBottleInfo();
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		} else {
    			System.out.println("返回错误码：" + errorCode);
    		}
    		// This covers a server error code as well as a parse failure. An info object loaded
    		// earlier is kept, so the failure view is not shown again.
    		if(infoEntity == null){
    			showBottleInfoFail();
    		}
    	}
    };
    
    private ClientGetChannelListListener getBottleReplyListener = new ClientGetChannelListListener() {  
    	@Override
    	public void onGetNewsListResponse(JsonObject jsonObj,
    			NewsAppClient.Client_Error errorCode) {
    		// On an error, null is passed on so setReplyList still stops the load-more spinner and
    		// rolls back the page.
    		BottleReplyListEntity replyListEntity = null;
    		if( NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS == errorCode && jsonObj != null ){
    			try {
    				replyListEntity =  JsonUtil.fromJsonString(jsonObj.toString(), BottleReplyListEntity.class);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		} else {
    			System.out.println("返回错误码：" + errorCode);
    		}
    		setReplyList(replyListEntity);
    	}
    };
    
    @Override
	protected void finishPage() {
    	// A picked-up bottle left without a reply is dropped; dropBottle closes the screen itself,
    	// so the branch below is skipped.
    	if(bottleType!=null && bottleType.equals("bottle_from_pick_up") && !has_reply){
    		dropBottle();
    	}else{
    		// When opened for an arriving bottle, CLEAR_TOP together with SINGLE_TOP brings an
    		// existing main page to the front instead of stacking a new one.
    		if(bottleArrivedTime>0){
    			Intent intent = new Intent(this, MainPageActivity.class);
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  
    			startActivity(intent);
    		}
    		if(adapter != null){
    			// Stops the adapter's player before the screen closes.
    			adapter.stopPlayer();
    		}
    		super.finishPage();
    	}
		
	}
}
