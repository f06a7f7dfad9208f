/*
 * Shows the user's collected articles as a list read from a local DAO 15 at a time, and rebuilds
 * it after a background sync when a user id is stored and the network is up. getUserCollectList
 * loads page currPage off the UI thread and appends it to the adapter. Scrolling to the end bumps
 * currPage and loads again. The sync callback and any return from the article screen clear the
 * adapter, reset currPage to 0 and reload. A tapped item is turned into a ChannelListNewsEntity
 * and opened in BrowserActivity or NewsArticleActivity, and onResume reapplies day or night
 * colors.
 */
package com.cn21.android.news.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.dao.CollectArticleDAO;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.entity.CollectEntity;
import com.cn21.android.news.task.SynCollectListTask;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.view.adapter.MyCollectAdapter;
import com.cn21.android.news.view.pullToRefresh.PullToRefreshBase;
import com.cn21.android.news.view.pullToRefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CollectListActivity extends BaseActivity {
	private static final String TAG = null;

	/**
	 * Passed to startActivityForResult so onActivityResult can tell a return from
	 * NewsArticleActivity and rebuild the list.
	 */
	private static final int Request_Code = 101;
	/**
	 * Rows asked for per page; a page returning fewer rows than this marks the end of the data.
	 */
	private static final int PAGE_SIZE = 15;
	/**
	 * Zero-based page index handed to the DAO; incremented on each scroll load and reset to 0
	 * before every full reload, together with adapter.clear().
	 */
	private int currPage = 0;
	
	private ListView mListView;
	private Context mContext;
	private MyCollectAdapter adapter;
	private PullToRefreshListView mPullListView;
	private LinearLayout mNoCollectionLly;
	private List<CollectEntity> datas;
	private ImageView mBackBrn;
	private ImageView mNoCollectionIv;
	/**
	 * Day-mode back icon kept from the layout so changeColor can put it back after night mode has
	 * replaced it.
	 */
	private Drawable mBackBtnDayDrawable;
	private TextView tv_collectListHeader,mNoCollctionTv1,mNoCollctionTv2;
	private RelativeLayout rootLayout,bottomLayout;
	private SynCollectListTask synCollectListTask;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_collect_list);
		
		// Application context, used only for the dip-to-pixel conversion in changeColor.
		mContext = AppApplication.getAppContext();
		
		initViews();
		// Locally stored collections are shown first; syncCollectList may then clear and reload
		// them once the server merge finishes.
		getUserCollectList();
		syncCollectList();
		// A left swipe closes the page like the back button; a right swipe is ignored.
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
	
	@Override
	protected void onResume() {
		super.onResume();		
		// Rows already loaded are redrawn each time the activity comes to the front, before the
		// current UI mode's colors are applied.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		changeColor(UIModeManager.getCurrtMode());
	}
	
	private void initViews(){
		rootLayout = (RelativeLayout) findViewById(R.id.rl_myCollect);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
		mBackBrn = (ImageView) findViewById(R.id.backBtn);
		mBackBtnDayDrawable = mBackBrn.getDrawable();
		
		mBackBrn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishPage();
			}
		});
		
		tv_collectListHeader = (TextView) findViewById(R.id.tv_collectListHeader);
		mPullListView = (PullToRefreshListView) findViewById(R.id.myCollectListView);
		// Both pull gestures are turned off and only scroll loading stays on, so further pages
		// arrive through onPullUpToRefresh.
		mPullListView.setPullRefreshEnabled(false);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		mListView = mPullListView.getRefreshableView();
		// The pull view's footer loading layout is removed from the list view when one exists.
		if(mListView != null && mPullListView.getFooterLoadingLayout() != null){
			mListView.removeFooterView(mPullListView.getFooterLoadingLayout());
		}
		mListView.setCacheColorHint(Color.parseColor("#00000000"));
		mListView.setOnItemClickListener(mOnItemClickListener);
		mPullListView.setOnRefreshListener(mRefreshListener);
		
		datas = new ArrayList<CollectEntity>();
		// The adapter is given the same datas list and the pull view, so adding or clearing
		// through the adapter is what the list shows.
		adapter = new MyCollectAdapter(datas, this, mPullListView);
		mListView.setAdapter(adapter);
		mNoCollectionLly = (LinearLayout) findViewById(R.id.no_collection_lly);
		mNoCollctionTv1 = (TextView)findViewById(R.id.no_collection_tv1);
		mNoCollctionTv2 = (TextView)findViewById(R.id.no_collection_tv2);
		mNoCollectionIv = (ImageView)findViewById(R.id.no_collection_iv);
	}
	
	private void getUserCollectList(){
		Log.d(TAG, "获取用户收藏文章数据");
		 new AsyncTask<Object, Void, List<CollectEntity>>(){
			 @Override
			protected List<CollectEntity> doInBackground(Object... params) {
				// Runs on a worker thread; the page index and size are passed to the DAO as they
				// stand when the task starts.
				return CollectArticleDAO.getInstance().getCollectArticalEntities(currPage , PAGE_SIZE);
			}
			 
			 @Override
			protected void onPostExecute(List<CollectEntity> result) {
				super.onPostExecute(result);
				// A null result leaves the list, the more-data flag and the visibility untouched.
				if(result != null ){
					if(result.size() > 0){
						adapter.addData(result);
						adapter.notifyDataSetChanged();
					}
					//这个还有待考究
					if(result.size() < PAGE_SIZE){
						mPullListView.setHasMoreData(false);
					}else{
						mPullListView.setHasMoreData(true);
					}
					
					// Visibility follows the adapter's total count, not this page, so an empty
					// later page still keeps the list shown.
					if(adapter.getCount() > 0){
						mPullListView.setVisibility(View.VISIBLE);
						mNoCollectionLly.setVisibility(View.GONE);
					}else{
						mPullListView.setVisibility(View.GONE);
						mNoCollectionLly.setVisibility(View.VISIBLE);
					}
				}
			}
		}.execute();
	}
	
	private PullToRefreshBase.OnRefreshListener<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			//这里为了不多增加页面，就把下拉刷新和上拉加载同步数据的都放在这里了
			//下拉刷新不做任何东西，执行自动同步就ok了
		}
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 加载更多数据
			currPage++;
			// Page n is appended after the pages already in the adapter, because clear() is only
			// called on a full reload.
			getUserCollectList();
		}

	};
	
	private AdapterView.OnItemClickListener mOnItemClickListener =new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (adapter != null) {
				// The adapter item at the tapped position is cast to CollectEntity, the type
				// loaded into it.
				CollectEntity cl = (CollectEntity) adapter.getItem(position);
				openArticleByType(cl);
			}
		}
	};
	
	private void syncCollectList(){
		String userId=DefaultShared.getString("UP_USER_ID", "");
		// With no stored user id or no network, no sync is started and synCollectListTask stays
		// null.
		if(TextUtils.isEmpty(userId)||!NetworkUtil.isNetworkAvailable(this))return;
		synCollectListTask=new SynCollectListTask(this, new SynCollectListTask.TaskCallBack() {
			
			@Override
			public void callBackResult(final int syncNum) {//这里是个小问题，如果从数据库获取的数据和合并处理后的数据并不是完全相同的，就需要执行这个，用adapter刷新一下
				// The list is rebuilt from page 0 only while the activity is not finishing.
				if(!isFinishing()&&adapter!=null){//如果activity没有finish
					adapter.clear();
					currPage=0;
					getUserCollectList();
				}
				// The views are changed on the UI thread. syncNum above 0 shows the list and 0 or
				// less shows the empty view; the reload started above later sets visibility again
				// from the adapter count.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (syncNum > 0) {
							mPullListView.setVisibility(View.VISIBLE);
							mNoCollectionLly.setVisibility(View.GONE);
						} else {
							mPullListView.setVisibility(View.GONE);
							mNoCollectionLly.setVisibility(View.VISIBLE);
						}					
					}
				});
			}
		});
		// The stored user id is the task's only parameter.
		synCollectListTask.execute(userId);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		switch (keyCode) {
		// Back goes through finishPage and the event is consumed by returning true; other keys go
		// to the superclass.
		case KeyEvent.KEYCODE_BACK:
			finishPage();
			break;
		default:
			returnValue = super.onKeyDown(keyCode, event);
			break;
		}
		return returnValue;
	}
	
	/**
	 * Only id, URL, title and review count are copied from the collected item. articleType is set
	 * to an empty string, so the image-set and video branches of openNewsArticle cannot match.
	 */
	protected void openArticleByType(CollectEntity cl) {
		ChannelListNewsEntity news = new ChannelListNewsEntity();
		news.articleId = cl.articleId;
		news.articleType = "";
		news.articleUrl = cl.articleUrl;
		news.title = cl.title;
		news.publishTime = "";
		news.summary = "";
		news.reviewNum = cl.reviewNum;
		news.shareImgUrl = "";
		news.shareArticleUrl = "";
		openNewsArticle(news);
	}
	
	/**
	 * The special flag wins first, then article types 12 and 13 go to BrowserActivity with their
	 * labels. Every other article opens NewsArticleActivity for a result, with its fields packed
	 * into a Bundle stored under the "bundle" extra.
	 */
	protected void openNewsArticle(ChannelListNewsEntity cln){
		if ("1".equals(cln.isSpecial)) {
			startBrowserActivity(cln.articleUrl, "专题");
		} else if ("12".equals(cln.articleType)) {// 图集--使用浏览器
			startBrowserActivity(cln.articleUrl, "图集", cln.articleType);
		} else if ("13".equals(cln.articleType)) {// 视频--使用浏览器
			startBrowserActivity(cln.articleUrl, "视频", cln.articleType);
		} else {

			Intent intent = new Intent(this, NewsArticleActivity.class);

			Bundle bundle = new Bundle();

			bundle.putString("articleId", cln.articleId);// ArticleId

			bundle.putString("articleUrl", cln.articleUrl);// ArticleUrl

			bundle.putString("title", cln.title);// Title

			bundle.putString("publishTime", cln.publishTime);// PublishTime

			bundle.putString("regionId", cln.regionId);

			bundle.putString("reviewNum", cln.reviewNum);

			bundle.putString("sourceName", cln.sourceName);// 文章来源

			bundle.putString("shareArticleUrl", cln.shareArticleUrl);// 分享文章地址

			bundle.putString("shareImgUrl",cln.shareImgUrl);// 分享显示图片地址

			intent.putExtra("bundle", bundle);

			startActivityForResult(intent, Request_Code);

			overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Whatever the result code, a return from the article screen rebuilds the list from page
		// 0.
		if (requestCode == Request_Code) {// 判断是否是新闻详情返回
			adapter.clear();
			currPage = 0;
			getUserCollectList();
		}
	}
	
	/**
	 * Same as the three-argument form with an empty article type.
	 */
	public void startBrowserActivity(String url, String titleRef) {
		startBrowserActivity(url, titleRef, "");
	}

	public void startBrowserActivity(String url, String titleRef,
			String articleType) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("type", titleRef);
		bundle.putString("articleType", articleType);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, BrowserActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the sync task when one was started; the cancel asks for the running thread to be
		// interrupted.
		if(synCollectListTask!=null){
			synCollectListTask.cancel(true);
		}
	}
	/**
	 * Mode 2 applies the night palette and every other value the day palette; both keep a 2dp
	 * divider and set the same views, so switching back and forth fully restores each look.
	 */
	public void changeColor(int mode) {
		Resources res = getResources();
		if (mode == 2) {
			mListView.setDivider(res.getDrawable(R.drawable.bottle_divider_night));
			mListView.setDividerHeight(ClientUtil.dip2px(mContext, 2));
			rootLayout.setBackgroundColor(Color.parseColor("#091520"));
			bottomLayout.setBackgroundResource(R.drawable.bottle_foot_nav_night);
			mBackBrn.setImageResource(R.drawable.back_button_night_selector);
			tv_collectListHeader.setBackgroundResource(R.drawable.top_nav_night);
			tv_collectListHeader.setTextColor(Color.parseColor("#616871"));
			mNoCollctionTv1.setTextColor(Color.parseColor("#616871"));
			mNoCollctionTv2.setTextColor(Color.parseColor("#616871"));
			mNoCollectionIv.setImageResource(R.drawable.icon_collection_night);
		} else {
			mListView.setDivider(res.getDrawable(R.drawable.bottle_divider));
			mListView.setDividerHeight(ClientUtil.dip2px(mContext, 2));
			rootLayout.setBackgroundColor(Color.parseColor("#eeeeee"));
			bottomLayout.setBackgroundResource(R.drawable.bottle_foot_nav);
			mBackBrn.setImageDrawable(mBackBtnDayDrawable);
			tv_collectListHeader.setBackgroundResource(R.drawable.top_nav_invite);
			tv_collectListHeader.setTextColor(Color.parseColor("#e74f41"));
			mNoCollctionTv1.setTextColor(Color.parseColor("#8c8c8c"));
			mNoCollctionTv2.setTextColor(Color.parseColor("#8c8c8c"));
			mNoCollectionIv.setImageResource(R.drawable.icon_collection);
		}
	}
}
