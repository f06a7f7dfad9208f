/*
 * Fills a right-side panel with the signed-in user's profile or with login choices, and with up to
 * ten hot-word entries fetched once from the news client. After inflation the host must call
 * initViews to bind child views and click handlers, then showUserInfo to pick the logged-in or
 * logged-out state from stored preferences. The first showUserInfo call also requests the hot-word
 * list. Network and download callbacks hand their results to the UI thread through the host
 * Activity before touching views. Login choices, hot-word taps and avatar bitmaps go out through
 * OnRightLayoutListener, while profile, invite, comment, collect and publish pages are started
 * directly as activities.
 */
package com.cn21.android.news.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.CollectCommentListAct;
import com.cn21.android.news.activity.InviteUserActivity;
import com.cn21.android.news.activity.PublishListActivity;
import com.cn21.android.news.activity.UserInfoActivity;
import com.cn21.android.news.business.DownLoadImageAgent;
import com.cn21.android.news.business.UserPassUtils;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.MyLinearLayout;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientDownloadImageFeedbackListener;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.dao.HotWordEntityDAO;
import com.cn21.android.news.dao.entity.HotSearchTagsEntity;
import com.cn21.android.news.helper.DownloadFiles;
import com.cn21.android.news.utils.FileSystemUtil;
import com.cn21.android.news.utils.ImgUtils;
import com.cn21.android.news.utils.JsonUtil;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.SecurityUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class SlidingRightLayout extends RelativeLayout {

	/**
	 * Host Activity, used to start pages and to post work to the UI thread; each constructor casts
	 * the given context to Activity, so inflating with any other kind of context throws a
	 * ClassCastException.
	 */
	private Activity mContext;
	/**
	 * Source of the stored access token, nickname, description and avatar URL, read again on each
	 * click or showUserInfo call.
	 */
	private Preferences pref;
	private RelativeLayout userInfo;
	private ImageView  userPic;
	private TextView userNickName,userSign,userInvite;
	private LinearLayout userCollect,userComment;
	private RelativeLayout loginBySina,loginByQQ;
	private LinearLayout userLoginLayout;
	private ImageView red_dot,red_dot_1;
	/**
	 * Receives login requests, hot-word taps and avatar bitmaps; every call site checks it for
	 * null, so without a listener those events are dropped.
	 */
	private OnRightLayoutListener onRightLayoutListener;
	
	private static final String TAG = SlidingRightLayout.class.getSimpleName();
	/**
	 * Nickname loaded by showUserInfo; the comment and collect lists open only when it is
	 * non-empty, so they stay closed until showUserInfo has run.
	 */
	private String userName = "";
	
	public SlidingRightLayout(Context context) {
		super(context);
		mContext = (Activity) context;
		pref = new Preferences(context);
	}	

	public SlidingRightLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = (Activity) context;
		pref = new Preferences(context);
	}


	public SlidingRightLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = (Activity) context;
		pref = new Preferences(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Binding is not done in onFinishInflate, so this must be called first; setReddotVisibily and
	 * showUserInfo use these fields without null checks.
	 */
	public void initViews(){
		userInfo = (RelativeLayout) findViewById(R.id.user_info);
		userInfo.setOnClickListener(clickListener);
		loginBySina = (RelativeLayout) findViewById(R.id.user_login_by_sina);
		loginBySina.setOnClickListener(clickListener);
		loginByQQ = (RelativeLayout) findViewById(R.id.user_login_by_qq);
		loginByQQ.setOnClickListener(clickListener);
		userInvite = (TextView) findViewById(R.id.user_invite);
		userInvite.setOnClickListener(clickListener);
		userPic = (ImageView) findViewById(R.id.user_pic);
		userNickName = (TextView) findViewById(R.id.user_nickname);
		userSign = (TextView) findViewById(R.id.user_pers_sign);
		userCollect = (LinearLayout) findViewById(R.id.user_collect);
		userCollect.setOnClickListener(clickListener);
		userComment = (LinearLayout) findViewById(R.id.user_comment);
		userComment.setOnClickListener(clickListener);
		userLoginLayout = (MyLinearLayout) findViewById(R.id.user_login_layout);
		red_dot = (ImageView) findViewById(R.id.red_dot);
		red_dot_1 = (ImageView) findViewById(R.id.red_dot_);
		findViewById(R.id.publish_msg_layout_).setOnClickListener(clickListener);
		findViewById(R.id.publish_msg_layout).setOnClickListener(clickListener);
	}

	/**
	 * Applies the same value to both dots, e.g. View.GONE hides both at once.
	 */
	public void setReddotVisibily(int visibility){
		red_dot.setVisibility(visibility);
		red_dot_1.setVisibility(visibility);
	}
	
	/**
	 * One handler for every panel click, dispatched on view id; both publish ids lead to the same
	 * publish list.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_login_by_sina:
				// The site string is passed to the listener unchanged; this panel does no login
				// work itself.
				loginBySinaOrQQ("sina");
				break;
			case R.id.user_login_by_qq:
				loginBySinaOrQQ("qqWeibo");
				break;
			case R.id.user_info:
				openUserInfoActivity();
				break;
			case R.id.user_invite:
				Log.d("NewsAppActivity", "邀请");
				inviteUser();
				break;
			case R.id.user_comment:
				openComColActivity("COMMENT_LIST");
				break;
			case R.id.user_collect:
				openComColActivity("COLLECT_LIST");
				break;
			case R.id.publish_msg_layout:
			case R.id.publish_msg_layout_:
				openPublishList();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 打开用户信息页面
	 */
	protected void openUserInfoActivity() {
		Log.d(TAG, "帐号管理");
		// Opens the page only when a token is stored; with no token the click does nothing.
		String token = pref.getString("UP_ACCESSTOKEN", "");
		
		if(token == null || token.length() <= 0){
			
		}else{
			Intent intent = new Intent(mContext, UserInfoActivity.class);
			mContext.startActivity(intent);
			mContext.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
		}
	}
	
	private void inviteUser(){
		// Same token gate as openUserInfoActivity: no stored token, no page.
		String token = pref.getString("UP_ACCESSTOKEN", "");
		if(token == null || token.length() <= 0){
			
		}else{
			Intent intent = new Intent(mContext, InviteUserActivity.class);
			mContext.startActivity(intent);
			mContext.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
		}
	}
	
	/**
	 * 打开收藏/评论列表
	 */
	protected void openComColActivity(String type) {
		// Gated on the nickname from showUserInfo, not on the token; type ("COMMENT_LIST" or
		// "COLLECT_LIST" from the click handler) is sent as the COM_COL_LIST extra.
		if(userName == null || userName.length() <= 0){
			
		}else{
			Intent intent = new Intent(mContext, CollectCommentListAct.class);
			intent.putExtra("COM_COL_LIST", type);
			mContext.startActivity(intent);
			mContext.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
		}
	}
	
	/**
	 * 发布列表
	 */
	private void openPublishList(){
		// Unlike the other pages, this one opens without any login check.
		Intent intent = new Intent(mContext, PublishListActivity.class);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
	}

	
	private void loginBySinaOrQQ(String site){
		if (onRightLayoutListener != null) {
			onRightLayoutListener.loginBySite(site);
		}
	}
	
	/**
	 * ret of 0 together with a non-empty stored token selects the logged-in view; any other ret,
	 * or an empty token, shows the login layout. Example: ret 0 with no stored token still takes
	 * the logged-out branch.
	 */
	public void showUserInfo(int ret){
		userName = pref.getString("UP_DEFUALT_NICK","");
		String token = pref.getString("UP_ACCESSTOKEN", "");
		if(ret == 0 && token.length() > 0){
			userLoginLayout.setVisibility(View.GONE);
			userNickName.setText(userName);
			userSign.setText(pref.getString("UP_DEFUALT_DES",""));
			// The avatar arrives later through user_pic_listener; until then the picture view
			// keeps what it showed before.
			asycLoadImg(pref.getString("UP_DEFUALT_PIC_URL", ""));
			
		}else{
			userLoginLayout.setVisibility(View.VISIBLE);
			userNickName.setText("");
			userSign.setText("");
			// The default face is set on the view and also handed to the listener through
			// setUserPic, keeping the host's avatar in step with the view.
			userPic.setImageResource(R.drawable.face_icon);
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.face_icon);
			Bitmap mBitmap = ((BitmapDrawable)drawable).getBitmap();
			setUserPic(mBitmap);
			// Stored user data is cleared only in this logged-out branch.
			UserPassUtils.getInstance().clearAllUserInfo();
		}
		
		// isGetHots is set only when showHotWords runs on the UI thread after a response.
		// isRequestingHots keeps calls made before then from requesting the list again.
		if(!isGetHots && !isRequestingHots){
			isRequestingHots = true;
			Log.d(TAG, "热词");
			NewsAppClient.getInstance().getHotRearchTagsList(hListener);
		}
	}
	
	private void asycLoadImg(String picUrl){
		// The URL serves as download URL, file name and key at once, and the same listener is both
		// set on the object and passed to the agent.
		DownloadFiles.DownloadObject downloadObj = new DownloadFiles.DownloadObject();
		downloadObj.fileDownUrl = picUrl;
		downloadObj.fileName = picUrl;
		downloadObj.key = picUrl;
		downloadObj.listener = user_pic_listener;
		DownLoadImageAgent.getInstance().doDownload(downloadObj, user_pic_listener);
	}
	
	private ClientDownloadImageFeedbackListener user_pic_listener = new ClientDownloadImageFeedbackListener(){
		@Override
		public void onProgressChange(DownloadFiles.DownloadObject downloadObj) {
		}
		
		@Override
		public void onDownloadFinish(DownloadFiles.DownloadObject downloadObj) {
			// The finished file is looked up under the MD5 of its download URL in the HTML5 image
			// cache directory; if it is absent or cannot be decoded, the avatar stays unchanged.
			String fileName = SecurityUtil.md5(downloadObj.fileDownUrl);
			Context context = AppApplication.getAppContext();
			if(FileSystemUtil.fileIsExist(ClientUtil.getHTML5CacheImageDir(context).getAbsolutePath(), fileName)){
				String imagePath = ClientUtil.getCacheImageUrl(AppApplication.getAppContext(), fileName) ;
				Drawable drawable = Drawable.createFromPath(imagePath);
				if(null != drawable){
					BitmapDrawable bd =  (BitmapDrawable)drawable;
					Bitmap bitmap = bd.getBitmap();
					nodifySetUserPic(bitmap);
				}
			}
		}
	};
	
	/**
	 * Runs the view update on the UI thread through the host Activity; toRoundBitmap is called
	 * once for the view and once for the listener.
	 */
	private void nodifySetUserPic(final Bitmap bitmap){
		mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				userPic.setImageBitmap(ImgUtils.toRoundBitmap(bitmap));
				setUserPic(ImgUtils.toRoundBitmap(bitmap));
			}
		});
	}
	
	/**
	 * Shared between the response callback and showHotWords on the UI thread; a successful
	 * response appends to it, a failed one replaces it with the locally cached list.
	 */
	private List<HotSearchTagsEntity> hotEntities = new ArrayList<HotSearchTagsEntity>();
	private ClientGetChannelListListener hListener = new ClientGetChannelListListener(){

		@Override
		public void onGetNewsListResponse(JsonObject jsonObj,
				NewsAppClient.Client_Error client_error) {
			System.out.println("热词");
			if(NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS == client_error){
				JsonArray rows = null;
				// A response without Rows adds nothing, and the views then show whatever the list
				// already held.
				if(jsonObj.has("Rows")){
					rows = jsonObj.get("Rows").getAsJsonArray();
				}
				if(rows != null){
					for(int i = 0; i < rows.size(); i++){
						JsonObject row = rows.get(i).getAsJsonObject();
						HotSearchTagsEntity entity = new HotSearchTagsEntity();
						entity.articleUrl = JsonUtil.parseJsonToString(row, "articleUrl");
						entity.title = JsonUtil.parseJsonToString(row, "title");
						// Each parsed row is kept for display and also inserted into the local
						// store, which the failure branch reads back on a later failed request.
						hotEntities.add(entity);
						HotWordEntityDAO.getInstance().InsertHotSearchTagsEntity(entity);
					}
				}
			}else{
				// fall back to the hot words cached locally
				hotEntities = HotWordEntityDAO.getInstance().getHotSearchTagsEntitis();
			}
			// Runs on both paths, so showHotWords marks the list as fetched even when it ends up
			// empty.
			nodifyShowHotword();
		}
		
	};
	
	private void nodifyShowHotword(){
		mContext.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				showHotWords();
			}
			
		});
	}
	
	/**
	 * Both flags are only ever set to true, here and in showUserInfo, so the hot-word request is
	 * sent at most once per instance.
	 */
	private boolean isGetHots = false;
	private boolean isRequestingHots = false;
	/**
	 * Fills views hot1 to hot10 from the first ten entries in order; with three entries only hot1
	 * to hot3 change, and an eleventh entry finds no view and is skipped.
	 */
	protected void showHotWords(){
		isGetHots = true;
		if(hotEntities == null || hotEntities.size() <= 0)
			return;
		for(int i = 0; i < hotEntities.size(); i++){
			// Final so that each click listener captures its own entry rather than the loop's last
			// one.
			final HotSearchTagsEntity entity = hotEntities.get(i);
			TextView hotwordTV = null;
			switch (i+1) {
			case 1:
				hotwordTV = (TextView)findViewById(R.id.hot1);
				break;
			case 2:
				hotwordTV = (TextView)findViewById(R.id.hot2);
				break;
			case 3:
				hotwordTV = (TextView)findViewById(R.id.hot3);
				break;
			case 4:
				hotwordTV = (TextView)findViewById(R.id.hot4);
				break;
			case 5:
				hotwordTV = (TextView)findViewById(R.id.hot5);
				break;
			case 6:
				hotwordTV = (TextView)findViewById(R.id.hot6);
				break;
			case 7:
				hotwordTV = (TextView)findViewById(R.id.hot7);
				break;
			case 8:
				hotwordTV = (TextView)findViewById(R.id.hot8);
				break;
			case 9:
				hotwordTV = (TextView)findViewById(R.id.hot9);
				break;
			case 10:
				hotwordTV = (TextView)findViewById(R.id.hot10);
				break;

			default:
				break;
			}
			
			if(hotwordTV != null){
				hotwordTV.setText(entity.title);
				hotwordTV.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.nav_column_style));
				hotwordTV.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						hotWordClicked(entity.articleUrl, entity.title);
					}
					
				});
			}
		}
	}
	
	private void hotWordClicked(String articleUrl, String title){
		if (onRightLayoutListener != null) {
			onRightLayoutListener.hotWordClick(articleUrl, title);
		}
	}
	
	private void setUserPic(Bitmap mBitmap){
		if (onRightLayoutListener != null) {
			onRightLayoutListener.userHeaderBitmap(mBitmap);
		}
	}
	
	public void setOnRightLayoutListener(
			OnRightLayoutListener onRightLayoutListener) {
		this.onRightLayoutListener = onRightLayoutListener;
	}

	/**
	 * Implemented by the host: hotWordClick for a tapped hot word, userHeaderBitmap for each
	 * avatar shown (downloaded or default), loginBySite with the site string of the tapped login
	 * button.
	 */
	public interface OnRightLayoutListener{
		public void hotWordClick(String articleUrl, String title);
		public void userHeaderBitmap(Bitmap bitmap);
		public void loginBySite(String site);
	}
}
