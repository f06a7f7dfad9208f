/*
 * Shows an article's pictures full screen in a swipeable pager, with the picture title, a position
 * counter, the review count, and actions to save, share or open comments. Pictures come from a
 * list handed over through the application, from the local picture table, or from the network, in
 * that order. The list always gets an empty entry at each end, so real pictures sit at indices
 * 1..n and page changes bounce off the two ends. Tapping a picture toggles the bottom bar with an
 * animation. Click and share statistics and the review count are fetched in the background and
 * posted back to the UI thread.
 */
package com.cn21.android.news.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cn21.android.commonView.photoView.PhotoViewPager;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.business.DownLoadImageAgent;
import com.cn21.android.news.business.GetArticlePicList;
import com.cn21.android.news.business.GetSummaryHotDegree;
import com.cn21.android.news.business.UserPassUtils;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient.Client_Error;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.client.listener.ClientGetNewsArticalContentListener;
import com.cn21.android.news.dao.DisplayPicDAO;
import com.cn21.android.news.entity.DisplayPicEntity;
import com.cn21.android.news.net.NetAccessor;
import com.cn21.android.news.net.volley.VolleyTool;
import com.cn21.android.news.utils.FileSystemUtil;
import com.cn21.android.news.utils.ImgUtils;
import com.cn21.android.news.utils.JsonUtil;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.NewsClientPathManager;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.SecurityUtil;
import com.cn21.android.news.utils.ShareUtils;
import com.cn21.android.news.utils.StringUtil;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.view.NewsAppBaseDialog;
import com.cn21.android.news.view.adapter.ImagePageAdapter;
import com.cn21.android.news.view.adapter.ImagePageAdapter.ImagePageObserver;
import com.cn21.android.news.wxapi.ShareToWeiXin;
import com.cn21.android.news.yxapi.ShareToYiXin;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import userpass.sdk.util.UP_ThirdAccountBindHelper;

/**
 * The activity closes through finishPage on both the back button and the back key, so the logout
 * broadcast and slide-out transition apply to either exit.
 */
public class DisplayMyPic extends BaseActivity {
	private final String TAG = "DisplayMyPic";
	/**
	 * Padded list: index 0 and the last index hold empty DisplayPicEntity objects, and real
	 * pictures occupy 1..size-2.
	 */
	private List<DisplayPicEntity> mImageList = null;
	private ImagePageAdapter mAdapter = null;
	private Context 			mContext;
	private DisplayPicEntity    currentEntity;
	private ViewPager mViewPager;
	/**
	 * One-based index into mImageList, so it starts at 1, the first real picture, and is kept
	 * within 1..size-2 by the page listener.
	 */
	private int mCurrentIndex = 1;
	/**
	 * Tells bottonAnimation and its end callback which way the bar is moving; the initial NOTANIM
	 * value is treated like a show.
	 */
	private PullState mPullState = PullState.NOTANIM;
	/**
	 * Starts true because the bars are visible when the page opens; ImageObserver flips it on each
	 * tap.
	 */
	private boolean isShowing = true;
	private boolean isPhotoSaved = false;
	private RelativeLayout photoBottomLayout;
	private RelativeLayout photoTopLayout;
	/**
	 * Stays 0 until the summary response is parsed, and 0 hides the review counter.
	 */
	private int reviewNum;

	/**
	 * Shared with the animation end callback, which rewrites bottomMargin so the bar stays where
	 * the animation left it.
	 */
	private RelativeLayout.LayoutParams bottomParams;
	private RelativeLayout.LayoutParams topParams;

	private TextView photoTitle;
	private TextView photoIndex;
	private TextView photoReviewNum;
	private ProgressBar progressBar;

	private boolean isAnimation = true;
	private boolean isAnimationRunning = false;
	private NewsAppBaseDialog sharePicDialog;
	/**
	 * Target folder for saved pictures; both the "already saved" check and saveCurrentPicture
	 * build paths from it.
	 */
	private static final String saveFileDir = NewsClientPathManager.getImageSavePath();
	/**
	 * Set when the bundle marks the content as the 美女 type; it hides the title and makes WeChat
	 * and Yixin shares use changeShareUrl instead of ShareUtils.changeWXShareUrl.
	 */
	private boolean isMeinv = false;

