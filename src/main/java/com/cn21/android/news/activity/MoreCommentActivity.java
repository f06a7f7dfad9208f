/*
 * Shows an article's comments as a paged list that switches between a hot and a newest ordering,
 * fetched through GetArticleReviewList. hotComment and newComment start a request for the page
 * number held in the field for that ordering. Each request is tagged with requestSeq through
 * listenerFor, so only answers to the latest ordering reach m_listener. m_listener parses the JSON
 * and posts the list update to mHandler. A registered receiver puts the user's newly posted
 * comment at the top of the list, and also opens a flow dialog on a second action.
 */
package com.cn21.android.news.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.business.FlowUtils;
import com.cn21.android.news.business.GetArticleReviewList;
import com.cn21.android.news.business.UserPassUtils;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.entity.ArticleCommentEntity;
import com.cn21.android.news.utils.JsonUtil;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.view.FooterRefreshListView;
import com.cn21.android.news.view.adapter.ArticleCommentsAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多评论
 */
public class MoreCommentActivity extends BaseActivity {

	private static final String TAG = "MoreCommentActivity";

	/**
	 * Marker values for reviewFlag; only equality between them matters.
	 */
	private static final int HOT = 123;
	private static final int NEW = 124;

	public static final String COMMENT_BROADCAST = "com.cn21.android.news.activity.MoreComment";

