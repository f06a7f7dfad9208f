/*
 * Provides the screen for writing a new comment on an article, or a reply to an existing comment,
 * with a paged emoji picker and optional cross-posting to Sina and QQ Weibo. onCreate reads the
 * launch bundle, builds the views and asks for the article's share metadata, which s_listener
 * stores for later. The send button goes through postComment: without a stored access token it
 * routes to account binding, and logReceiver re-posts afterwards; with one it posts or replies via
 * m_listener, then shares to checked sites and shows a spinner. onResume and changeInfo keep the
 * site checkboxes in step with stored tokens and binding results.
 */
package com.cn21.android.news.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.manage.CreditsManager;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.business.EmotionManager;
import com.cn21.android.news.business.FreeNiub;
import com.cn21.android.news.business.OpenLiuliangbao;
import com.cn21.android.news.business.PostComment;
import com.cn21.android.news.business.ReplyComment;
import com.cn21.android.news.business.UserPassUtils;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.entity.Emotion;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.ShareUtils;
import com.cn21.android.news.utils.ShowMsg;
import com.cn21.android.news.utils.StringUtil;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.view.NewsAppBaseDialog;
import com.cn21.android.news.view.adapter.EmotionAdapter;
import com.cn21.android.news.view.adapter.EmotionPageAdapter;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import userpass.sdk.util.UP_ThirdAccountBindHelper;

public class ReviewActivity extends BaseActivity{

	private static final String TAG = ReviewActivity.class.getSimpleName();
	
	/**
	 * The comment being written; its text is what gets posted and shared, and the TextWatcher in
	 * initViews caps it at 140 characters.
	 */
	private EditText shareContent;
	
	private GridView emotionGrid1;
	
	private GridView emotionGrid2;
	
	private GridView emotionGrid3;
	
	private ViewPager viewPager;
	
	private ImageView dot1;
	
	private ImageView dot2;
	
	private ImageView dot3;
	
	private LinearLayout share_sina_layout;
	
	private LinearLayout share_qzone_layout;
	
	private LinearLayout share_tqq_layout;
	
	/**
	 * Container of the emoji pager; touching the edit box hides it, and the counter view toggles
	 * it through selectEmtion.
	 */
	private RelativeLayout emotion_sel_layout;
	
	private TextView headerTitle;
	
	private ImageView cancelBtn;
	
	private TextView okBtn;
	
	private ImageView share_sina;
	
	private ImageView share_qzone;
	
	private ImageView share_tqq;
	
	private CheckBox sina_check;
	
	private CheckBox qzone_check;
	
	private CheckBox qqweibo_check;
	
	/**
	 * Shows the characters left (140 minus the current length) and also acts as the emoji panel
	 * toggle through clickListener.
	 */
	private TextView number;
	
	/**
	 * A new dialog is created for each send in postComment; m_listener, f_listener, the share
	 * receiver and the back key each dismiss it only if it still exists and is showing.
	 */
	private ProgressDialog progress;
	
	private Preferences pref = null;
	
	private RelativeLayout edit_content_rly;
	
	private LinearLayout shareLayout;
	
	private RelativeLayout headerLayout;
	
	private RelativeLayout footerLayout;
	
	private View divider_foot;
	
	private ImageView divider;
	
	private ImageView headerdivider;
	
	private SpannableString spanstr;
	
	/**
	 * Article URL from the bundle; it is the post target, the share link fallback, and the source
	 * of the article id in onCreate.
	 */
	private String contentUrl;
	
	private String reviewContent;
	
	/**
	 * Text of the parent comment, forced to "" when absent so the reply broadcast in m_listener
	 * never carries null for fatherContent.
	 */
	private String reviewContentMsg;
	
	/**
	 * A non-empty value switches the screen into reply mode: header title, ReplyComment instead of
	 * PostComment, and extra fields in the success broadcast.
	 */
	private String reviewId;
	
	private String reviewUserNickName;
	
	private String userIconUrl;
	