	public static final String EXTRAS_FROM = "data_from";
	public static final String IMAGE_LIST_KEY_PARAM = "imageListKey";
	public static final String ACTIVE_IMAGE_INDEX_PARAM = "activeImageIndex";
	public static final String ARTICLE_URL = "articleUrl"; 
	public static final String ARTICLE_ID = "articleId";

	/**
	 * 判断是哪个网站分享
	 * sina为新浪微博
	 * qqWeibo为腾讯微博
	 */
	private String site;
	
	/**
	 * Receives the article summary, reads reviewNum from the first element of a JSON array, and
	 * hands display to the UI thread.
	 */
	private ClientGetNewsArticalContentListener summary_listener = new ClientGetNewsArticalContentListener() {
		
		@Override
		public void onGetNewsArticalContentResponse(String arg0, Client_Error arg1) {
			// Only a successful, non-null response longer than one character is parsed; anything
			// else leaves reviewNum unchanged.
			if(Client_Error.CLIENT_ERROR_SUCCESS == arg1 && arg0 != null && arg0.length() > 1){
				Log.d(TAG,arg0.toString());
				try {
					JSONArray result = new JSONArray(arg0);
					// A missing key, an empty array or malformed JSON throws into the catch below,
					// so the counter keeps its previous value.
					reviewNum = result.getJSONObject(0).getInt("reviewNum");
					// The callback may arrive off the main thread, so the TextView is updated only
					// through runOnUiThread.
					runOnUiThread(new Runnable() {  
						
						@Override
						public void run() {
							showReviewNum();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Needs articleUrl, so onCreate calls it only after loadDataFromIntent has read the intent.
	 */
	private void getReviewNum() {
		GetSummaryHotDegree.getInstence().doGet(summary_listener, articleUrl);
	}
	
	/**
	 * 显示文章评分
	 */
	private void showReviewNum(){
		// A count of 0 hides the view rather than showing "0"; for example, reviewNum 12 shows the
		// text "12".
		if(reviewNum != 0){
			photoReviewNum.setVisibility(View.VISIBLE);
			photoReviewNum.setText(reviewNum+"");
		}else{
			photoReviewNum.setVisibility(View.GONE);
		}
	}

	/**
	 * Filled only from the network picture list's title, so it stays null when pictures came from
	 * the intent or the database, and the QZone share then passes null.
	 */
	private String summary;

	private String articleUrl;

	/**
	 * Derived from articleUrl and used as the key for both the local picture table and the network
	 * picture request.
	 */
	private String articleId;

	/**
	 * on create task
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full-screen flags are set before setContentView so the layout is inflated without the
		// status bar.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.mypic);
		//初始化mContext
		mContext = AppApplication.getAppContext();
		// 初始化DisplayPicEntity
		currentEntity = new DisplayPicEntity();
		// Views must exist before loadDataFromIntent, which uses the pager, title and progress
		// bar; the review count and the "dianji" click statistic run after it because they need
		// articleUrl.
		initView();
		// load bundle data from intent
		loadDataFromIntent(savedInstanceState);
		//获取一次评论
		getReviewNum();
		// 调用统计接口
		shareOrClickAction("dianji");
	}

	/**
	 * Looks up the pager, buttons, labels and bottom bar once. The top layout is not looked up
	 * here.
	 */
	private void initView() {
		mViewPager = (PhotoViewPager)findViewById(R.id.viewpager_display_content);
		//ViewPager添加页面切换的监听事件
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		//添加各个view的事件监听		
		findViewById(R.id.back).setOnClickListener(mOnClickListener);
		findViewById(R.id.photo_share).setOnClickListener(mOnClickListener);
		findViewById(R.id.photo_save).setOnClickListener(mOnClickListener);
		findViewById(R.id.open_more_comment).setOnClickListener(mOnClickListener);
		photoTitle = (TextView) findViewById(R.id.photo_title);
		photoIndex = (TextView) findViewById(R.id.photo_num);
		photoReviewNum = (TextView) findViewById(R.id.article_review_num);
		progressBar = (ProgressBar)findViewById(R.id.MaskProgressBar);
		photoBottomLayout = (RelativeLayout) findViewById(R.id.photo_bottombar_layout);

		// Kept as a reference to the bar's live layout params, so changing bottomMargin later
		// moves the bar on the next layout.
		bottomParams = (RelativeLayout.LayoutParams) photoBottomLayout.getLayoutParams();
	}

	/**
	 * Handles the network picture list used when neither the intent nor the database had pictures
	 * for this article.
	 */
	private m_listener m_listener = new m_listener();
	private class m_listener implements ClientGetChannelListListener{

		@Override
		public void onGetNewsListResponse(JsonObject arg2, Client_Error arg3) {
			// A failed call or null body leaves the list with only its leading empty entry and the
			// progress bar still visible.
			if(Client_Error.CLIENT_ERROR_SUCCESS == arg3 && arg2!=null){
				Log.d(TAG, arg2.toString());
				try {
					JsonArray imageList = arg2.get("pictureList").getAsJsonArray();
					for(int i=0;i<imageList.size();i++){
						DisplayPicEntity entity = JsonUtil.fromJsonString(imageList.get(i).toString(), DisplayPicEntity.class);
						// Each picture is tagged with the article id before it is stored, so the
						// next open of the same article finds them through
						// getDisplayPicEntities(articleId).
						entity.articleId = articleId;
						mImageList.add(entity);
						// Each entity is written to the database as it is parsed, so an exception
						// partway through keeps the pictures already inserted.
						DisplayPicDAO.getInstance().InsertDisplayPicEntity(entity);
					}
					summary = arg2.get("title").getAsString();
					// Closes the padding: loadDataFromIntent already added the leading empty
					// entry, and this adds the trailing one after the real pictures.
					mImageList.add(new DisplayPicEntity());
					// The adapter and views are touched only here, on the UI thread, after the
					// whole list is built.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
							showPicSummary();//显示当前图片的介绍
							mAdapter.setData(mImageList);
							mAdapter.notifyDataSetChanged();
							// mCurrentIndex was already set from the intent's active index plus
							// one, so the pager jumps to the requested picture once data arrives.
							mViewPager.setCurrentItem(mCurrentIndex);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Expects a bundle under SHARE_BUNDLE holding the article URL; the image list key and active
	 * index come from plain intent extras, defaulting the index to 0.
	 */
	@SuppressWarnings("unchecked")
	private void loadDataFromIntent(Bundle savedInstanceState) {
		Intent intent = this.getIntent();
		// getBundleExtra returns null when the extra is absent, and the next line dereferences it,
		// so callers must always supply SHARE_BUNDLE.
		Bundle extraBundle = intent.getBundleExtra("SHARE_BUNDLE");
		articleUrl = extraBundle.getString(ARTICLE_URL);
		articleId = StringUtil.getArticleId(articleUrl);
		String imageListKey = intent.getStringExtra(IMAGE_LIST_KEY_PARAM);
		int activeImageIndex = intent.getIntExtra(
				ACTIVE_IMAGE_INDEX_PARAM, 0);
		// The key and the expected value are the same string; only that exact value switches to
		// the 美女 mode.
		String shareType = extraBundle.getString("美女");
		if(shareType != null && "美女".equals(shareType)){
			photoTitle.setVisibility(View.GONE);
			isMeinv = true;
		}

		//如果从外面传进来的对象不为空，直接用外面传进来的对象
		List<DisplayPicEntity> picList = (List<DisplayPicEntity>) ((AppApplication) this
				.getApplication())
				.receiveInternalActivityParam(imageListKey);
		// Shifts the caller's zero-based index past the leading empty entry; for example,
		// activeImageIndex 2 becomes page 3.
		mCurrentIndex = activeImageIndex + 1;

		mImageList = new ArrayList<DisplayPicEntity>();
		// The leading empty entry is added before any source is tried, so even an empty result
		// keeps index 0 reserved.
		mImageList.add(new DisplayPicEntity());
		if(picList != null){
			mImageList.addAll(picList);
			mImageList.add(new DisplayPicEntity());
		}else{
			/*
			 * 如果传进来的对象为空
			 * 直接从数据库中获取
			 */
			if(articleId != null){
				List<DisplayPicEntity> allPicEntity = DisplayPicDAO.getInstance().getDisplayPicEntities(articleId);
				// The trailing entry is added only when rows exist; with no rows the list stays at
				// size 1 until m_listener fills it.
				if(allPicEntity.size() > 0){
					mImageList.addAll(allPicEntity);
					mImageList.add(new DisplayPicEntity());
				}else{
					/*
					 * 如果数据库中也找不到,则从网络获取该文章所有图片
					 */
					GetArticlePicList.getInstence().doGet(m_listener, articleId);
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		}

		// The adapter is created once and gets the same list object that m_listener later fills
		// and passes back through setData.
		if (mAdapter == null) {
			mAdapter = new ImagePageAdapter(this, mImageList);
		}
		mViewPager.setAdapter(mAdapter);
		// With only the leading entry present there is no page to select yet, so the jump is
		// deferred to m_listener.
		if(mImageList.size() > 1)
			mViewPager.setCurrentItem(mCurrentIndex);
		mAdapter.setImagePageObserver(new ImageObserver());
	}

	/**
	 * Each tap on a picture toggles the bars based on isShowing.
	 */
	private class ImageObserver implements ImagePageObserver {

		@Override
		public void onViewTaped() {
			Log.d(TAG,"onViewTaped");
			if(!isShowing){
				showEditLayout();
			}else{
				hideEditLayout();
			}
		}

	}

	/**
	 * Re-reads currentEntity when showing, so save and share act on the page now visible.
	 */
	private void showEditLayout() {
		Log.d(TAG,"showEditLayout");
		if(mImageList.size() > 1)
			currentEntity = mImageList.get(mCurrentIndex);
		mPullState = PullState.BARSHOW;
		bottonAnimation();
		isShowing = true;
	}
	private void hideEditLayout(){
		Log.d(TAG,"hideEditLayout");
		mPullState = PullState.BARHIDE;
		bottonAnimation();
		isShowing = false;
	}
	/**
	 * A TranslateAnimation only moves drawing, so the end callback commits the final position
	 * through bottomMargin. For example, with a measured height of 120 px, hiding animates 120 px
	 * down and then sets the margin to -120.
	 */
	private void bottonAnimation(){
		photoBottomLayout.clearAnimation();
		// When showing, the distance comes from the current margin; when hiding, it is replaced by
		// the bar's full height.
		int to = -bottomParams.bottomMargin;
		if (mPullState == PullState.BARHIDE)
			to = photoBottomLayout.getMeasuredHeight();
		Log.d(TAG,"to---->>" + to);
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, to);
		animation.setDuration(300);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				Log.d(TAG,"photoBottomLayout start");
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				Log.d(TAG,"photoBottomLayout end");
				photoBottomLayout.clearAnimation();
				// Clearing the animation first, then setting the margin and calling requestLayout,
				// keeps the bar from snapping back to its pre-animation spot.
				bottomParams.bottomMargin = 0;
				if (mPullState == PullState.BARHIDE)
					bottomParams.bottomMargin = -photoBottomLayout.getMeasuredHeight();
				photoBottomLayout.requestLayout();
			}
		});
		photoBottomLayout.startAnimation(animation);
		mViewPager.invalidate();
	}

	
	private void topAnimation(){
		if (isAnimation && !isAnimationRunning) {
			photoTopLayout.clearAnimation();
			isAnimation = false;
			int to = -topParams.topMargin;
			if (mPullState == PullState.BARHIDE)
				to = -photoTopLayout.getMeasuredHeight();
			Log.d(TAG,"to---->>" + to);
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, to);
			animation.setDuration(300);
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
					Log.d(TAG,"start");
					isAnimationRunning = true;
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					Log.d(TAG,"end");
					photoTopLayout.clearAnimation();
					topParams.topMargin = 0;
					if (mPullState == PullState.BARHIDE)
						topParams.topMargin = -photoTopLayout.getMeasuredHeight();
					photoTopLayout.requestLayout();
					isAnimation = true;
					isAnimationRunning = false;
				}
			});
			photoTopLayout.startAnimation(animation);
			mViewPager.invalidate();
		}
	}

	/**
	 * BARSHOW and BARHIDE select the animation direction; NOTANIM is only the starting value.
	 */
	private enum PullState{
		BARSHOW,BARHIDE,NOTANIM;
	}

	/**
	 * Keeps the pager off the two empty end entries and tracks mCurrentIndex.
	 */
	OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			Log.d(TAG,"onPageSelected--"+arg0);
			// Size above 2 means at least one real picture. With 3 pictures the size is 5:
			// selecting 0 jumps to 1, selecting 4 jumps to 3, and 1..3 are kept as is.
			if(mImageList.size() > 2){
				//如果arg0=0,arg0+1
				//如果arg0=mImageList.size()-1,arg0-1
				//否则arg0
				if(arg0 == 0){
					mCurrentIndex = arg0+1;
					mViewPager.setCurrentItem(mCurrentIndex);
				}else if(arg0 == mImageList.size()-1){
					mCurrentIndex = arg0-1;
					mViewPager.setCurrentItem(mCurrentIndex);
				}else{
					mCurrentIndex = arg0;
				}
				if(isShowing){ 
					showPicSummary();//显示图片的介绍
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * Refreshes currentEntity as well as the labels, so actions after a page change use the new
	 * picture.
	 */
	private void showPicSummary() {
		currentEntity = mImageList.get(mCurrentIndex);
		// The denominator excludes the two empty entries; for example, page 2 of a 5-entry list
		// shows "2/3".
		photoIndex.setText(mCurrentIndex + "/" + (mImageList.size()-2));
		photoTitle.setText(currentEntity.pictureTitle != null ? currentEntity.pictureTitle: "");
	}

	/**
	 * One listener serves both the page buttons and the share dialog's buttons; each share case
	 * dismisses sharePicDialog, which sharePic must have created first.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.back:
				finishPage();
				break;
			case R.id.photo_save:
				Log.d(TAG,"save pic");
				if (currentEntity == null || currentEntity.pictureUrl == null) {
					return;
				}
				//判断该文件是否已经下载过
				String picUrlName = currentEntity.pictureUrl.substring(currentEntity.pictureUrl.lastIndexOf("/")+1);
				isPhotoSaved = FileSystemUtil.fileIsExist(saveFileDir,picUrlName);
				if(!isPhotoSaved){
					saveCurrentPicture();
				}else{
					ToastUtil.showShortToast(DisplayMyPic.this, "该图片已经下载过");
				}
				break;
			case R.id.photo_share:
				Log.d(TAG,"share pic");
				sharePic();
				break;
			// Type 1 is sent for WeChat friends and 2 for the timeline; only type 2 also records a
			// "fenxiang" share statistic.
			case R.id.weixin_friend:
				Log.d(TAG,"分享到微信朋友");
				shareWeixin(1);
				sharePicDialog.dismiss();
				break;
			case R.id.weixin_timeline:
				shareWeixin(2);
				sharePicDialog.dismiss();
				break;
			case R.id.share_tqq:
				// site must be set before shareToUpSite, because both the share call and
				// mHandler's later callback read it.
				site = "qqWeibo";
				shareToUpSite();
				sharePicDialog.dismiss();
				break;
			case R.id.share_sina:
				site = "sina";
				shareToUpSite();
				sharePicDialog.dismiss();
				break;
			case R.id.share_msg:
				Log.d(TAG,"分享到短信");
				shareToMsg();
				sharePicDialog.dismiss();
				break;
			case R.id.share_qzone:
				shareToQzone();
				sharePicDialog.dismiss();
				break;
			case R.id.open_more_comment:
				Log.d(TAG,"more comment");
				openReviewPage();
				break;
			case R.id.share_yixin_friend :
				Log.d(TAG,"分享易信朋友");
				shareYixin(1);
				sharePicDialog.dismiss();
				break ;
			case R.id.share_yixin_timeline :
				shareYixin(2) ;
				sharePicDialog.dismiss();
				break ;
			}
		}
	};

	/**
	 * 易信好友和朋友圈的分享
	 * @param yixinType
	 */
	private void shareYixin(int yixinType) {
		if (currentEntity == null || currentEntity.pictureUrl == null) {
			return;
		}
		// Builds the same four-field JSON payload as shareWeixin, with the picture URL resized by
		// changeUrl, and passes it to the Yixin sharer with the friend or timeline type.
		try {
			JSONObject mJson = new JSONObject();
			// Normal articles use ShareUtils' WeChat URL, while 美女 content uses the /client/ to
			// /zhnb/ rewrite.
			mJson.accumulate("SHARE_WX_URL", isMeinv ? changeShareUrl(articleUrl) :ShareUtils.changeWXShareUrl(articleUrl));
			mJson.accumulate("SHARE_WX_TITLE", currentEntity.pictureTitle);
			mJson.accumulate("SHARE_WX_IMG", changeUrl(currentEntity.pictureUrl));
			mJson.accumulate("SHARE_WX_DES", currentEntity.pictureMemo);
			String toShare = mJson.toString();
			ShareToYiXin.getInstence().shareToYX(toShare, yixinType,
					DisplayMyPic.this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 微信好友和朋友圈的分享
	 */
	private void shareWeixin(int weixinType) {
		if (currentEntity == null || currentEntity.pictureUrl == null) {
			return;
		}
		// Only the timeline share is counted in the statistics call.
		if (weixinType == 2){
			shareOrClickAction("fenxiang");
		}
		try {
			JSONObject mJson = new JSONObject();
			mJson.accumulate("SHARE_WX_URL", isMeinv ? changeShareUrl(articleUrl) : ShareUtils.changeWXShareUrl(articleUrl));
			mJson.accumulate("SHARE_WX_TITLE", currentEntity.pictureTitle);
			mJson.accumulate("SHARE_WX_IMG", changeUrl(currentEntity.pictureUrl));
			mJson.accumulate("SHARE_WX_DES", currentEntity.pictureMemo);
			String toShare = mJson.toString();
			ShareToWeiXin.getInstance().shareToWX(toShare, weixinType,
					DisplayMyPic.this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取可用尺寸的图片链接，并用可用的尺寸链接替换默认尺寸链接
	 * @param defaultUrl 默认尺寸图片链接
	 *
	 */
	private String changeUrl(String defaultUrl){
		// Replaces every "/o/" segment with the device-appropriate size segment; with size S,
		// ".../o/abc.jpg" becomes ".../S/abc.jpg", the same URL saveCurrentPicture hashes.
		String picSize = ClientUtil.getMPicSize(this, 1.0);
		defaultUrl = defaultUrl.replaceAll("/o/", "/"+picSize+"/");
		return defaultUrl;
	}

	/**
	 * 短信分享
	 */
	private void shareToMsg() {
		if (currentEntity == null) {
			return;
		}
		// Opens the SMS composer with the text 【title】, then the memo, then the short article URL.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		// The activity is started from the application context, which Android only allows with
		// FLAG_ACTIVITY_NEW_TASK.
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sendIntent.putExtra("sms_body", "【" + currentEntity.pictureTitle + "】"
				+ currentEntity.pictureMemo + changeShareUrl(articleUrl));
		sendIntent.setType("vnd.android-dir/mms-sms");
		try {
			AppApplication.getAppContext().startActivity(sendIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 *向新浪和腾讯微博分享
	 */
	@SuppressWarnings("deprecation")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only MSG_BIND_LOGIN and MSG_BIND with arg1 0 open the share page. Everything else is
			// ignored.
			case UserPassUtils.MSG_BIND_LOGIN:
			case UserPassUtils.MSG_BIND:
				switch (msg.arg1) {
				case 0:
					// Reached after binding or login finishes; it re-sends the same title, id,
					// picture and short URL as shareToUpSite, reading currentEntity and site at
					// callback time.
					ShareUtils.getInstance().openToShare(site, DisplayMyPic.this, 
							currentEntity.pictureTitle,
							StringUtil.getArticleId(articleUrl), 
							currentEntity.pictureUrl,
							changeShareUrl(articleUrl));
					break;
				}
				break;
			}
		}
	};
	/**
	 * Hands mHandler to ShareUtils, so when binding or login is needed the actual share continues
	 * in handleMessage.
	 */
	private void shareToUpSite() {
		if (currentEntity == null) {
			return;
		}
		ShareUtils.getInstance().shareArticle(site, DisplayMyPic.this,
				mHandler, currentEntity.pictureTitle, StringUtil.getArticleId(articleUrl), currentEntity.pictureUrl, changeShareUrl(articleUrl));
	}

	/**
	 * 分享到QZone空间
	 */
	private void shareToQzone() {
		Log.d(TAG, "summary-->"+summary);
		// summary is the article title only when pictures came from the network; otherwise null is
		// passed as the description.
		UserPassUtils.getInstance().shareToQZone(this, null, currentEntity.pictureTitle, changeShareUrl(articleUrl), currentEntity.pictureUrl, summary);
	}

	/**
	 * change share url for title short
	 * @param articleUrl
	 * @return short_url
	 */
	private String changeShareUrl(String articleUrl){
		// A literal substring swap on the article URL; for example, "a/client/b" becomes
		// "a/zhnb/b", and a URL without "/client/" is returned unchanged.
		String shortUrl = articleUrl.replace("/client/", "/zhnb/");
		return shortUrl;
	}

	private void sharePic(){
		Log.d(TAG,"更多");
		// Replaces a null memo with an empty string before any share option builds its text.
		if(currentEntity.pictureMemo==null){
			currentEntity.pictureMemo = "";
		}
		// A new dialog is built on every tap, and the field always points at the latest one for
		// the dismiss calls in the click listener.
		sharePicDialog = new NewsAppBaseDialog(this,R.style.myDialog);
		sharePicDialog.setCanceledOnTouchOutside(true);
		View view = View.inflate(this, R.layout.share_pic_dialog_layout, null);
		view.findViewById(R.id.weixin_friend).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.weixin_timeline).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.share_yixin_friend).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.share_yixin_timeline).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.share_sina).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.share_msg).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.share_qzone).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.share_tqq).setOnClickListener(mOnClickListener);
		sharePicDialog.setContentView(view,0.925,0,0);
		sharePicDialog.show();
	}

	private void openReviewPage(){
		// Checks connectivity first; without a network only a toast is shown and no page opens.
		if(NetworkUtil.isNetworkAvailable(DisplayMyPic.this)){
			Intent intent = new Intent(DisplayMyPic.this,MoreCommentActivity.class);
			intent.putExtra("COMMENT_URL", articleUrl);
			startActivity(intent);
			//从右侧滑入的效果
			overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
		}else{
			ToastUtil.showShortToast(DisplayMyPic.this, "网络不给力");
		}
	}

	/**
	 * 保存图片到SD卡上
	 */
	private void saveCurrentPicture() {
		// Copies the already cached image rather than downloading again, so a picture whose
		// resized version is not in the cache fails to save.
		if (currentEntity == null){
			return;
		} else {
			// Must produce the same resized URL the image loader used, because its MD5 hash
			// locates the cached file.
			String replaceUrl = currentEntity.pictureUrl.replace("/o/", "/"+ClientUtil.getMPicSize(AppApplication.getAppContext(),
					1.0)+"/");
			String url = SecurityUtil.md5(replaceUrl);
			String sourceFilePath = ClientUtil.getCacheImageUrl(AppApplication.getAppContext(), url);
			File sourcefFile = new File(sourceFilePath);

			// The target name matches the name checked by the photo_save click, so a saved picture
			// is reported as already downloaded next time.
			File targetFile = new File(saveFileDir+File.separator+currentEntity.pictureUrl.substring(currentEntity.pictureUrl.lastIndexOf("/")+1));
			targetFile.getParentFile().mkdirs();
			try {
				boolean isSuccess = FileSystemUtil.copyFileTo(sourcefFile, targetFile);
				if(isSuccess){
					ToastUtil.showShortToast(this, "保存成功");
					// Scanning the new file makes it visible to gallery apps.
					ImgUtils.scanPhoto(targetFile);
				}else{
					ToastUtil.showShortToast(this, "保存失败");
				}
			} catch (IOException e) {
				e.printStackTrace();
				ToastUtil.showShortToast(this, "保存失败");
			}
		}
	}

	/**
	 * Decodes a file scaled down by the ratio of its real width to the requested width; height is
	 * not used.
	 */
	public static Bitmap getBitmap(String imgPath,int width,int height){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this pass returns null and only fills outWidth and
		// outHeight.
		Bitmap bit = BitmapFactory.decodeFile(imgPath, opts);
		//按图片真实宽度与目标宽度的比例计算采样率
		opts.inSampleSize = (int)(opts.outWidth * 1.0 /width );
		//上面的outWidth为图片的真实宽
		opts.inJustDecodeBounds = false;
		try{
			// For example, a 2000 px wide image with width 480 gives inSampleSize 4. On
			// OutOfMemoryError the null from the bounds pass is returned.
			bit = BitmapFactory.decodeFile(imgPath, opts);
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bit;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through finishPage so the logout broadcast and exit transition match
		// the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishPage();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		// Pending picture downloads are cancelled, and volley requests tagged TAG are dropped,
		// including any statistics call that shareOrClickAction queued.
		super.onDestroy();
		mImageList = null;
		//取消图片下载
		DownLoadImageAgent.getInstance().onCancel(true);
		//取消未完成的volley请求
		VolleyTool.getInstance().cancelPendingRequests(TAG);
	}
	
	/**
	 * A non-empty stored nickname is treated as logged in and triggers a logout broadcast before
	 * the page closes.
	 */
	@Override
	protected void finishPage() {
		//若已登录，退出界面时发送注销广播
		if(new Preferences(this).getString("UP_DEFUALT_NICK", "").length() > 0){
			Intent intent = new Intent("com.cn21.android.news.userpass.logout");
			sendBroadcast(intent);
		}
		finish();
		overridePendingTransition(R.anim.activity_notmove,
				R.anim.slide_out_right);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Activity results are passed to the third-party binding helper first, so its QQ flow can
		// complete.
		UP_ThirdAccountBindHelper.getInstance(this).initQQOnActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 点击量统计或分享量统计
     * @param gradeItem
     */
	private void shareOrClickAction(String gradeItem) {
		// Sends a GET to the statistics URL built from articleUrl and the item name, "dianji" on
		// open or "fenxiang" on a timeline share; nothing is sent without a network.
		final long startTimeLong = System.currentTimeMillis();
		if (NetworkUtil.isNetworkAvailable(mContext)) {
			Log.d(TAG, "sumShareNum");
			String shareNumUrl = NetAccessor.getShareNumUrl(mContext,
					articleUrl, gradeItem);
			//调用统计点击量或者分享量接口
			JsonObjectRequest sumShareNum = new JsonObjectRequest(Request.Method.GET,
					shareNumUrl, (JSONObject) null,
					new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject arg2) {
					// Logs the round-trip time in seconds; for example, a 350 ms reply logs 0.35.
					final long endTimeLong = System.currentTimeMillis();
					Log.d(TAG,"调用统计点击次数接口所花时间： " + (endTimeLong - startTimeLong) / (1000.0));
					Log.d(TAG, "sumShareNum result : " + arg2.toString());
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					//不抛异常，防止程序崩溃
				}
			});
			// Tagging with TAG lets onDestroy cancel the request if the page closes before the
			// reply.
			VolleyTool.getInstance().addToRequestQueue(sumShareNum, TAG);

		}
	}
}