	private Context context;
	private String url = "";
	private String articleTitle = "";
	private TextView CommentTV, CollectTV;
	/**
	 * Starts on HOT because onCreate loads the first hot page.
	 */
	private int reviewFlag = HOT;
	/**
	 * Last page requested for each ordering; 0 means none yet, so the first request is made with
	 * ++ and asks for page 1.
	 */
	private int hotPageNo = 0;
	private int newPageNo = 0;
	/**
	 * Bumped on every tab switch and read from the response callbacks; a response is applied only
	 * if its captured copy still equals this value.
	 */
	private volatile int requestSeq = 0;
	private FooterRefreshListView mListView;
	private RelativeLayout comment_layout, collect_layout;
	private ArticleCommentsAdapter adapter;
	private List<ArticleCommentEntity> commentEntities;
	private RelativeLayout loadingMask;
	private TextView write_comment;
	private RelativeLayout articleLayout;
	private LinearLayout xiepinlunLayout;
	private ImageView xiepinglunPic;
	private TextView input_txt;
	private RelativeLayout headerLayout, newHeaderLayout;
	private LinearLayout listFooterLayout;
	private ImageView finishBtn;
	private TextView topArticleTitle;
	private RelativeLayout topTitleLayout;
	private ImageView divider1;
	private ImageView divider2;
	private ImageView divider3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_review_list_layout);
		context = AppApplication.getAppContext();

		// Both extras may be absent; url is passed as-is to every request and to the adapter.
		url = getIntent().getStringExtra("COMMENT_URL");
		articleTitle =  getIntent().getStringExtra("SHARE_TITLE");
		
		commentEntities = new ArrayList<ArticleCommentEntity>();

		// The receiver listens for a new-comment action and a dialog action; it is unregistered in
		// onDestroy.
		IntentFilter filter = new IntentFilter(COMMENT_BROADCAST);
		filter.addAction("com.cn21.android.news.show.llb.dialog");
		registerReceiver(receiver, filter);
		
		initViews();

		// Loads hot page 1, matching the initial reviewFlag.
		hotComment(++hotPageNo);
		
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

	private void initViews() {

		newHeaderLayout = (RelativeLayout)findViewById(R.id.headerLayout);
		newHeaderLayout.setVisibility(View.VISIBLE);
		listFooterLayout = (LinearLayout) findViewById(R.id.list_footer_layout);
		finishBtn = (ImageView) findViewById(R.id.sub_back_footer_btn);
		
		CommentTV = (TextView) findViewById(R.id.comment_txt);
		CommentTV.setText("最新评论");
		CollectTV = (TextView) findViewById(R.id.collect_txt);
		CollectTV.setText("最热评论");
		divider1 = (ImageView) findViewById(R.id.divider1);
		divider2 = (ImageView) findViewById(R.id.divider2);
		divider3 = (ImageView) findViewById(R.id.col_com_divider3);

		comment_layout = (RelativeLayout) findViewById(R.id.comment_layout);
		collect_layout = (RelativeLayout) findViewById(R.id.collect_layout);

		loadingMask = (RelativeLayout) findViewById(R.id.LoadingMask);
		loadingMask.setVisibility(View.VISIBLE);
		write_comment = (TextView) findViewById(R.id.write_comment);
		write_comment.setClickable(true);
		write_comment.setOnClickListener(onClickListener);
		
		articleLayout = (RelativeLayout) findViewById(R.id.article_layout);

		xiepinlunLayout = (LinearLayout) findViewById(R.id.xiegentie_layout);
		xiepinlunLayout.setVisibility(View.VISIBLE);
		xiepinlunLayout.setOnClickListener(onClickListener);
		xiepinglunPic = (ImageView) findViewById(R.id.xiepinlu_pic);
		input_txt = (TextView) findViewById(R.id.input_txt);
		input_txt.setClickable(true);
		input_txt.setOnClickListener(onClickListener);

		findViewById(R.id.sub_back_footer_rly).setOnClickListener(onClickListener);
		CommentTV.setOnClickListener(onClickListener);
		CollectTV.setOnClickListener(onClickListener);

		mListView = (FooterRefreshListView) findViewById(R.id.article_review_list);
		//加载更多回调
		mListView.setonRefreshListener(new FooterRefreshListView.OnRefreshListener() {

			// Each scroll to the footer fetches the next page of the current ordering; with no
			// network nothing happens and the page counter is not advanced.
			@Override
			public void onLoadMoreData() {
				Log.d(TAG, "加载更多");
				if(NetworkUtil.isNetworkAvailable(context)){
					if(reviewFlag == HOT){
						hotComment(++hotPageNo);
					}else{
						newComment(++newPageNo);
					}
				}
			}
		});
		mListView.setOnTouchListener(new View.OnTouchListener() {
			// Passes list touches to the activity's own touch handling; returning false leaves the
			// event for the list, so scrolling still works.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTouchEvent(event);
				return false;
			}
		});
		mListView.setItemsCanFocus(false);

		adapter = new ArticleCommentsAdapter(commentEntities, this, url);
		mListView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// When UIModeManager reports mode 2 the night palette is applied; otherwise the layout
		// colours stay as loaded.
		if(UIModeManager.getCurrtMode() == 2){
			nightMode();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued list updates so none of them touch views after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		
		unregisterReceiver(receiver);
		receiver = null;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sub_back_footer_rly:
				finishPage();
				break;
			case R.id.write_comment:
				reviewArticle();
				break;
			case R.id.input_txt:
				Log.d(TAG, "写评论");
				reviewArticle();
				break;
			case R.id.collect_txt:
				openCollectTV();
				break;
			case R.id.comment_txt:
				openCommentTV();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Switches to the hot ordering, and only when the new ordering is showing, so tapping the
	 * active tab does nothing. Bumping requestSeq first makes any in-flight new-order response be
	 * ignored. Resetting both counters and clearing the shared list lets page 1 start clean. The
	 * footer is added back because the last-page branch of m_listener removes it. Setting
	 * reviewFlag after the request does no harm, since hotComment reads only hotPageNo.
	 */
	private void openCollectTV() {
		if(reviewFlag == NEW ){
			requestSeq++;
			hotPageNo = 0;
			newPageNo = 0;
			commentEntities.clear();
			if(mListView.getFooterViewsCount() < 1){
				mListView.addFooter();
			}
			loadingMask.setVisibility(View.VISIBLE);
			hotComment(++hotPageNo);		
			reviewFlag = HOT;
			if (UIModeManager.getCurrtMode() == 2) {
				CommentTV.setTextColor(Color.parseColor("#616871"));
				CollectTV.setTextColor(Color.parseColor("#616871"));
				collect_layout.setBackgroundResource(R.drawable.red_bg_img_night);
			} else {
				CollectTV.setTextColor(Color.WHITE);
				CommentTV.setTextColor(Color.BLACK);
				collect_layout.setBackgroundResource(R.drawable.red_bg_img);
			}
			comment_layout.setBackgroundResource(0);
		}
	}

	/**
	 * Mirror of openCollectTV for the newest ordering: it runs only when hot is showing,
	 * invalidates older responses, resets paging, restores the footer and requests new page 1.
	 */
	private void openCommentTV() {
		if(reviewFlag == HOT ){
			requestSeq++;
			hotPageNo = 0;
			newPageNo = 0;
			commentEntities.clear();
			if(mListView.getFooterViewsCount() < 1){
				mListView.addFooter();
			}
			loadingMask.setVisibility(View.VISIBLE);
			newComment(++newPageNo);
			reviewFlag = NEW;
			if (UIModeManager.getCurrtMode() == 2) {
				CommentTV.setTextColor(Color.parseColor("#616871"));
				CollectTV.setTextColor(Color.parseColor("#616871"));
				comment_layout.setBackgroundResource(R.drawable.red_bg_img_night);
			} else {
				CommentTV.setTextColor(Color.WHITE);
				CollectTV.setTextColor(Color.BLACK);
				comment_layout.setBackgroundResource(R.drawable.red_bg_img);
			}
			collect_layout.setBackgroundResource(0);
		}
	}

	@SuppressWarnings("unused")
	private void openArticle() {
		Intent intent = new Intent(this, NewsArticleActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("articleUrl", url);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
	}

	/**
	 * Opens ReviewActivity with the article URL under SHARE_URL; the posted comment comes back
	 * through COMMENT_BROADCAST.
	 */
	private void reviewArticle() {
		Intent intent = new Intent(this, ReviewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("SHARE_URL", url);
		intent.putExtra("SHARE_BUNDLE", bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
	}

	/**
	 * 最新评论
	 */
	protected void newComment(int page) {
		// The page argument is used only in this log; the request reads newPageNo, so callers must
		// advance the field before calling, as ++newPageNo does.
		Log.d(TAG, "最新评论:"+page+"页");
		ClientTaskBase task = GetArticleReviewList.getInstance().doGetReviewList(listenerFor(requestSeq),url,newPageNo,"new");		
		autoCancel(task);
	}

	/**
	 * 最热评论
	 */
	protected void hotComment(int page) {
		// As in newComment, the request sends the hotPageNo field, not the argument.
		Log.d(TAG, "最热评论:"+page+"页");
		ClientTaskBase task = GetArticleReviewList.getInstance().doGetReviewList(listenerFor(requestSeq), url, hotPageNo, "hot");	
		autoCancel(task);
	}

	/**
	 * Captures requestSeq at request time. Example: hot page 2 is sent with seq 0, then the user
	 * taps the newest tab, making requestSeq 1; when the hot answer arrives, 0 != 1, so it is
	 * dropped and never hides the mask or appends rows.
	 */
	private ClientGetChannelListListener listenerFor(final int seq) {
		return new ClientGetChannelListListener() {
			@Override
			public void onGetNewsListResponse(JsonObject jsonObj, NewsAppClient.Client_Error error) {
				if (seq == requestSeq) {
					m_listener.onGetNewsListResponse(jsonObj, error);
				}
			}
		};
	}

	List<ArticleCommentEntity> comments = null;
	private ClientGetChannelListListener m_listener = new ClientGetChannelListListener() {

		@Override
		public void onGetNewsListResponse(final JsonObject jsonObj,NewsAppClient.Client_Error error) {

			// Success path: rows are appended, and the footer is removed when currentPage equals
			// nextPage, which marks the last page.
			if(jsonObj != null && error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS){
				Log.d(TAG, jsonObj.toString());
				List<ArticleCommentEntity> comments = new ArrayList<ArticleCommentEntity>();
				try {

					// A missing pageTurn or list key makes get return null, and the resulting
					// exception is caught below; nothing is appended, but the mask is still
					// hidden.
					JsonObject pageTurn = jsonObj.get("pageTurn").getAsJsonObject();
					final int currentPage = JsonUtil.parseJsonToInt(pageTurn, "currentPage");
					final int nextPage = JsonUtil.parseJsonToInt(pageTurn, "nextPage");

					JsonArray commentList = jsonObj.get("list").getAsJsonArray();
					// An empty list leaves comments as an empty list, so the append below adds
					// nothing and the empty-state button decides visibility from the adapter
					// count.
					if(commentList != null && commentList.size() > 0){
						comments = parseJsonArray(commentList);
					}

					// Returns before hideLoadingMask, so a closing activity gets no further UI
					// work.
					if(isFinishing())
						return;
					// A final copy is needed for the Runnable, because comments is reassigned
					// above.
					final List<ArticleCommentEntity> pageComments = comments;

					if(mHandler != null) { 
						mHandler.post(new Runnable() {
							public void run() {
								// Runs on mHandler's thread, so the shared list and adapter are
								// changed only there.
								if (commentEntities != null) {
									commentEntities.addAll(pageComments);
									adapter.setDate(commentEntities);
									adapter.notifyDataSetChanged();
									if(currentPage == nextPage) {
										if(mListView != null){
											mListView.removeFooter();
										}
									}
									// write_comment doubles as the empty-state prompt: it is
									// visible when no comments are loaded and hidden otherwise.
									if(adapter.getCount() <= 0) {
										write_comment.setVisibility(View.VISIBLE);
									}else{
										write_comment.setVisibility(View.GONE);
									}
								}
							}
						});
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// Any failure or null body shows the write-comment prompt but keeps rows that are
				// already loaded.
				if(mHandler != null) { 
					mHandler.post(new Runnable() {
						public void run() {
							write_comment.setVisibility(View.VISIBLE);
						}
					});
				}
			}
			hideLoadingMask();
		}

	};

	private void hideLoadingMask() {
		// Runs on the UI thread because this is called from the response callback.
		this.runOnUiThread(new Runnable() {

			public void run() {
				loadingMask.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Maps each array element, which must be a JSON object, to an entity; any parse exception goes
	 * to m_listener's catch, so a bad element discards the whole page.
	 */
	private List<ArticleCommentEntity> parseJsonArray(JsonArray commentList) throws Exception {
		List<ArticleCommentEntity> entities = new ArrayList<ArticleCommentEntity>();
		for (int i = 0; i < commentList.size(); i++) {
			JsonObject commentObj = commentList.get(i).getAsJsonObject();
			ArticleCommentEntity entity = new ArticleCommentEntity();
			entity.userIconUrl = JsonUtil.parseJsonToString(commentObj, "userIconUrl");
			entity.userNickName = JsonUtil.parseJsonToString(commentObj, "userNickName");
			entity.createTime = JsonUtil.parseJsonToString(commentObj, "createTime");
			entity.reviewContent = JsonUtil.parseJsonToString(commentObj, "reviewContent");
			entity.againstNum = JsonUtil.parseJsonToString(commentObj, "againstNum");
			entity.supportNum = JsonUtil.parseJsonToString(commentObj, "supportNum");
			entity.reviewId = JsonUtil.parseJsonToString(commentObj, "reviewId");
			entity.userLocation = JsonUtil.parseJsonToString(commentObj, "userLocation");
			// Parent fields are filled only for replies; otherwise they keep the entity's
			// defaults.
			if (commentObj.has("parent")) {
				JsonObject parentObj = commentObj.get("parent").getAsJsonObject();
				entity.parentUserNickName = JsonUtil.parseJsonToString(parentObj,"userNickName");
				entity.parentReviewContent = JsonUtil.parseJsonToString(parentObj, "reviewContent");
				entity.parentReviewId = JsonUtil.parseJsonToString(parentObj, "reviewId");
			} 
			// When Preferences reports a version code below 36, the parent content is cleared
			// while the parent nickname and id stay.
			if(Preferences.getVersionCode(context) < 36){
				entity.parentReviewContent = null;
			}
			entities.add(entity);
		}
		return entities;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;

		switch (keyCode) {
		// Back is always consumed and routed through finishPage; other keys keep default handling.
		case KeyEvent.KEYCODE_BACK:
			isKeyDown = true;
			finishPage();
			break;
		default:
			isKeyDown = super.onKeyDown(keyCode, event);
			break;
		}

		return isKeyDown;
	}

	/**
	 * 夜间模式
	 */
	@SuppressWarnings("deprecation")
	private void nightMode() {
		CommentTV.setTextColor(Color.parseColor("#616871"));
		CollectTV.setTextColor(Color.parseColor("#616871"));
		(reviewFlag == NEW ? comment_layout : collect_layout).setBackgroundResource(R.drawable.red_bg_img_night);

		newHeaderLayout.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
		
		articleLayout.setBackgroundColor(Color.parseColor("#091520"));

		listFooterLayout.setBackgroundColor(Color.parseColor("#091520"));

		loadingMask.setBackgroundColor(getResources().getColor(R.color.night_news_list_bg));

		xiepinlunLayout.setBackgroundResource(R.drawable.bottle_foot_nav_night);
		write_comment.setBackgroundDrawable(getResources().getDrawable(R.drawable.night_user_account_style));

		divider1.setBackgroundColor(getResources().getColor(R.color.night_news_divider));
		divider2.setBackgroundColor(getResources().getColor(R.color.night_news_divider));
		divider3.setBackgroundColor(getResources().getColor(R.color.night_news_divider));

		input_txt.setBackgroundResource(R.drawable.input_night);
		input_txt.setPadding(ClientUtil.dip2px(getApplicationContext(), 15), 0, 0, 0);

		findViewById(R.id.header_left_line).setBackgroundColor(Color.parseColor("#3e4248"));
		findViewById(R.id.sub_back_footer_btn).setBackgroundResource(R.drawable.back_button_night_selector);

		mListView.setBackgroundColor(Color.parseColor("#091520"));
	}
	
	/**
	 * Posting with zero delay runs the insert after the current message on mHandler's thread,
	 * where the other list changes also happen. Index 0 puts the user's comment above all loaded
	 * pages. The prompt is hidden because the list is now non-empty.
	 */
	private void handleCommentDate(final String content,final String reviewId,final String userNickName,final String fatherContent,final String userIconUrl) {
		
		mHandler.postDelayed(new Runnable() {
			public void run() {
				ArticleCommentEntity entity = createCommentEntity(content, reviewId, userNickName, fatherContent,userIconUrl);
				commentEntities.add(0, entity);
				adapter.setDate(commentEntities);
				adapter.notifyDataSetChanged();
				write_comment.setVisibility(View.GONE);
			}
		}, 0);		
	}


	/**
	 * Builds a local entry for a just-posted comment: zero counts, a time from
	 * ClientUtil.getDayString(0, 1), and icon and nickname from UserPassUtils; the userIconUrl
	 * argument is not read. The passed userNickName and fatherContent become parent fields only
	 * when reviewId is non-empty, which marks the post as a reply.
	 */
	private ArticleCommentEntity createCommentEntity(String content,String reviewId,String userNickName,String fatherContent,String userIconUrl) {
		ArticleCommentEntity entity = new ArticleCommentEntity();
		entity.againstNum = "0";
		entity.createTime = ClientUtil.getDayString(0, 1);
		entity.supportNum = "0";
		entity.userIconUrl = UserPassUtils.getInstance().getUPUserIconUrl();
		entity.userNickName = UserPassUtils.getInstance().getUPNickName();
		entity.reviewContent = content;
		if (reviewId != null && reviewId.length() > 0) {			
			entity.parentUserNickName = userNickName;
			entity.parentReviewContent = fatherContent;
			entity.parentReviewId = reviewId;
		}
		return entity;
	}
	
	/**
	 * Created during field setup, so it is bound to the thread that built the activity; every
	 * queued list update runs there.
	 */
	private Handler mHandler = new Handler();
	BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null reviewId or one of the other extras is allowed and simply leaves the matching
			// field unset or null.
			if(COMMENT_BROADCAST.equals(intent.getAction())){
				String content = intent.getStringExtra("commentContent");
				String reviewId = intent.getStringExtra("reviewId");
				String userNickName = intent.getStringExtra("userNickName");
				String fatherContent =intent.getStringExtra("fatherContent");
				String userIconUrl = intent.getStringExtra("userIconUrl");
				Log.d(TAG, "receiver get data-->"+content);
				handleCommentDate(content, reviewId, userNickName, fatherContent,userIconUrl);
			}else if("com.cn21.android.news.show.llb.dialog".equals(intent.getAction())){
				// Defaults of -1 for result and 0 for coin are passed when the sender omits those
				// extras.
				new FlowUtils().showLlbDialog(MoreCommentActivity.this, intent.getIntExtra("result", -1),mHandler,intent.getIntExtra("coin", 0));
			}
		}
	};
	
}