	private NewsAppBaseDialog actionMoreDialog;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emotion_share_article);

		pref = new Preferences(getApplicationContext());
		//注册一个发送分享其他站点结果广播
		registerReceiver(receiver, new IntentFilter("com.cn21.android.news.share.site.success.broadcast"));
		
		// The same action is sent by finishPage when an account was bound, and logReceiver uses
		// its arrival to retry a post after binding.
		registerReceiver(logReceiver, new IntentFilter("com.cn21.android.news.userpass.logout"));
		
		spanstr = new SpannableString("");

		// The launching intent must carry a SHARE_BUNDLE extra; every read below depends on it.
		Bundle bundle = getIntent().getBundleExtra("SHARE_BUNDLE");
		
		contentUrl = bundle.getString("SHARE_URL");
		
		reviewContentMsg = bundle.getString("REVIEW_CONTENT");
		if(reviewContentMsg==null){
			reviewContentMsg="";
		}
		// Cleared before initViews, so the prefill branch there is skipped and the edit box starts
		// empty.
		reviewContent= null;
		
		reviewId = bundle.getString("REVIEW_ID");
		
		reviewUserNickName = bundle.getString("user_nick_name");
		userIconUrl = bundle.getString("user_icon_url");
		
		initViews();

		setSlidingListener(new OnSlidingListener() {

			@Override
			public void slidingRight() {
				
			}
			
			@Override
			public void slidingLeft() {
				finishPage();
			}
		});
		
		// Share metadata is requested only when an article id can be derived; until it arrives, or
		// if it never does, shareArticleToSite falls back to the raw comment text and contentUrl.
		String shareArticleId = StringUtil.getArticleId(contentUrl);
		if(shareArticleId!=null && shareArticleId.length()>0){
			NewsAppClient.getInstance().getShareContent(s_listener,shareArticleId);
		}
	}
	
	private void initViews(){
		
		cancelBtn = (ImageView) findViewById(R.id.cancel_complaint_btn);
		cancelBtn.setVisibility(View.VISIBLE);
		okBtn = (TextView) findViewById(R.id.sub_ok_btn);
		headerTitle = (TextView) findViewById(R.id.header_title);
		if(reviewId!=null && reviewId.length()>0){
			headerTitle.setText("回复"+reviewUserNickName);
		}else{
			headerTitle.setText("评论");
		}

		shareContent = (EditText) findViewById(R.id.edit_share_content);

		if(reviewContent!=null){
			Spanned content = Html.fromHtml(reviewContent);
			spanstr = EmotionManager.getInstance().parseEmotion(content.toString());
			shareContent.setText(spanstr);
		}
		
		shareContent.findFocus();
		// Returning false lets the EditText still handle the touch (cursor placement, keyboard),
		// while the emoji panel is hidden first.
		shareContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				emotion_sel_layout.setVisibility(View.GONE);
				return false;
			}
			
		});
		
		shareContent.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;
			private int editStart;
			private int editEnd;


			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {

				temp = arg0;

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				Editable editable = shareContent.getText();
				int len = editable.length();
				int numberSize = 140 - len;
				number.setText(numberSize+"");
				if (len > 140) {
					int selEndIndex = Selection.getSelectionEnd(editable);
					String newStr = editable.toString().substring(0, 140);
					shareContent.setText(newStr);
					editable = shareContent.getText();

					int newLen = editable.length();
					if (selEndIndex > newLen) {

						selEndIndex = editable.length();

					}

					Selection.setSelection(editable, selEndIndex);
					numberSize = 140 - newLen;

					number.setText(numberSize+"");

				}

			}
		});
		
		headerLayout = (RelativeLayout) findViewById(R.id.review_header_rly);
		footerLayout = (RelativeLayout) findViewById(R.id.review_footer_rly);
		shareLayout = (LinearLayout) findViewById(R.id.share_layout);
		headerdivider = (ImageView) findViewById(R.id.divider);
		
		
		// One shared listener handles every click on this screen and dispatches on view id.
		cancelBtn.setOnClickListener(clickListener);
		okBtn.setOnClickListener(clickListener);
		
		
		emotion_sel_layout = (RelativeLayout) findViewById(R.id.emotion_sel_layout);
		share_sina = (ImageView) findViewById(R.id.share_sina);
		share_qzone = (ImageView) findViewById(R.id.share_qzone);
		share_tqq = (ImageView) findViewById(R.id.share_tqq);
		share_sina_layout = (LinearLayout) findViewById(R.id.share_sina_layout);
		share_qzone_layout = (LinearLayout) findViewById(R.id.share_qzone_layout);
		share_tqq_layout = (LinearLayout) findViewById(R.id.share_tqq_layout);
		share_sina_layout.setOnClickListener(clickListener);
		share_qzone_layout.setOnClickListener(clickListener);
		share_tqq_layout.setOnClickListener(clickListener);
		sina_check = (CheckBox) findViewById(R.id.select_site_sina);
		qqweibo_check = (CheckBox) findViewById(R.id.select_site_tqq);
		qzone_check = (CheckBox) findViewById(R.id.select_site_qzone);
		number = (TextView) findViewById(R.id.number);
		// Tapping the counter opens or closes the emoji picker.
		number.setOnClickListener(clickListener);
		
		edit_content_rly = (RelativeLayout) findViewById(R.id.edit_content_rly);
		
		
	}
	
	/**
	 * Requires a non-empty token from pref and at least one character of text; whitespace-only
	 * text passes this check. The site share starts right after the post request, without waiting
	 * for its result, and the cancelable spinner is shown only after both have been started.
	 */
	private void postComment(){
		
		String up_token = pref.getString("UP_ACCESSTOKEN", "");
		String content = shareContent.getText().toString();

		if(up_token!=null && up_token.length()>0){
			if(content!=null && shareContent.getText().toString().length() >=1){
					// Comma-joined site list sent with the request, for example "sina,qqWeibo", or
					// "" when no box is checked.
					String shareList = shareAccountList();
					//判断是否是追加评论
					if(reviewId!=null && reviewId.length()>0){
						Log.d(TAG, "reply");
						ReplyComment.getInstance().doGet(m_listener,reviewId,content,shareList);
					}else{
						Log.d(TAG, "post");
						PostComment.getInstance().doGet(m_listener, contentUrl, content,shareList);
					}
					
					shareArticleToSite();

					progress = new ProgressDialog(this);  
	                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
	                progress.setMessage("请稍候...");  
	                progress.setCancelable(true);  
	                progress.setIndeterminate(true);  
	                progress.show();
			}else{
				ToastUtil.showShortToast(this, "评论不能为空");
			}
		}else{
			//引导用户帐号绑定
			bindUserPass();
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.cancel_complaint_btn:{
				finishPage();
				break;
			}
			case R.id.sub_ok_btn:{
				Log.d(TAG, "发表评论");
				postComment();
				
				break;
			}
			case R.id.number:
				selectEmtion();
				break;
			// These account type strings ("qq" for Qzone, "qqWeibo", "sina") are the same values
			// that changeInfo matches against msg.obj after binding.
			case R.id.share_qzone_layout:
				selectOrBindUP("qq");
				break;
			case R.id.share_tqq_layout:
				selectOrBindUP("qqWeibo");
				break;
			case R.id.share_sina_layout:
				selectOrBindUP("sina");
				break;
			case R.id.upgrade_ok:
				Log.d(TAG,"go to llb");
				OpenLiuliangbao.openOrDownloadapk();
			// 不升级
			case R.id.upgrade_cancle:
				actionMoreDialog.cancel();
				finish();
				break;
			}
			
		}
	};
	
	
	/**
	 * When opening, the keyboard is hidden first and the panel is revealed 500 ms later through
	 * mHandler, so it appears after the keyboard retracts. The pages are rebuilt on every opening,
	 * at once, before that delayed reveal.
	 */
	protected void selectEmtion(){
		
		Log.d(TAG, "selectEmtion");
		if(emotion_sel_layout.getVisibility()==View.VISIBLE){
			emotion_sel_layout.setVisibility(View.GONE);
		}else{
			hideInputKeyboard();
			
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					emotion_sel_layout.setVisibility(View.VISIBLE);
				}
			}, 500);
			
			initEmotionSelViews();
		}
	}
	
	private void initEmotionSelViews(){

		dot1 = (ImageView) findViewById(R.id.dot1);
		dot2 = (ImageView) findViewById(R.id.dot2);
		dot3 = (ImageView) findViewById(R.id.dot3);
		
		viewPager = (ViewPager) findViewById(R.id.emotion_pager);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				changePageTag(arg0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		LayoutInflater inflater = getLayoutInflater();
		emotionGrid1 = (GridView) inflater.inflate(R.layout.emotion_grid, null);
		emotionGrid2 = (GridView) inflater.inflate(R.layout.emotion_grid, null);
		emotionGrid3 = (GridView) inflater.inflate(R.layout.emotion_grid, null);
		

		EmotionAdapter adapter1 = new EmotionAdapter(this,R.layout.emotion_item);
		EmotionAdapter adapter2 = new EmotionAdapter(this,R.layout.emotion_item);
		EmotionAdapter adapter3 = new EmotionAdapter(this,R.layout.emotion_item);
		

		adapter1.clear();
		adapter2.clear();
		adapter3.clear();

		LinkedHashSet<Emotion> emotions = EmotionManager.getInstance().getEmotionSet();
		
		Iterator<Emotion> iterator = emotions.iterator();
		// index is incremented before use, so it counts from 1. Positions 1–27 go to page one,
		// 28–54 to page two and 55 onward to page three. The LinkedHashSet keeps insertion order,
		// so the same emoji always land on the same page.
		int index = 0;
		while(iterator.hasNext()){
			index++;
			final Emotion emotion = iterator.next();
			if(index<28){
				adapter1.add(emotion);
			}else if(index>=28 && index<55){
				adapter2.add(emotion);
			}else{
				adapter3.add(emotion);
			}
		}
		// Sentinel cell recognised by itemOnclick through its phrase; the same instance is
		// appended as the last cell of every page, giving 28 cells on each of the first two pages.
		Emotion delEmotion = new Emotion();
		delEmotion.phrase = "delEmotion";
		delEmotion.drawable = getResources().getDrawable(R.drawable.emotion_del);
		
		adapter1.add(delEmotion);

		adapter2.add(delEmotion);

		adapter3.add(delEmotion);

		emotionGrid1.setAdapter(adapter1);
		emotionGrid1.setOnItemClickListener(itemOnclick);
		
		emotionGrid2.setAdapter(adapter2);
		emotionGrid2.setOnItemClickListener(itemOnclick);
		
		emotionGrid3.setAdapter(adapter3);
		emotionGrid3.setOnItemClickListener(itemOnclick);

		List<GridView> pageViews = new ArrayList<GridView>();
		pageViews.add(emotionGrid1);
		pageViews.add(emotionGrid2);
		pageViews.add(emotionGrid3);
		
		viewPager.setAdapter(new EmotionPageAdapter(this, pageViews));
	}
	
	private AdapterView.OnItemClickListener itemOnclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {

			// A normal emoji inserts its parsed span at the cursor start, and that insertion
			// passes through the 140-character watcher like typed text.
			Emotion bean = (Emotion) adapterView.getItemAtPosition(position);
			if(bean!=null){
				if(!"delEmotion".equals(bean.phrase)){
					Log.d(TAG,bean.phrase);
					shareContent.getText().insert(shareContent.getSelectionStart(), EmotionManager.getInstance().parseEmotion(bean.phrase));
			    }else{
			    	Log.d(TAG,"delemotion");
			    	delTextOrEmotion();
			    }
			}
		}
	};
	
	/**
	 * Treats a trailing "[...]" before the cursor as one unit. Example: text "hi[smile]" with the
	 * cursor at 9 gives i=2, and "[smile" has no ']', so characters 2–9 are removed together. With
	 * "a]b" and the cursor at 3 the text does not end in ']', so only the 'b' is deleted. A cursor
	 * at 0 deletes nothing.
	 */
	private void delTextOrEmotion() {
		int selectionStart = shareContent.getSelectionStart();
		if (selectionStart > 0) {
			
			String body = shareContent.getText().toString();
			if (!TextUtils.isEmpty(body)) {
				
				String tempStr = body.substring(0, selectionStart);
				int i = tempStr.lastIndexOf("[");// 获取最后一个表情符号的位置
				// 光标前是完整的表情则整体删除，否则删除一个字符
				if (i != -1 && tempStr.endsWith("]")
						&& !tempStr.substring(i, selectionStart - 1).contains("]")) {
					shareContent.getEditableText().delete(i,selectionStart);
				} else {
					shareContent.getEditableText().delete(tempStr.length()-1, selectionStart);
				}
			}
		}
	}
	
	/**
	 * Takes the 0-based page index from the pager and marks the matching dot with the dot_01_night
	 * drawable; indexes outside 0–2 leave the dots unchanged.
	 */
	private void changePageTag(int arg0){
		switch (arg0 + 1) {

		case 1:
			dot1.setImageResource(R.drawable.dot_01_night);
			dot2.setImageResource(R.drawable.dot_01);
			dot3.setImageResource(R.drawable.dot_01);
			break;
		case 2:
			dot1.setImageResource(R.drawable.dot_01);
			dot2.setImageResource(R.drawable.dot_01_night);
			dot3.setImageResource(R.drawable.dot_01);
			break;
		case 3:
			dot1.setImageResource(R.drawable.dot_01);
			dot2.setImageResource(R.drawable.dot_01);
			dot3.setImageResource(R.drawable.dot_01_night);
			break;
		}
	}
	
	private void hideInputKeyboard(){
		InputMethodManager inputManager = 
	             (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);   
		// Uses the window token of the edit container; selectEmtion and finishPage both rely on
		// this.
		inputManager.hideSoftInputFromWindow(edit_content_rly.getWindowToken(), 0);
	}
	
	/**
	 * Handles the post or reply response. A transport failure, null JSON or a missing reviewInfo
	 * dismisses the spinner, toasts a failure and closes the page. An errorMsg toasts that message
	 * but keeps the page open so the user can retry. Otherwise it broadcasts the new comment,
	 * closes the page if a token is present, and reports any credits earned.
	 */
	private ClientGetChannelListListener m_listener = new ClientGetChannelListListener() {
		
		@Override
		public void onGetNewsListResponse(JsonObject jsonObj,NewsAppClient.Client_Error client_error) {

			if(client_error==NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS&&jsonObj!=null){
				Log.d(TAG, "onGetNewsListResponse json > "+jsonObj.toString());
				JsonObject reviewInfoJsonObj =(JsonObject) jsonObj.get("reviewInfo");
				if(reviewInfoJsonObj==null||reviewInfoJsonObj.toString()==null){
					if(progress!=null&&progress.isShowing()){
						progress.dismiss();
					}
					showToast("发表失败");
					finishPage();
				}else{
					if(reviewInfoJsonObj.has("errorMsg")){
						final String errorMsg = reviewInfoJsonObj.get("errorMsg").getAsString();
						Log.d(TAG, "errorMsg : "+errorMsg);
						// runOnUiThread posts the toast to the UI thread, or runs it at once if
						// already there.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ToastUtil.showShortToast(ReviewActivity.this, errorMsg);
							}
						});
						if(progress!=null&&progress.isShowing()){
							progress.dismiss();
						}
					}else{
						// Broadcast so a listening comment list can show the new comment;
						// reply-mode extras are added only when reviewId is set.
						Intent intent = new Intent();      
						intent.setAction("com.cn21.android.news.activity.MoreComment");
						intent.putExtra("commentContent", shareContent.getText().toString());
						
						if(reviewId!=null && reviewId.length()>0){
							intent.putExtra("reviewId", reviewId);
							intent.putExtra("userNickName", reviewUserNickName);
							intent.putExtra("fatherContent", reviewContentMsg);
							intent.putExtra("userIconUrl", userIconUrl);
						}
						sendBroadcast(intent);
						
						// Reads the token through DefaultShared rather than pref; the spinner
						// dismissal, success toast and close depend on it being non-empty.
						String accessToken = DefaultShared.getString("UP_ACCESSTOKEN","");
						if(accessToken.length() >0){
							if(progress!=null&&progress.isShowing()){
								progress.dismiss();
							}
							showToast("发表成功");
							finishPage();
						}
						//用户获得积分请求
						int[] addNum = CreditsManager.handleScoreRespone(jsonObj.toString());
						if(addNum[0]>0||addNum[1]>0){
							// Copied into a final array so the Runnable below can capture the
							// values.
							final int[] addNum2 ={addNum[0], addNum[1]};
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									ShowMsg.showTaskToast(ReviewActivity.this,addNum2[0],addNum2[1]);
								}
							});
						}
					}
				}
			}else{
				if(progress!=null&&progress.isShowing()){
					progress.dismiss();
				}
				showToast("发表失败");
				finishPage();
			}
		}
	}; 
	
	private int result = -1;
	
	private int coin =0;
	
	/**
	 * Response target for the FreeNiub request in grantCoin; whatever the result, it only
	 * dismisses the spinner and closes the page.
	 */
	private ClientGetChannelListListener f_listener = new ClientGetChannelListListener() {

		@Override
		public void onGetNewsListResponse(JsonObject jsonObj,NewsAppClient.Client_Error client_error) {
			if(progress!=null&&progress.isShowing()){
    			progress.dismiss();
    		}
			finishPage();
		}
	}; 

	/**
	 * Receives binding results because selectOrBindUP passes it to UserPassUtils, and also carries
	 * the delayed emoji-panel reveal; onDestroy clears both kinds of pending work.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case UserPassUtils.MSG_BIND_LOGIN:
			case UserPassUtils.MSG_BIND:
				changeInfo(msg);
				break;

			default:
				break;
			}

		}

	};
	
	/**
	 * Appends sina and then qqWeibo when their boxes are checked, then trims the trailing comma.
	 * Example: both checked gives "sina,qqWeibo"; only Weibo gives "qqWeibo".
	 */
	public String shareAccountList(){
		StringBuilder shareList = new StringBuilder();
		//判断帐号是否被选中
		if(sina_check.isChecked()){
				 shareList.append("sina").append(",");
		}
		if(qqweibo_check.isChecked()){
				   shareList.append("qqWeibo").append(",");
		}
		qzone_check.isChecked();
		String shareListStr = shareList.toString();
		if(shareListStr.endsWith(",")){
			shareListStr = shareListStr.substring(0,shareListStr.length()-1);
		}
		Log.d(TAG, "shareAccountList-->"+shareListStr);
		return shareListStr;
	}
	
	/**
	 * Once shareArticleToSite sets this to false, showToast drops every later message, including
	 * m_listener's success and failure toasts. Nothing in this class sets it back to true.
	 */
	private boolean isShowReviewToast = true;
	public void showToast(final String msg){

		if(isShowReviewToast){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ToastUtil.showShortToast(ReviewActivity.this, msg);
				}
			}); 
		}
	}
	
	/**
	 * Set when the user is sent to bind an account; logReceiver clears it, so each bind attempt
	 * leads to at most one automatic re-post.
	 */
	private boolean isSendLoginBC = false;
	
	//引导用户帐号绑定
	private void bindUserPass(){
		Log.d(TAG, "bindUserPass");
		isSendLoginBC = true;
		Intent intent = new Intent(this,BindUPActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
	}
	
	/**
	 * Maps "qqWeibo" to QQ_TOKEN, "qq" to QZONE_TOKEN and "sina" to SINA_TOKEN. With a stored
	 * token the matching checkbox is toggled; without one, binding starts and its result comes
	 * back to mHandler.
	 */
	private void selectOrBindUP(String accountType){
		
		if("qqWeibo".equals(accountType)){
			String tokenj_qq = pref.getString("QQ_TOKEN", "");
			if(tokenj_qq.length()>0){
				//直接勾选或取消勾选
				if(qqweibo_check.isChecked()){
					qqweibo_check.setChecked(false);
				}else{
					qqweibo_check.setChecked(true);
				}
			}else{
				//去绑定
				UserPassUtils.getInstance().bindLoginByAccountType(this, accountType,mHandler);
			}
		}else if("qq".equals(accountType)){
			String tokenj_qzone = pref.getString("QZONE_TOKEN", "");
			if(tokenj_qzone.length()>0){
				//直接勾选或取消勾选
				if(qzone_check.isChecked()){
					qzone_check.setChecked(false);
				}else{
					qzone_check.setChecked(true);
				}
			}else{
				//去绑定
				UserPassUtils.getInstance().bindLoginByAccountType(this, accountType,mHandler);
			}
		}else if("sina".equals(accountType)){
			String tokenj_sina = pref.getString("SINA_TOKEN", "");
			if(tokenj_sina.length()>0){
				//直接勾选或取消勾选
				if(sina_check.isChecked()){
					sina_check.setChecked(false);
				}else{
					sina_check.setChecked(true);
				}
			}else{
				//去绑定
				UserPassUtils.getInstance().bindLoginByAccountType(this, accountType,mHandler);
			}
		}
	}

	private void changeInfo(Message msg){
		// Only arg1 values 0 and -42 change anything; the account type in msg.obj picks which icon
		// and checkbox to update. Any such result also sets isSendBroadcast, so finishPage later
		// announces it.
		if (msg.arg1 == 0
				|| msg.arg1 == -42) {
			
			if ("qqWeibo".equals((String) msg.obj)) {
				share_tqq.setImageResource(R.drawable.review_share_tqq);
				qqweibo_check.setVisibility(View.VISIBLE);
				qqweibo_check.setChecked(true);
				
			} 
			else if("qq".equals((String) msg.obj)){
				share_qzone.setImageResource(R.drawable.coin_qzone_02);
				qzone_check.setVisibility(View.VISIBLE);
				qzone_check.setChecked(true);
			}
			else if ("sina".equals((String) msg.obj)) {
				share_sina.setImageResource(R.drawable.review_share_sina);
				sina_check.setVisibility(View.VISIBLE);
				sina_check.setChecked(true);
			}
			isSendBroadcast = true;
		}
	}
	
private boolean  isSendBroadcast = false;
	
	/**
	 * Fills the share fields only on success with non-null JSON. If a read throws, the fields
	 * after it keep their earlier values, which is null on first use.
	 */
	private ClientGetChannelListListener s_listener = new ClientGetChannelListListener() {
		
		@Override
		public void onGetNewsListResponse(JsonObject jsonObj,NewsAppClient.Client_Error client_error) {
			if(client_error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS){
				if(jsonObj!=null){
				
					try {
						shareUrl = getJsonString(jsonObj, "shareArticleUrl");
						sharePicUrl = getJsonString(jsonObj, "shareImgUrl");
						shareSummary = getJsonString(jsonObj, "summary");
						shareTitle = getJsonString(jsonObj, "title");
					}catch (Exception e) {
						e.printStackTrace();
					}
					
				}
		}
	}
	};
	
	/**
	 * Returns null for an absent key or a JSON null, so callers can use null checks for fallbacks.
	 */
	private static String getJsonString(JsonObject obj, String key){
		return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsString() : null;
	}
	
	private boolean shareSiteFlag = false;
	
	private boolean reviewFlag = false;
	
	private int count = 0;
	
	/**
	 * After bindUserPass, this broadcast re-runs postComment. If binding produced a token the
	 * comment is sent; if not, postComment calls bindUserPass again.
	 */
	private BroadcastReceiver logReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context arg0, Intent intent) {
			Log.d(TAG,"logReceiver do");
			if(isSendLoginBC){
				if("com.cn21.android.news.userpass.logout".equals(intent.getAction())){
					isSendLoginBC = false;
					postComment();
				}
			}
		}
		
	};
	
	/**
	 * Any share result closes the page, unless it is already finishing. Only a true shareResult
	 * requests "share_common" credits, and the toast uses the receiver's context because the
	 * activity may be finishing by then.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			Log.d(TAG, "share to site broadcast receiver");

			if(progress!=null&&progress.isShowing()){
    			progress.dismiss();
    		}
			//finish此页面
			if(!isFinishing()){
				finishPage();
			}
			
			if ("com.cn21.android.news.share.site.success.broadcast".equals(intent.getAction())) {
				shareSiteFlag = intent.getBooleanExtra("shareResult", false);
				if(shareSiteFlag){
					CreditsManager.doScore(ReviewActivity.this, "share_common", new CreditsManager.OnCallBack() {
						@Override
						public void callBackResult(int resultCode, int addCredit, int addCoin) {
							Log.d(TAG,"share --> resultCode:"+resultCode + " + addCredit:"+ addCredit +" + addCoin:"+addCoin);
							if(resultCode==CreditsManager.RESULT_SUCCESS){
								if(addCredit>0||addCoin>0){
									ShowMsg.showTaskToast(context, addCredit, addCoin);
								}
							}
						}
					});
				}
			}
		}
		
	};
	
	/**
	 * A first Back press with the spinner showing cancels it and drops the reference, so later
	 * dismiss checks find it null; otherwise Back closes the page. All other keys go to the
	 * default handling.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = true;
       	switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if(progress!=null&&progress.isShowing()){
	    			progress.cancel();
					progress = null;
				}else{
					finishPage();
				}
				break;
	        default:
	        	result =  super.onKeyDown(keyCode, event);
	        	break;
		}
        return result;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Forwards the result to the QQ bind helper so a QQ login started from binding can
		// complete.
		UP_ThirdAccountBindHelper.getInstance(this).initQQOnActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "requestCode : "+requestCode+" resultCode : "+resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The broadcast goes to every receiver still registered for that action, including this
	 * activity's logReceiver. The keyboard is hidden before finish so it does not stay up over the
	 * next screen.
	 */
	@Override
	protected void finishPage(){

		if(isSendBroadcast){
			Intent reviewIntent = new Intent("com.cn21.android.news.userpass.logout");
			sendBroadcast(reviewIntent);
		}
		hideInputKeyboard();
		finish();
		overridePendingTransition(R.anim.activity_notmove,R.anim.slide_out_right);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		pref= null;
		// Drops pending work such as the delayed emoji reveal, so it cannot run after the views
		// are gone.
		mHandler.removeCallbacksAndMessages(null);
		m_listener = null;
		unregisterReceiver(logReceiver);
		unregisterReceiver(receiver);
	}
	
	/**
	 * Re-syncs the site boxes on every resume, for example after returning from BindUPActivity.
	 * Each account with a stored token is re-checked even if the user had unchecked it. Unbound
	 * Weibo and Sina icons pick the night drawable when getCurrtMode() returns 2.
	 */
	@Override
	protected void onResume() {
				
		super.onResume();
		
		String tokenj_sina = pref.getString("SINA_TOKEN", "");
		String tokenj_qq = pref.getString("QQ_TOKEN", "");
		String tokenj_qzone = pref.getString("QZONE_TOKEN", "");
		//判断帐号是否绑定和是否被选中
		if(tokenj_qq!=null&&tokenj_qq.length()>0){
				share_tqq.setImageResource(R.drawable.review_share_tqq);
				qqweibo_check.setVisibility(View.VISIBLE);
				qqweibo_check.setChecked(true);
		}else{
			if(UIModeManager.getCurrtMode()==2){
				share_tqq.setImageResource(R.drawable.share_icon_qq_unbounded_night);
			}else{
				share_tqq.setImageResource(R.drawable.share_icon_qq_unbounded);
			}
		}
		if(tokenj_sina!=null&&tokenj_sina.length()>0){
				share_sina.setImageResource(R.drawable.review_share_sina);
				sina_check.setVisibility(View.VISIBLE);
				sina_check.setChecked(true);
		}
		else{
			if(UIModeManager.getCurrtMode()==2){
				share_sina.setImageResource(R.drawable.share_icon_sina_unbounded_night);
			}else{
				share_sina.setImageResource(R.drawable.share_icon_sina_unbounded);
			}
		}
		
		if(tokenj_qzone!=null&&tokenj_qzone.length()>0){
			qzone_check.setVisibility(View.VISIBLE);
			qzone_check.setChecked(true);
		}
		//夜晚模式
		if(pref.getBoolean(R.string.pref_key_nightMode, false)){
			nightMode();
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

/**
 * Applies night colours only; nothing in this class restores the day colours while the page is
 * open.
 */
private void nightMode() {
		
		headerLayout.setBackgroundResource(R.drawable.top_nav_night);
		
		shareLayout.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
		
		footerLayout.setBackgroundResource(R.drawable.bottle_foot_nav_night);
		
		headerdivider.setBackgroundColor(getResources().getColor(R.color.night_news_divider));
		
		shareContent.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
		shareContent.setTextColor(Color.parseColor("#3e4248"));
		
		headerTitle.setTextColor(Color.parseColor("#616871"));
		number.setTextColor(Color.parseColor("#616871"));
		
		okBtn.setBackgroundResource(R.drawable.bottle_get_button_night_selector);
		
		findViewById(R.id.divider_foot).setBackgroundColor(Color.parseColor("#0e2133"));
		
		cancelBtn.setBackgroundResource(R.drawable.complaint_send_cancel_night_selector);
		
		findViewById(R.id.edit_content_rly).setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
	}
	
	

	/**
	 * Filled by s_listener; when null, shareArticleToSite falls back to the plain comment and
	 * contentUrl.
	 */
	private String shareUrl;
	private String sharePicUrl;
	private String shareTitle;
	private String shareSummary;
	
	/**
	 * 将评论内容分享到选中的站点
	 */
	private void shareArticleToSite() {
		Log.d(TAG, "shareArticleToSite");

		String content = shareContent.getText().toString();
		final String shareStr = shareTitle!=null ? "【"+shareTitle+"】"+content : content;
		final String linkUrl = shareUrl!=null ? shareUrl : contentUrl;
		Log.d(TAG, "content"+content.trim().length());
		if(content.trim().length() >=6){
			if(sina_check.isChecked()){
				isShowReviewToast=false;
				UserPassUtils.getInstance().shareToSina(shareStr, ShareUtils.changeWXShareUrl(linkUrl),sharePicUrl);
			}
			qzone_check.isChecked();
			if(qqweibo_check.isChecked()){
				new Thread(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "Thread start share to qqweibo");
						isShowReviewToast=false;
						UserPassUtils.getInstance().shareToQQWeibo(shareStr, ShareUtils.changeWXShareUrl(linkUrl),sharePicUrl);
					}
				}).start();		
  		  }
		}

	}
	
	/**
	 * Each call raises count. When both flags are set they are cleared and a FreeNiub request goes
	 * to f_listener; otherwise the page closes from the second call on.
	 */
	private void grantCoin() {
		count++;
		Log.d(TAG, "grantCoin:" + count);
		if (reviewFlag && shareSiteFlag) {
			reviewFlag = false;
			shareSiteFlag = false;
			FreeNiub.getInstance().doGet(f_listener, 1);
		} else {
			if (count >= 2) {
				finishPage();
			}
		}
	}
	
}
