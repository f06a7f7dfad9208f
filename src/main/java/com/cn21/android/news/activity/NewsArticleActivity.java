/*
 * Shows one news article in a WebView and handles everything the reader can do around it. The
 * article HTML is downloaded, its CSS and JS placeholders are rewritten, and it is cached in a
 * file named by the MD5 of the article URL. That file is then loaded; a cached copy skips the
 * download entirely. When the page finishes, JavaScript bridge calls apply night mode, font size
 * and image mode, and body images are fetched one by one and reported back to the page through
 * bridge.imageLoaded. Native code also drives a header that slides with scrolling, the bottom bar,
 * the share and "more" overlays, local and remote favorites, and a 140-character comment box with
 * an emoticon pager and optional reposting. Several callbacks arrive off the UI thread and hop
 * back through runOnUiThread or mHandler; onDestroy cancels pending tasks and unregisters the two
 * receivers that onCreate registers.
 */
package com.cn21.android.news.activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.manage.CreditsManager;
import com.cn21.android.news.activity.manage.UIModeManager;
import com.cn21.android.news.activity.manage.UserEventManager;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.base.task.ClientTaskFactory;
import com.cn21.android.news.base.task.ClientTaskManager;
import com.cn21.android.news.business.DownLoadImageAgent;
import com.cn21.android.news.business.EmotionManager;
import com.cn21.android.news.business.FlowUtils;
import com.cn21.android.news.business.GetNewsArticalContent;
import com.cn21.android.news.business.GetSummaryHotDegree;
import com.cn21.android.news.business.PostComment;
import com.cn21.android.news.business.UserPassUtils;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientDownloadImageListener;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.client.listener.ClientGetNewsArticalContentListener;
import com.cn21.android.news.dao.ActionDao;
import com.cn21.android.news.dao.CollectArticleDAO;
import com.cn21.android.news.dao.entity.UserActionEntity;
import com.cn21.android.news.dao.entity.UserComColEntity;
import com.cn21.android.news.entity.CollectEntity;
import com.cn21.android.news.entity.DisplayPicEntity;
import com.cn21.android.news.entity.Emotion;
import com.cn21.android.news.entity.GrainCoinEntity;
import com.cn21.android.news.helper.DownloadFiles;
import com.cn21.android.news.net.NetAccessor;
import com.cn21.android.news.net.volley.VolleyTool;
import com.cn21.android.news.task.CollectArticleTask;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.FileSystemUtil;
import com.cn21.android.news.utils.JsonUtil;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.SecurityUtil;
import com.cn21.android.news.utils.ShareUtils;
import com.cn21.android.news.utils.ShowMsg;
import com.cn21.android.news.utils.StringUtil;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.view.NewsAppBaseDialog;
import com.cn21.android.news.view.adapter.EmotionAdapter;
import com.cn21.android.news.view.adapter.EmotionPageAdapter;
import com.cn21.android.news.webview.MyChromeClient;
import com.cn21.android.news.webview.MyWebView;
import com.cn21.android.news.wxapi.ShareToWeiXin;
import com.cn21.android.news.yxapi.ShareToYiXin;
import com.google.gson.JsonObject;
import com.wbtech.ums.UmsAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import userpass.sdk.util.UP_ThirdAccountBindHelper;

/**
 * setSlidingListener, getStayTime and the finishPage hook overridden below are reached through the
 * BaseActivity superclass chain.
 */
public class NewsArticleActivity extends BaseActivity {
	private static final String TAG = "NewsArticleActivity";
	private ImageView finishBtn, collectArticle;
	//文章底部分享浮层与更多浮层上的收藏
	private ImageView mCollectImg;
	private TextView  mCollectTxt;
	/**
	 * Mirrors whether the article is in the local favorites table; collectArticle flips it before
	 * acting, so after the flip it means "the user now wants it collected".
	 */
	private boolean collectflag = false;
	/**
	 * Server-side favorite id; 0 means unknown. A remote delete is only sent when this is above 0,
	 * and it is reset to 0 when the server reports -1 for a delete.
	 */
	private int favId = 0;
	
	/**
	 * Holds the application context, not the activity; it serves preferences, network checks and
	 * cache directories, while dialogs and startActivity use the activity itself.
	 */
	private Context context;
	private Intent mIntent;
	private MyWebView m_webView;
	private NewsAppBaseDialog settingSizeDialog;
	
	private RadioGroup group;       // 正文字号设置中的radiogroup
	/**
	 * Radio button id chosen by showDefualtSize from the stored font size, then checked in the
	 * freshly built dialog.
	 */
	private int r_id;               // radiogroup中默认选中的radiobutton
	private ImageView bg_share, more_model_img;
	private ImageView bg_review, divider, headerdivider;
	private RelativeLayout loadingFail;
	private RelativeLayout loadingMask;
	private RelativeLayout openCommentLayout;
	private RelativeLayout headerLayout;
	private RelativeLayout articleLayout;
	private RelativeLayout reviewDialogRly;
	private RelativeLayout emotion_sel_layout;    // 表情选择框
	// 底部导航
	private LinearLayout back_lly; // 返回
	private LinearLayout write_comment_lly;           // 写评论
	private LinearLayout comment_lly;                 // 评论列表
	private LinearLayout share_lly;                   // 分享
	private LinearLayout more_lly;                    // 更多
	// 分享浮层
	private LinearLayout more_dialog_layout;          // 更多栏
	private LinearLayout share_dialog_layout;          // 分享登录栏
	private LinearLayout share_sina_layout, share_tqq_layout, share_qzone_layout;
	private RelativeLayout shareDialogRly,footerLayout;
	private RelativeLayout firstUseLayout;
	private RelativeLayout footer_rly;               // 主页面评论和分享栏
	private TextView more_model_tv;
	
	private CheckBox sina_check, qqweibo_check, qzone_check;
	private ImageView trans_page;				//透明页面
	
	
	/**
	 * Site type remembered by shareArticle so that changeInfoShareArticle, which runs later from a
	 * bind result message, knows which share screen to open.
	 */
	private String account = "";
	/**
	 * True when the article was loaded from the disk cache; onPageFinished then asks the page for
	 * bridge.imageReplace. finishPage also sets it.
	 */
	private boolean isLoaded = false;
	/**
	 * Set after a successful account bind; finishPage then sends the userpass broadcast so other
	 * screens can react.
	 */
	private boolean isSendBroadcast = false;
	/**
	 * Value handed to the page by the JS interface headerHeight(); mToolbarRunnable also adds it
	 * to the margin when hiding the header.
	 */
	private int headerHeight = 0; 				// web中标题栏高度
	//评论部分控件
	private TextView okBtn;//完成按钮
	private TextView input_txt;//输入框
	private TextView number;//剩余字数
	private EditText shareContent;//输入评论内容输入框(最多140字)
	
	private ImageView dot1,dot2,dot3;//表情选择页底部指示点
	private TextView commentNum;//底部评论数
	private TextView reviewNum;//评论数目
	private GridView emotionGrid1,emotionGrid2,emotionGrid3;
	private ViewPager viewPager;//表情页面容器
	private RelativeLayout edit_content_rly;
	private ImageView share_sina, share_qzone, share_tqq;
	
	private ImageView cancelBtn;

	/**
	 * Millisecond timestamps used for timing logs; startTime is also stored as APP_START_TIME by
	 * finishPage.
	 */
	private long startTime,pageStart,pageEnd;
	/**
	 * The header's own layout params object, so changing topMargin here moves the header; the
	 * scroll listener keeps topMargin between minus the measured header height and 0.
	 */
	private RelativeLayout.LayoutParams params;
	RelativeLayout.LayoutParams paramsView;
	
	private ProgressDialog progress;

	private String contentUrl;
	
	private String reviewContent;
	private LinearLayout review_dialog_layout;
	private SpannableString spanstr;

	/**
	 * Empty until s_listener fills it; used as the description for WeChat, Yixin and Qzone shares,
	 * so a share before the reply arrives goes out without a summary.
	 */
	private String shareSummary = "";
	
	/**
	 * True when another app opened this screen with a view URI; finishPage then also launches the
	 * main page.
	 */
	private boolean otherAppOpen = false;
	private String regionId;
	private String columnId;
	private String tags;
	private String from;
	private Bundle bundle;
	/**
	 * Article metadata read by nearly every method and callback; created in onCreate before any
	 * request is started, so the listeners can assume it is set.
	 */
	private UserComColEntity entity;
	private int clickNum;

	Preferences pref = null;
	/**
	 * When non-empty, opening the article is scored through CreditsManager.
	 */
	private String actionCode = null;

	// 评论数请求任务
	private ClientTaskBase hotDegreeTask = null;

	/* 热度回调 */
	private ClientGetNewsArticalContentListener summary_listener = new ClientGetNewsArticalContentListener() {
		// Receives the hot-degree reply; it may run off the UI thread, so view updates are posted
		// with runOnUiThread.
		@Override
		public void onGetNewsArticalContentResponse(String jsonObj,
				NewsAppClient.Client_Error status) {

			// A length of at least 2 skips empty or one-character replies. The body is a JSON
			// array whose first object carries reviewNum as a string; any parse error is only
			// logged and the count stays as it was.
			if (NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS == status) {
				if (jsonObj != null && jsonObj.length() > 1) {
					
					Log.d(TAG, "getArticleReviewNum: " + jsonObj.toString());
					JSONArray jsonarr;
					try {
						jsonarr = new JSONArray(jsonObj);
						entity.reviewNum = jsonarr.getJSONObject(0).getString("reviewNum");
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showReviewNum();
								showCommentNum();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Cleared whatever the outcome, so onDestroy never tries to cancel a task that has
			// already answered.
			hotDegreeTask = null;
		}

	};

	private ClientTaskBase shareInfoTask = null;
	/**
	 * On success copies the share URL, share image and summary. A missing key throws inside the
	 * try, so keys read before it stay updated; for example, if "summary" is absent, both URLs are
	 * still set but shareSummary keeps its old value.
	 */
	private ClientGetChannelListListener s_listener = new ClientGetChannelListListener() {
		@Override
		public void onGetNewsListResponse(JsonObject jsonObj,
				NewsAppClient.Client_Error status) {

			if (status == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS && jsonObj != null) {
				try {
					entity.shareArticleUrl = jsonObj.get("shareArticleUrl").getAsString();
					entity.shareImgUrl = jsonObj.get("shareImgUrl").getAsString();
					shareSummary = jsonObj.get("summary").getAsString();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			shareInfoTask = null;
		}
	};
	
	private ClientTaskBase articleTask = null;
	private ClientGetNewsArticalContentListener m_listener = new ClientGetNewsArticalContentListener() {
		@Override
		public void onGetNewsArticalContentResponse(final String articleHtmlStr, NewsAppClient.Client_Error status) {
			// Only a successful reply longer than one character is treated as an article;
			// everything else ends on the fail page.
			if (status == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS && articleHtmlStr.length() > 1) {
				long loadingend=System.currentTimeMillis();
				Log.d(TAG,"html下载时间："+((loadingend-startTime)/1000.0));
				// The HTML must contain both client placeholders; replaceCssJspath swaps them for
				// local CSS and JS paths before the page is cached.
				if (articleHtmlStr.contains("<!--client.cssUrl-->")
						&& articleHtmlStr.contains("<!--client.jsUrl-->")) {
					String dataStr = null;
					dataStr = StringUtil.replaceCssJspath(articleHtmlStr);
					try {
						// Same path onCreate checks (cache dir plus MD5 of articleUrl), so once
						// this write succeeds the next opening of the article loads from disk.
						final String filePath = ClientUtil
								.getArticleFileCacheDir(context)
								+ File.separator
								+ SecurityUtil.md5(entity.articleUrl);
						File file = new File(filePath);
						// Creates the cache directory on first use; without it the
						// FileOutputStream would throw FileNotFoundException and the fail page
						// would show.
						file.getParentFile().mkdirs();
						FileOutputStream fos = new FileOutputStream(file);
						long writeStart=System.currentTimeMillis();
						Log.d(TAG,"htmljs/css等替换工作："+(writeStart-loadingend)/1000.0);
						// WriteToOutputStream reports success as a boolean. loadingUrl is posted
						// to mHandler because this callback may run on a worker thread while the
						// WebView must be driven from the main thread.
						if (StringUtil.WriteToOutputStream(dataStr, fos)) {
							Log.d(TAG,"html写入文件时间"+(System.currentTimeMillis()-writeStart)/1000.0);
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									loadingUrl(filePath);
								}
							});
						} else {
							showFailPage();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();

						showFailPage();
					}
				} else {
					showFailPage();
				}

				articleTask = null;
			} else {
				showFailPage();
			}
			
		}
	};

	
	/**
	 * 主页面顶部返回按钮，收藏按钮，更多按钮
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		// Handles the header buttons, the fail page retry, the overlay catcher and the font-size
		// dialog buttons.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.xiegentie:
				Log.d(TAG, "写评论");
				reviewArticle();
				break;
			case R.id.settings_word_size:// 设置正文字号
				Log.d(TAG, "设置正文字号");
				settingWordSize();
				break;
			case R.id.night_mode:// 夜间模式
				Log.d(TAG, "夜间模式");
				// Mode 2 is treated as night. Switching updates UIModeManager, tells the page
				// through bridge.isNightMode and restyles the native views; unlike the "more"
				// panel path, this path sends no DAY_NIGHT_MODE_CHANGE broadcast.
				if (UIModeManager.getCurrtMode() == 2) {
					UIModeManager.changeMode(1);
					m_webView.loadUrl("javascript:bridge.isNightMode(false)");
					dayTimeMode();
				} else {
					UIModeManager.changeMode(2);
					m_webView.loadUrl("javascript:bridge.isNightMode(true)");
					nightMode();
				}
				break;
			case R.id.article_back_btn://标题栏返回按钮
				finishPage();
				break;
			case R.id.open_more_comment:
				/**
				 * 打开评论列表
				 */
				openReviewPage();
				break;
			case R.id.collect_article:
				collectArticle();
				break;
			case R.id.loadingFail:
				loadingData();
				break;
			case R.id.first_use_layout:
				firstUseLayout.setVisibility(View.GONE);
				//注意这里没有break：当处于第一次使用时，点击第一次使用界面直接进入trans_page的点击事件
			case R.id.trans_page:
				// One tap closes at most one overlay, the more panel before the share panel, and
				// always hides the transparent catcher.
				if (more_dialog_layout.getVisibility() == View.VISIBLE) {//隐藏更多浮层
					more_dialog_layout.setVisibility(View.GONE);
				} else if (shareDialogRly.getVisibility() == View.VISIBLE) {//隐藏分享浮层
					shareDialogRly.setVisibility(View.GONE);
				}
				trans_page.setVisibility(View.GONE);
				break;
			case R.id.cancle:// 关闭设置字号的 dialog
				settingSizeDialog.dismiss();
				break;
			// selectWordSize reads the dialog's RadioGroup, so it must run before the dismiss.
			case R.id.ok:// 设置字号
				selectWordSize();
				settingSizeDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 *  更多浮层中各按钮点击事件
	 */
	private View.OnClickListener mMoreClickListener = new View.OnClickListener() {
		// Attached to the more-panel buttons each time actionMore opens the panel.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.more_share_lly:// 分享
				showShareLayout();
				more_dialog_layout.setVisibility(View.GONE);
				break;
			case R.id.more_collect_lly://收藏文章
				collectArticle();
				break;
			case R.id.more_model_setting_lly:
				if (UIModeManager.getCurrtMode() == 2) {
					UIModeManager.changeMode(1);
					m_webView.loadUrl("javascript:bridge.isNightMode(false)");
					dayTimeMode();
				} else {
					UIModeManager.changeMode(2);
					m_webView.loadUrl("javascript:bridge.isNightMode(true)");
					nightMode();
				}
				// Broadcast so other screens can restyle after the mode change made here.
				Intent intent = new Intent("DAY_NIGHT_MODE_CHANGE");
				NewsArticleActivity.this.sendBroadcast(intent);
				
				more_dialog_layout.setVisibility(View.GONE);
				break;
			case R.id.more_text_setting_lly://打开设置面板
				settingWordSize();
				more_dialog_layout.setVisibility(View.GONE);
				break;
			case R.id.more_cancel_btn://点击消失
				more_dialog_layout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 分享浮层中各按钮点击事件
	 */
	private View.OnClickListener mShareClickListener = new View.OnClickListener() {
		// The outer shareDialogRly acts as a backdrop that closes the panel; the inner
		// share_dialog_layout has its own listener that does nothing, so taps inside the panel do
		// not reach the backdrop.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.share_dialog_rly:
				shareDialogRly.setVisibility(View.GONE);
				break;
			case R.id.share_dialog_layout:
				/**
				 * to avoid click in the content
				 */
				Log.d(TAG, "click on share_dialog_layout");
				break;
			case R.id.share_layout_close:
				shareDialogRly.setVisibility(View.GONE);
				break;
			case R.id.share_bottle_lly:
				createBottle();
				shareDialogRly.setVisibility(View.GONE);
				//事件统计
				UmsAgent.onEvent(context, "BottleShare");
				break;
			case R.id.share_weChat_lly:
				// Flag 1 and 2 pick the WeChat share type; only flag 2 also records a share count
				// through shareOrClickAction.
				shareWeixin(1);
				shareDialogRly.setVisibility(View.GONE);
				//事件统计
				UmsAgent.onEvent(context, "WeixinShare");
				break;
			case R.id.share_yixin_lly:
				shareYixin(1);
				shareDialogRly.setVisibility(View.GONE);
				//事件统计
				UmsAgent.onEvent(context, "YixinShare");
				break;
			case R.id.share_yixin_friend_lly:
				shareYixin(2);
				shareDialogRly.setVisibility(View.GONE);
				//事件统计
				UmsAgent.onEvent(context, "YixinFriendsShare");
				break;
			case R.id.share_qzone_lly:
				// Qzone and both weibo paths check the network first, while WeChat, Yixin and
				// bottle do not. Every branch closes the panel and logs its event whether or not
				// sharing started.
				if (!NetworkUtil.isNetworkAvailable(context)) {
					ToastUtil.showShortToast(NewsArticleActivity.this, "网络不给力");
				} else {
					shareToQzone();
				}
				shareDialogRly.setVisibility(View.GONE);
				//事件统计
				UmsAgent.onEvent(context, "QzoneShare");
				break;
			case R.id.share_weChat_friend_lly:
				shareWeixin(2);
				shareDialogRly.setVisibility(View.GONE);
				//事件统计
				UmsAgent.onEvent(context, "WeixinFriendsShare2");
				break;
			case R.id.share_tencent_weibo_lly:
				if (!NetworkUtil.isNetworkAvailable(context)) {
					ToastUtil.showShortToast(NewsArticleActivity.this, "网络不给力");
				} else {
					shareArticle("qqWeibo");
				}
				shareDialogRly.setVisibility(View.GONE);
				//事件统计
				UmsAgent.onEvent(context, "TShare");
				break;
			case R.id.share_sina_weibo_lly:
				if (!NetworkUtil.isNetworkAvailable(context)) {
					ToastUtil.showShortToast(NewsArticleActivity.this, "网络不给力");
				} else {
					shareArticle("sina");
				}
				shareDialogRly.setVisibility(View.GONE);
				//事件统计
				UmsAgent.onEvent(context, "WeiboShare");
				break;
			case R.id.share_cancel_btn:
				shareDialogRly.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 *  主页面底部按钮的点击事件
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		// Handles the bottom bar; each branch also sends a statistics event after acting.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.loadingFail:
				loadingData();
				break;
			case R.id.back_lly:// 返回
				finishPage();
				//事件统计
				UmsAgent.onEvent(context, "Return");
				break;
			case R.id.share_lly:// 分享
				actionShare();
				//事件统计
				UmsAgent.onEvent(context, "Share");
				break;
			case R.id.more_lly:// 更多
				actionMore();
				//事件统计
				UmsAgent.onEvent(context, "EndpageSetting");
				break;
			case R.id.comment_lly:// 评论列表
				openReviewPage();
				//事件统计
				UmsAgent.onEvent(context, "Comments");
				break;
			case R.id.write_comment_lly:// 写评论
				reviewArticle();
				//事件统计
				UmsAgent.onEvent(context, "Review");
			default:
				break;
			}
		}
	};
	
	/**
	 * Set by bindUserPass when a comment is sent without a pass token, so that the next userpass
	 * broadcast retries the post once.
	 */
	private boolean isSendLoginBC = false;
	private BroadcastReceiver logReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "logReceiver do");
			
			// The flag is cleared before postComment runs, so a second broadcast does not post the
			// same comment again.
			if(isSendLoginBC && "com.cn21.android.news.userpass.logout".equals(intent.getAction())){
				isSendLoginBC = false;
				postComment();
			}
		}
	};
	
	/**
	 * Main-thread handler. UserPassUtils delivers bind results here (MSG_BIND_LOGIN from checkbox
	 * binding, MSG_BIND from article sharing), and the same handler carries posted runnables and
	 * the delayed toolbar snap; onDestroy clears it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UserPassUtils.MSG_BIND_LOGIN:
				changeInfo(msg);
				break;
			case UserPassUtils.MSG_BIND:// 分享成功后，修改界面
				changeInfoShareArticle(msg.arg1);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Direction of the last scroll as judged by the scroll listener; NOTPULL is only the initial
	 * value.
	 */
	private PullState mPullState = PullState.NOTPULL;
	/**
	 * Guards mToolbarRunnable so a second run cannot start a new animation while one is in flight.
	 */
	private boolean isAnimation = true;
	/**
	 * While true the scroll listener returns at once, so the margin is not changed under a running
	 * animation.
	 */
	private boolean isAnimationRunning = false;
	/**
	 * Snaps the header either fully shown or fully hidden once scrolling pauses.
	 */
	private Runnable mToolbarRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(isAnimation){
				isAnimation = false;
				// Animation delta from the current margin. Pulling down with topMargin -30 gives
				// +30, sliding the header back to 0. Pulling up with headerHeight 120 and
				// topMargin -30 gives -(120 - 30) = -90, sliding it up to -120.
				int topHeight = -params.topMargin;
				if(mPullState == PullState.PULLUP){
					topHeight = -(headerHeight + params.topMargin);
				}
				TranslateAnimation localTranslateAnimation = new  TranslateAnimation(0.0F, 0.0F, 0.0F, topHeight);
				localTranslateAnimation.setDuration(300);
				localTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						isAnimationRunning = true;
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// A TranslateAnimation only moves the drawing, so after clearing it the
						// real resting position is written into topMargin: 0 when pulled down,
						// minus the measured header height when pulled up.
						headerLayout.clearAnimation();
						params.topMargin = 0;
						if(mPullState == PullState.PULLUP){
							params.topMargin = -headerLayout.getMeasuredHeight();
						}
						// Both flags are reset here, so the next scroll can schedule another snap.
						isAnimation = true;
						isAnimationRunning = false;
					}
				});
				headerLayout.startAnimation(localTranslateAnimation);
			}
		}
	};
	

	/** 流量币弹框及分享结果广播 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "news article activity receiver action:" + intent.getAction());
			
			// The dialog gets the result and coin extras, defaulting to -1 and 0 when absent, plus
			// mHandler for its callbacks.
			if ("com.cn21.android.news.show.llb.dialog".equals(intent.getAction())) {//显示流量币对话框
				Log.d(TAG, "isGrainCoin + SHOW_LLB_dialog");
				FlowUtils flowUtils = new FlowUtils();
				flowUtils.showLlbDialog(NewsArticleActivity.this, intent.getIntExtra("result", -1), mHandler, intent.getIntExtra("coin", 0));
			} else if("com.cn21.android.news.share.weixinyixin.success.broadcast".equals(intent.getAction())){//微信、易信分享成功计分
				Log.d(TAG, "WEIXIN_SUCCESS_BROADCAST");
				CreditsManager.doScore(NewsArticleActivity.this, "share_weixin", new CreditsManager.OnCallBack() {
					
					@Override
					public void callBackResult(int resultCode, int addCredit, int addCoin) {
						Log.d(TAG, " resultCode:" + resultCode + " + addCredit:" + addCredit);
						if(resultCode == CreditsManager.RESULT_SUCCESS && (addCredit > 0 || addCoin > 0)){
							ShowMsg.showTaskToast(context, addCredit, addCoin);
						}
					}
				});
			}else if("com.cn21.android.news.share.site.success.broadcast".equals(intent.getAction())){//第三方平台分享成功计分
				// Site-share scoring runs only when the share reported success and the stored
				// UP_ACCOUNT_TPYE equals 189.
				boolean shareResult = intent.getBooleanExtra("shareResult", false);
				if(shareResult && pref.getInt("UP_ACCOUNT_TPYE", -1) == 189){
					Log.d(TAG, "isGrainCoin + SHARE_SUCCESS_BROADCAST");
					CreditsManager.doScore(NewsArticleActivity.this, "share_common", new CreditsManager.OnCallBack() {
						
						@Override
						public void callBackResult(int resultCode, int addCredit, int addCoin) {
							Log.d(TAG, "NewsArticleActivity --> resultCode:" + resultCode + " + addCredit:" + addCredit);
							if(resultCode == CreditsManager.RESULT_SUCCESS && (addCredit > 0 || addCoin > 0)){
								ShowMsg.showTaskToast(context, addCredit, addCoin);
							}
						}
					});
				}
			}else{
			finishPage();
			}
		}
	};
	/**
	 * Parses a GrainCoinEntity; a result of 0 is rebroadcast as the show-dialog action, which the
	 * receiver above turns into the flow-coin dialog. Parse errors are only logged.
	 */
	private ClientGetChannelListListener f_listener = new ClientGetChannelListListener() {
		@Override
		public void onGetNewsListResponse(JsonObject jsonObj,
				NewsAppClient.Client_Error status) {

			if (status == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS && jsonObj != null) {
				try {
					GrainCoinEntity entity = JsonUtil.fromJsonString(jsonObj.toString(), GrainCoinEntity.class);
					if(entity.result == 0){
						Log.d(TAG, "entity.result:" + entity.result + "+ entity.coin:" + entity.coin);
						Intent intent = new Intent();
						intent.setAction("com.cn21.android.news.show.llb.dialog");
						intent.putExtra("result", entity.result);
						intent.putExtra("coin", entity.coin);
						sendBroadcast(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_content_layout);
		
		/** 注册流量币弹框及分享结果的广播接收器 */
		IntentFilter filter = new IntentFilter("com.cn21.android.news.show.llb.dialog");
		filter.addAction("com.cn21.android.news.share.weixinyixin.success.broadcast");
		filter.addAction("com.cn21.android.news.share.site.success.broadcast");
		registerReceiver(receiver, filter);
		registerReceiver(logReceiver, new IntentFilter("com.cn21.android.news.userpass.logout"));
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Dismisses the notification with id 2.
		notificationManager.cancel(2);//消除通知
		context = AppApplication.getAppContext();
		// Starts empty; loadingUrl later replaces it with the image URLs found in the cached HTML.
		imgUrls = new ArrayList<String>();
		pref = new Preferences(this);
		startTime=System.currentTimeMillis();
		// initViews only wires views and listeners; entity is created after it, and the chrome
		// client null-checks entity.
		initViews();

		mIntent = getIntent();
		entity = new UserComColEntity();

		// An empty bundle stands in when none was passed, so the later getString calls return null
		// instead of throwing.
		bundle = mIntent.getBundleExtra("bundle");
		if (bundle == null) {
			bundle = new Bundle();
		}
		// For a normal launch the article data comes from the bundle; when another app opened the
		// screen only the URL set by handleOtherAppsData is known.
		if (handleOtherAppsData()) {
			// 读取传入数据
			entity.articleUrl = bundle.getString("articleUrl") != null ? bundle.getString("articleUrl") : "";
			entity.contentId = bundle.getString("articleId");
			entity.contentTitle = bundle.getString("title");
			entity.articleType = bundle.getString("articleType");
			entity.sourceName = bundle.getString("sourceName");
			entity.reviewNum = bundle.getString("reviewNum");

			// 给透传数据赋初始值
			entity.shareArticleUrl = bundle.getString("shareArticleUrl");
			entity.shareImgUrl = bundle.getString("shareImgUrl");
			entity.thumbImgUrl = bundle.getString("thumbImgUrl");
			
			from = bundle.getString("from");
		}

		actionCode = bundle.getString("actionCode");

		// With no article id passed, the id is derived from the article URL so favorites and share
		// info still have a key.
		if (entity.contentId == null || entity.contentId.length() < 1) {
			entity.contentId = StringUtil.getArticleId(entity.articleUrl);
		}

		final String url = ClientUtil.getArticleFileCacheDir(context)
				+ File.separator + SecurityUtil.md5(entity.articleUrl);
		
		Log.d(TAG, "url:" + entity.articleUrl);

		// Cache hit: mark isLoaded and load the file directly. Cache miss: loadingData downloads
		// the article and m_listener writes the file.
		if (FileSystemUtil.fileIsExist(ClientUtil
				.getArticleFileCacheDir(context).getAbsolutePath(), SecurityUtil.md5(entity.articleUrl))) {
			isLoaded = true;
			loadingUrl(url);
		} else {
			loadingData();
		}

		// The article counts as collected only if the local record exists and has a non-empty
		// articleUrl; the stored favId is kept so that uncollecting can remove it remotely.
		CollectEntity collectEntity = CollectArticleDAO.getInstance()
				.GetCollectArticalEntity(entity.contentId);
		if (collectEntity != null && collectEntity.articleUrl != null
				&& collectEntity.articleUrl.length() > 0) {
			collectflag = true;
			favId = collectEntity.favId;
			mCollectImg.setImageResource(R.drawable.foot_star_icon_collected);
			mCollectTxt.setText("取消收藏");
		} else {
			mCollectImg.setImageResource(R.drawable.foot_star_icon);
			mCollectTxt.setText("收藏");
		}
		// Placeholder images are copied first so failed downloads can be replaced; share info and
		// review count are then requested, and the bundle's count is shown until the reply
		// arrives.
		setArticleImgLogo();
		getShareInfo();
		getArticleReviewNum();
		showReviewNum();

		// Swiping right opens the comment list, swiping left closes the article.
		setSlidingListener(new BaseActivity.OnSlidingListener() {

			@Override
			public void slidingRight() {
				openReviewPage();
			}

			@Override
			public void slidingLeft() {
				finishPage();
			}
		});
		
        /** 打开页面计分 */
        if (!TextUtils.isEmpty(actionCode)) {
	        // 当有actionCode 说明是从外部进入页面，需要计分
	        CreditsManager.doScore(this, actionCode, new CreditsManager.OnCallBack() {
				@Override
				public void callBackResult(int resultCode, int addCredit, int addCoin) {
					Log.d(TAG, "actionCode:" + actionCode + " ， addCredit:" + addCredit);
					if(resultCode == CreditsManager.RESULT_SUCCESS && (addCredit > 0 || addCoin > 0)){
						ShowMsg.showTaskToast(NewsArticleActivity.this, addCredit, addCoin);
					}
				}
			});
        }
        
        // Counts distinct article titles opened. With a stored count of 5, a new title raises it
        // to 6; reopening a title already marked 1 raises it and lowers it again, leaving 5. The
        // title is then marked so later opens do not count.
        clickNum = DefaultShared.getInt("clickNum", 0);
        
        clickNum++;
        if(DefaultShared.getInt(entity.contentTitle, -1) == 1){//同一篇文章只计一次
        	clickNum--;
        }
        DefaultShared.putInt(entity.contentTitle, 1);
        DefaultShared.putInt("clickNum", clickNum);
        Log.d("clickNum", "clickNum: " + clickNum);
        
        // tags and columnId go with every user event sent from this screen: read, store,
        // not_interest and review.
        tags = bundle.getString("tags");
        columnId = bundle.getString("columnId");
        UserEventManager.handleUserEvent(context, "read", tags, columnId);
	}
		
	/**
	 * Returns true for a normal launch, telling onCreate to read the bundle. For ACTION_VIEW with
	 * a data URI it takes the articleUrl query parameter, or a fixed default when that is absent,
	 * marks otherAppOpen and returns false. ACTION_VIEW without data also returns true.
	 */
	private boolean handleOtherAppsData() {
		String action = mIntent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {// 其他app打开
			Uri uri = mIntent.getData();
			if (uri != null) {
				entity.articleUrl = uri.getQueryParameter("articleUrl");
				if (entity.articleUrl == null) {
					entity.articleUrl = "http://portal.example";
				}
				otherAppOpen = true;
				
				return false;
			}

		}
		return true;
		
	}
	
	/**
	 * 更新评论总数据
	 * */
	private void showReviewNum() {
		// Hidden for null or "0"; any other string is shown as is, so "12" displays 12.
		if (entity.reviewNum == null || entity.reviewNum.equals("0")) {
			reviewNum.setVisibility(View.GONE);
		} else {
			reviewNum.setVisibility(View.VISIBLE);
			reviewNum.setText(entity.reviewNum);
		}
	}
	
	/**
	 * 更新评论列表数据
	 * */
	private void showCommentNum () {
		// Same rule as showReviewNum, applied to the count in the bottom bar.
		if (entity.reviewNum == null || entity.reviewNum.equals("0")) {
			commentNum.setVisibility(View.GONE);
		} else {
			commentNum.setVisibility(View.VISIBLE);
			commentNum.setText(entity.reviewNum);
		}
	}

	/**
	 * 获取当前文章的热度
	 * */
	private void getArticleReviewNum() {
		// The reply lands in summary_listener; the task is kept so onDestroy can cancel it.
		hotDegreeTask = GetSummaryHotDegree.getInstence().doGet(summary_listener, entity.articleUrl);
	}

	/**
	 * 获取分享摘要
	 * */
	private void getShareInfo() {
		// Keyed by contentId; the reply lands in s_listener.
		shareInfoTask = NewsAppClient.getInstance().getShareContent(s_listener, entity.contentId);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Only night styling is reapplied on resume, because the mode may have changed on another
		// screen.
		if (UIModeManager.getCurrtMode() == 2) {
			nightMode();
		}
		
		String sinaToken = pref.getString("SINA_TOKEN", "");
		String qqToken = pref.getString("QQ_TOKEN", "");
		// Tokens are checked on every resume, so returning from a bind screen shows the site as
		// bound with its checkbox checked; an unbound site gets the unbound icon for the current
		// mode.
		if(qqToken != null && qqToken.length() > 0){
			share_tqq.setImageResource(R.drawable.review_share_tqq);
			qqweibo_check.setVisibility(View.VISIBLE);
			qqweibo_check.setChecked(true);
		} else{
			if (UIModeManager.getCurrtMode() == 2) {
				share_tqq.setImageResource(R.drawable.share_icon_qq_unbounded_night);
			} else {
				share_tqq.setImageResource(R.drawable.share_icon_qq_unbounded);
			}
		}
		if(sinaToken != null && sinaToken.length() > 0){
			share_sina.setImageResource(R.drawable.review_share_sina);
			sina_check.setVisibility(View.VISIBLE);
			sina_check.setChecked(true);
		}else{
			if (UIModeManager.getCurrtMode() == 2) {
				share_sina.setImageResource(R.drawable.share_icon_sina_unbounded_night);
			} else {
				share_sina.setImageResource(R.drawable.share_icon_sina_unbounded);
			}
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the image agent and the three client tasks runs on a separate thread, off the
		// UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				DownLoadImageAgent.getInstance().onCancel(true);

				// 关闭热度任务
				if (hotDegreeTask != null) {
					ClientTaskManager.getInstance().finishRunningTask(
							hotDegreeTask);
					hotDegreeTask = null;
				}

				// 关闭分享摘要信息请求
				if (shareInfoTask != null) {
					ClientTaskManager.getInstance().finishRunningTask(
							shareInfoTask);
					shareInfoTask = null;
				}
				// 关闭正文请求任务
				if (articleTask != null) {
					ClientTaskManager.getInstance().finishRunningTask(
							articleTask);
					articleTask = null;
				}
			}
		}).start();

		// Records how long the article stayed open, using getStayTime from the superclass.
		UserActionEntity actionEntity = new UserActionEntity();
		actionEntity.ACTION = UserActionEntity.Action_Info.STAY_TIME.name();
		actionEntity.ACTION_MSG = actionEntity.getStayTimeMsg(
				UserActionEntity.Stay_Tpye.ARTICLE.name(),
				entity.contentId, getStayTime());

		ActionDao.get(this).add(actionEntity);

		// Removing handler callbacks stops pending toolbar snaps, loadingUrl posts and the
		// emoticon panel reveal from running after destroy.
		m_listener = null;
		mHandler.removeCallbacksAndMessages(null);
		// Matches the two registerReceiver calls in onCreate.
		unregisterReceiver(receiver);
		unregisterReceiver(logReceiver);
		receiver = null;
		logReceiver = null;
	}

	// 界面卸载时，释放webview资源
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The WebView is destroyed and the field nulled; the posted loadingUrl and imageLoaded
		// runnables check for null before touching it.
		if (m_webView != null) {// 重要，防止界面卸载时内存不释放
			Log.d(TAG, "onDetachedFromWindow---webview");
			m_webView.removeAllViews();
			m_webView.destroy();
			m_webView= null;
		}
	}

	// 把assets中的默认图复制到缓存目录
	private void setArticleImgLogo() {
		// Both placeholder images are copied into the HTML5 image cache; bgLogo2_300.png is the
		// one copied over images whose download failed.
		imgLogo("bglogo_300.png");
		imgLogo("bgLogo2_300.png");
	}

	/**
	 * Skips the copy when the file already exists. Otherwise it streams the asset in 1 KB chunks,
	 * and the nested finally closes the output and then the input even if closing the output
	 * throws; any IOException is only logged.
	 */
	private void imgLogo(String fileName) {
		boolean bl = FileSystemUtil.fileIsExist(ClientUtil
				.getHTML5CacheImageDir(context).getAbsolutePath(), fileName);
		try {
			if (!bl) {
				InputStream inputStream = getAssets().open(fileName);
				FileOutputStream fos = null;
				try {
					File file = new File(ClientUtil.getHTML5CacheImageDir(context)
							.getAbsolutePath() + File.separator + fileName);
					file.getParentFile().mkdirs();
					fos = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int lenth = -1;
					while ((lenth = inputStream.read(buffer)) != -1) {
						fos.write(buffer, 0, lenth);
					}
					buffer = null;
					fos.flush();
					fos.close();
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
					} finally {
						inputStream.close();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void loadingData() {
		// With a network, the loading mask is shown and the download starts; without one, the fail
		// page is shown, and tapping it calls this again.
		if (NetworkUtil.isNetworkAvailable(context)) {
			loadingMask.setVisibility(View.VISIBLE);
			loadingFail.setVisibility(View.GONE);
			articleTask = GetNewsArticalContent.getInstence().doGet(m_listener, entity.articleUrl);
		} else {
			loadingFail.setVisibility(View.VISIBLE);
			loadingMask.setVisibility(View.GONE);
		}
	}

	private void showFailPage() {
		// Posted to the UI thread because m_listener calls this from its callback thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingFail.setVisibility(View.VISIBLE);
				loadingMask.setVisibility(View.GONE);
			}
		});
	}

	private void loadingUrl(String url) {
		// The cached HTML is scanned for image URLs before loading, so onPageFinished can start
		// the downloads. If the file cannot be opened, imgUrls keeps its previous value and the
		// WebView is still asked to load the path.
		if(m_webView != null){
			try {
				FileInputStream fis = new FileInputStream(new File(url));
				String html = StringUtil.InputStream2String(fis);
				imgUrls = StringUtil.getImgUrls(html);
				Log.d(TAG, "loadingUrl 》 imgUrls:" + imgUrls);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			m_webView.loadUrl("file://" + url);
		}
	}

	/**
	 * Only fills contentTitle from the page title when none was passed in, for example when
	 * another app opened the article.
	 */
	final class NewsWebChromeClient extends MyChromeClient {
		public NewsWebChromeClient(Context context) {
			super(context);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {

			super.onReceivedTitle(view, title);

			// 当标题为null时，从当前webview的title中获取
			if (entity != null) {
				if (entity.contentTitle == null
						|| entity.contentTitle.length() < 1)
					entity.contentTitle = title;
			}

		}
	}

	final class NewsWebviewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pageStart=System.currentTimeMillis();
			Log.d(TAG, "页面加载开始之前消耗时间："+((pageStart-startTime)/1000.0));
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			Preferences pref = new Preferences(context);

			boolean isNightMode = (UIModeManager.getCurrtMode() == 2);
			m_webView.loadUrl("javascript:bridge.isNightMode(" + isNightMode + ")");

			// Size 2 is the default size, so no FontSize call is made for it.
			int sizeId = pref.getInt(R.string.pref_key_word_size, 2);
			if (sizeId != 2) {
				m_webView.loadUrl("javascript:FontSize(" + sizeId + ")");
			}
			// 默认是允许加载图片的
			String loadImage = pref.getString(R.string.pref_key_no_loadImg, context.getString(R.string.pref_defValue_allow_loadImage));
			// A value other than "1" switches the page to no-image mode and skips downloads;
			// otherwise imageReplace runs only for a cached page, and then the pending downloads
			// start.
			if (!loadImage.equals("1")) {
				m_webView.loadUrl("javascript:bridge.noImageMode()"); // 如果无图，开启无图模式
			} else {
				if (isLoaded) {
					m_webView.loadUrl("javascript:bridge.imageReplace()"); // 否则开启图片替换
				}
				if (imgUrls != null && imgUrls.size() > 0) {
					doDownloadImage();
				}
			}

			// These buttons are disabled in initViews and enabled only now, so they cannot act on
			// a page that has not loaded.
			collectArticle.setClickable(true);
			openCommentLayout.setClickable(true);
			comment_lly.setClickable(true);
			sharebtnClickeable(true);

			pageEnd=System.currentTimeMillis();
			Log.d(TAG, "页面加载结束,渲染页面消耗时间"+((pageEnd-pageStart)/1000.0));
			
			// 文章正常加载完成时统计点击
			if(!isFinishing() && TextUtils.isEmpty(from)){//防止activity处于结束状态时回调
				shareOrClickAction("dianji");
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 外部链接都用WebActivity打开

			final String outUrl = url;

			Log.d(TAG, "外部链接-->" + outUrl);

			if (NetworkUtil.isNetworkAvailable(context)) {

				Intent intent = new Intent(NewsArticleActivity.this, WebActivity.class);
				intent.putExtra("outUrl", outUrl);
				try {
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				ToastUtil.showShortToast(NewsArticleActivity.this, "网络不给力");
			}
			return true;

		}
	}

	/**
	 * Exposed to the page as "jsInterface". WebView calls these methods on a background thread, so
	 * any that touch views post to the UI thread.
	 */
	final class ArticleJsInterface {
		public ArticleJsInterface() {
		}

		/**
		 * 无图模式图片加载完毕回调函数
		 */
		public void deleteImgUrlComplete() {
			// Called by the page when no-image mode has finished its work; it turns automatic
			// image loading back on for the WebView.
			Log.d(TAG, "无图模式js回调");
			NewsArticleActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_webView.getSettings().setLoadsImagesAutomatically(true);
					m_webView.getSettings().setBlockNetworkImage(false);
				}
			});
		}

		/**
		 * 判断android app是否绑定了通行证
		 * 
		 * @return
		 */
		public boolean isBindUserPass() {
			// Reports bound when UP_ACCESSTOKEN is a non-empty string.
			Log.d(TAG, "isBindUserPass");
			Preferences pref = new Preferences(context);
			String up_accessToken = pref.getString(
					"UP_ACCESSTOKEN", "");
			if (up_accessToken != null && up_accessToken.length() > 0) {
				return true;
			}
			return false;
		}

		/**
		 * 绑定通行证
		 */
		public void bindUserPass() {
			Log.d(TAG, "bindUserPass");
			// Opens the bind screen without setting isSendLoginBC, so no comment is re-posted
			// afterwards.
			Intent intent = new Intent(NewsArticleActivity.this,
					BindUPActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.activity_notmove);
		}

		/**
		 * 获取通行证的token
		 */
		public String getUPUserToken() {
			Log.d(TAG, "getUPUserToken");
			Preferences pref = new Preferences(context);
			return pref.getString("UP_ACCESSTOKEN", "");
		}

		/**
		 * android app 让隐藏加载页
		 */
		public void hideLoadingMask() {
			// The native loading mask stays up until the page calls this, not until
			// onPageFinished.
			Log.d(TAG, "hideLoadingMask");
			NewsArticleActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG,"hideLoadingMask 启动到隐藏遮罩时间："+((System.currentTimeMillis()-startTime)/1000.0)+"--渲染结束到隐藏遮罩时间："+((System.currentTimeMillis()-pageEnd)/1000.0));
					loadingMask.setVisibility(View.GONE);
				}
			});
			
		}

		/**
		 * android app 返回头部高度 为了让原生浮层距离屏幕顶部有头部标题栏的高度
		 */
		public int headerHeight() {
			// The page uses this to offset its own overlays below the native header.
			Log.d(TAG, "headerHeight" + headerHeight);
			return headerHeight;
		}

		/**
		 * android判断当前的网络链接
		 * 
		 * @return
		 */
		public boolean isNetworkAvailable() {
			Log.d(TAG, "isNetworkAvailable");
			return NetworkUtil.isNetworkAvailable(context);
		}

		/**
		 * 打开评论列表
		 */
		public void openCommentList() {
			Log.d(TAG, "openCommentList");
			openReviewPage();
			UmsAgent.onEvent(context, "MoreConments");
		}

		/**
		 * 打开评论页面：调用写评论弹出框
		 */
		public void openReviewArticle() {
			Log.d(TAG, "openReviewArticle");
			reviewArticle();
		}

		/**
		 * 打开图片相册
		 * 
		 * @param picJsonstr
		 */
		public void openAlbum(String picJsonstr) {
			// The picture list travels through the application object under DisplayMyPic's class
			// name, while the clicked index and that key go in the intent. If startActivity
			// throws, receiveInternalActivityParam is called with the same key.
			Log.d(TAG, "openAlbum-->"+picJsonstr);
			List<DisplayPicEntity> entities = new ArrayList<DisplayPicEntity>();
			int currentIndex = parserJsonString(picJsonstr, entities);
			
			AppApplication theApp = (AppApplication) getApplication();
			theApp.setInternalActivityParam(DisplayMyPic.class.getName(), entities);
			Intent picIntent = new Intent();
			
			Bundle bundle = new Bundle();
			bundle.putString("articleUrl", entity.articleUrl);
			
			picIntent.putExtra("SHARE_BUNDLE", bundle);
			picIntent.putExtra("activeImageIndex", currentIndex);
			picIntent.putExtra("imageListKey", DisplayMyPic.class.getName());
			picIntent.setClass(NewsArticleActivity.this, DisplayMyPic.class);
			try {
				startActivity(picIntent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
			} catch (Exception e) {
				theApp.receiveInternalActivityParam(DisplayMyPic.class.getName());
			}
			
		}

		/**
		 * web页面调用wxShare 微信分享
		 */
		public void openShareToWeixin(int type) {
			Log.d(TAG, "openShareToWeixin");
			// The type is passed straight to shareWeixin, so type 2 also records a share count.
			shareWeixin(type);
			UmsAgent.onEvent(context, "WeixinFriendsShare1");
		}

		/**
		 * web页面调用评论列表中有人评论后，开启详细评论
		 * 
		 * @param userNickName
		 *            作者
		 * @param reviewContent
		 *            评论内容
		 * @param reviewId
		 *            评论id
		 */
		public void openReviewContent(String userNickName, String reviewContent, String reviewId) {
			Log.d(TAG, "openReviewContent");
			reviewContent(userNickName, reviewContent, reviewId);
		}

		/**
		 * 打开推广内容
		 */
		public void openAd(String adUrl) {
			// The ad opens in BrowserActivity with actionCode ad_common, which that screen can use
			// for scoring.
			Log.d(TAG, "openAd");
			Intent intent = new Intent(NewsArticleActivity.this,
					BrowserActivity.class);

			Bundle bundle = new Bundle();
			bundle.putString("url", adUrl);
			bundle.putString("type", "推广");
			bundle.putString("actionCode", "ad_common");//点击推广广告加分

			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.activity_notmove);
		}

	}

	/**
	 * web解析json如图片{"title":图片标题
	 * ,"currentPicture"：点击图片的位置,"pictureList":[{"pictureUrl":图片链接},...]}
	 * 
	 * @param picJsonstr
	 * @param entities
	 * @return
	 */
	private int parserJsonString(String picJsonstr,
			List<DisplayPicEntity> entities) {

		// For
		// {"title":"A","currentPicture":2,"pictureList":[{"pictureUrl":"u1"},{"pictureUrl":"u2"},{"pictureUrl":"u3"}]}
		// it adds three entities titled A and returns 2. On any parse error it returns 0, and
		// entities added before the error stay in the list.
		int currentIndex = 0;
		try {
			JSONObject obj = new JSONObject(picJsonstr);
			String title = obj.getString("title");
			currentIndex = obj.getInt("currentPicture");
			JSONArray array = obj.getJSONArray("pictureList");
			for (int i = 0; i < array.length(); i++) {
				DisplayPicEntity entity = new DisplayPicEntity();
				entity.pictureTitle = title;
				entity.pictureUrl = array.getJSONObject(i).getString(
						"pictureUrl");
				entities.add(entity);
			}

		} catch (Exception e) {
			e.printStackTrace();
			currentIndex = 0;
		}
		return currentIndex;
	}

	// 初始化其他页面
	private void initViews() {
		// Wires the header, WebView, overlays and bottom bar; the comment box is wired last by
		// initReviewLayout.
		finishBtn = (ImageView) findViewById(R.id.article_back_btn);
		collectArticle = (ImageView) findViewById(R.id.collect_article);
		collectArticle.setVisibility(View.VISIBLE);
		reviewNum=(TextView) findViewById(R.id.article_review_num);
		
		m_webView = (MyWebView) findViewById(R.id.article_web);
		loadingMask = (RelativeLayout) findViewById(R.id.LoadingMask);
		loadingMask.setVisibility(View.VISIBLE);
		
		loadingFail = (RelativeLayout) findViewById(R.id.loadingFail);
		loadingFail.setOnClickListener(onClickListener);
		
		openCommentLayout = (RelativeLayout) findViewById(R.id.open_more_comment);
		openCommentLayout.setVisibility(View.VISIBLE);
		headerLayout = (RelativeLayout) findViewById(R.id.article_header);
		headerLayout.setVisibility(View.INVISIBLE);


		// params is the header's live layout params object, so margin changes made later by the
		// scroll listener move the header.
		params = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();

		articleLayout = (RelativeLayout) findViewById(R.id.article_layout);
		divider = (ImageView) findViewById(R.id.divider3);
		divider.setVisibility(View.VISIBLE);
		
		headerdivider = (ImageView) findViewById(R.id.header_divider);
		more_dialog_layout = (LinearLayout) findViewById(R.id.more_dialog_layout);
		share_dialog_layout = (LinearLayout) findViewById(R.id.share_dialog_layout);
		share_dialog_layout.setOnClickListener(mShareClickListener);
		firstUseLayout = (RelativeLayout) findViewById(R.id.first_use_layout);
		trans_page = (ImageView) findViewById(R.id.trans_page);
		trans_page.setVisibility(View.GONE);
		trans_page.setOnClickListener(onClickListener);
		
		//文章分享浮层与更多收藏布局
		mCollectImg = (ImageView) findViewById(R.id.collect_img_more);
		mCollectTxt = (TextView) findViewById(R.id.collect_txt_more);
		shareDialogRly = (RelativeLayout) findViewById(R.id.share_dialog_rly);
		shareDialogRly.setOnClickListener(mShareClickListener);
		// 浮层点击事件
		firstUseLayout.setOnClickListener(onClickListener);

		finishBtn.setOnClickListener(onClickListener);
		collectArticle.setOnClickListener(onClickListener);
		// Collect, open-comment and the bottom comment button start unclickable and are enabled in
		// onPageFinished.
		collectArticle.setClickable(false);
		openCommentLayout.setOnClickListener(onClickListener);
		openCommentLayout.setClickable(false);
		

		m_webView.setWebChromeClient(new NewsWebChromeClient(this));
		m_webView.setWebViewClient(new NewsWebviewClient());
		m_webView.getSettings().setDefaultTextEncodingName("utf-8");
		m_webView.addJavascriptInterface(new ArticleJsInterface(), "jsInterface");
		m_webView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The touch is also passed to the activity's onTouchEvent for its own handling,
				// and the more panel is closed. Returning false lets the WebView still scroll.
				onTouchEvent(event);
				if (more_dialog_layout.getVisibility() == View.VISIBLE) {
					more_dialog_layout.setVisibility(View.GONE);
				}
				return false;
			}
		});
		
		m_webView.setOnCustomScroolChangeListener(new MyWebView.CustomScroolChangeListener() {
			
			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {
				// Scroll updates are ignored while a header snap animation runs.
				if(isAnimationRunning){
					return;
				}
				// The header follows the content. Scrolling 20 px further down makes diff -20 and
				// moves topMargin from 0 to -20, then clamps it between minus the header height
				// and 0.
				int diff = oldt-t;
				params.topMargin += diff;
				if(params.topMargin < -headerLayout.getMeasuredHeight()){
					params.topMargin = -headerLayout.getMeasuredHeight();
				}
				if(params.topMargin > 0){
					params.topMargin = 0;
				}

				// Within the first header height of content the state is always PULLDOWN; further
				// down it follows the direction of diff, and a diff of 0 keeps the last state.
				if (t < headerLayout.getMeasuredHeight()){
					mPullState = PullState.PULLDOWN;
				}else{
					if (diff > 0){
						mPullState = PullState.PULLDOWN;
					}else if (diff < 0){
						mPullState = PullState.PULLUP;
					}
				}
				// Each scroll cancels the pending snap, so a snap runs only after scrolling
				// pauses.
				mHandler.removeCallbacks(mToolbarRunnable);
				if (m_webView.getScrollY() <= 0){
					params.topMargin = 0;
				} else {
					// At the bottom, for example content 2000 x scale 1.5 = 3000 with height 800
					// and scrollY 2200, a fully shown or hidden header is shown again after 500
					// ms. A half-shown header snaps after 1500 ms.
					if(params.topMargin == 0 || params.topMargin == -headerLayout.getMeasuredHeight()){
						if((m_webView.getContentHeight()*m_webView.getScale()-(m_webView.getHeight()+m_webView.getScrollY())) <= 0.5){
							Log.d(TAG, "滑动到底部");
							isAnimationRunning = true;
							mPullState = PullState.PULLDOWN;
							mHandler.postDelayed(mToolbarRunnable, 500);
						}
					}else{
						mHandler.postDelayed(mToolbarRunnable, 1500);
					}
				}
			}
		});

		back_lly = (LinearLayout) findViewById(R.id.back_lly);           // 返回
		write_comment_lly = (LinearLayout) findViewById(R.id.write_comment_lly);// 评论
		share_lly = (LinearLayout) findViewById(R.id.share_lly);         // 分享
		comment_lly = (LinearLayout) findViewById(R.id.comment_lly);     // 评论
		more_lly = (LinearLayout) findViewById(R.id.more_lly);           // 更多
		commentNum = (TextView) findViewById(R.id.news_comment_num);
		
		footer_rly = (RelativeLayout) findViewById(R.id.footer_rly);
		
		back_lly.setOnClickListener(mOnClickListener);
		write_comment_lly.setOnClickListener(mOnClickListener);
		share_lly.setOnClickListener(mOnClickListener);
		comment_lly.setOnClickListener(mOnClickListener);
		comment_lly.setClickable(false);
		more_lly.setOnClickListener(mOnClickListener);

		initReviewLayout();
	}
	
	/**
	 * 隐藏评论view
	 */
	private void hideReviewLayout() {
		// Posted to the UI thread because r_listener calls this from its callback thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(reviewDialogRly.getVisibility() == View.VISIBLE) {
					reviewDialogRly.setVisibility(View.GONE);
				}
				hideInputKeyboard();
			}
		});
	}
	
	private void initReviewLayout() {
		// The outer reviewDialogRly closes the box, while the inner review_dialog_layout swallows
		// taps so editing does not close it.
		reviewDialogRly = (RelativeLayout) findViewById(R.id.review_dialog_rly);
		reviewDialogRly.setOnClickListener(reviewClickListener);
		review_dialog_layout = (LinearLayout) findViewById(R.id.review_dialog_layout);
		review_dialog_layout.setOnClickListener(reviewClickListener);
		shareContent = (EditText) findViewById(R.id.edit_share_content);
		// Touching the input hides the emoticon panel, so it and the keyboard are not both open.
		shareContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				emotion_sel_layout.setVisibility(View.GONE);
				return false;
			}
		});
		//输入框监听事件
		shareContent.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;//监听前的文本
			private int editStart;//光标开始位置
			private int editEnd;//光标结束位置
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Editable editable = shareContent.getText();
				int len = editable.length();
				int number = 140 - len; // 剩余字数
				NewsArticleActivity.this.number.setText(String.valueOf(number));
				if(len > 140)//超出范围
				{
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					//截取新字符串
					String newStr = str.substring(0, 140);
					shareContent.setText(newStr);
					editable = shareContent.getText();
					len = editable.length();
					//新字符串的长度大于原有最大长度
					if(selEndIndex > len){
						selEndIndex = editable   .length();
					}
					Selection.setSelection(editable, selEndIndex);
					// 设置剩余字数
					number = 140 - len;
					NewsArticleActivity.this.number.setText(String.valueOf(number));
				}
			}
		});
		footerLayout = (RelativeLayout) findViewById(R.id.review_footer_rly);
		okBtn = (TextView) findViewById(R.id.sub_ok_btn);
		okBtn.setOnClickListener(reviewClickListener);
		emotion_sel_layout = (RelativeLayout) findViewById(R.id.emotion_sel_layout);
		// 分享站点
		share_sina = (ImageView) findViewById(R.id.share_sina);
		share_qzone = (ImageView) findViewById(R.id.share_qzone);
		share_tqq = (ImageView) findViewById(R.id.share_tqq);

		share_sina_layout = (LinearLayout) findViewById(R.id.share_sina_layout);
		share_qzone_layout = (LinearLayout) findViewById(R.id.share_qzone_layout);
		share_tqq_layout = (LinearLayout) findViewById(R.id.share_tqq_layout);
		share_sina_layout.setOnClickListener(reviewClickListener);
		share_qzone_layout.setOnClickListener(reviewClickListener);
		share_tqq_layout.setOnClickListener(reviewClickListener);

		sina_check = (CheckBox) findViewById(R.id.select_site_sina);
		qqweibo_check = (CheckBox) findViewById(R.id.select_site_tqq);
		qzone_check = (CheckBox) findViewById(R.id.select_site_qzone);
		// The remaining-count view also toggles the emoticon panel through reviewClickListener.
		number = (TextView) findViewById(R.id.number);//剩余字数
		number.setOnClickListener(reviewClickListener);
		edit_content_rly = (RelativeLayout) findViewById(R.id.edit_content_rly);
		findViewById(R.id.review_layout_close).setOnClickListener(reviewClickListener);
		input_txt = (TextView) findViewById(R.id.input_txt);
	}
	
	/**
	 * 选择分享站点，未绑定时绑定登录
	 * @param actype
	 */
	private void selectOrBindUP(String actype) {
		
		// With a stored site token the checkbox toggles. Without one a bind login starts, and its
		// MSG_BIND_LOGIN result reaches changeInfo, which checks the box.
		if("qqWeibo".equals(actype)){
			if(pref.getString("QQ_TOKEN", "").length() > 0){
				if(qqweibo_check.isChecked()){
					qqweibo_check.setChecked(false);
				}else{
					qqweibo_check.setChecked(true);
				}
			} else{
				bindLogin(actype);
			}
		}else if("qq".equals(actype)){
			if(pref.getString("QZONE_TOKEN", "").length() > 0){
				if(qzone_check.isChecked()){
					qzone_check.setChecked(false);
				}else{
					qzone_check.setChecked(true);
				}
			}else{
				bindLogin(actype);
			}
		}else if("sina".equals(actype)){
			if(pref.getString("SINA_TOKEN", "").length() > 0){
				if(sina_check.isChecked()){
					sina_check.setChecked(false);
				}else{
					sina_check.setChecked(true);
				}
			}else{
				bindLogin(actype);
			}
		}
		
	}
	
	private void sharebtnClickeable(boolean flag) {
	}

	// 设置正文字号
	private void settingWordSize() {
		Log.d(TAG, "设置正文字号");
		// A new dialog is built each time, and group is reassigned to that dialog's RadioGroup,
		// the one selectWordSize reads.
		settingSizeDialog = new NewsAppBaseDialog(this, R.style.myDialog);
		settingSizeDialog.setCanceledOnTouchOutside(true);
		View contentView = View.inflate(this, R.layout.settings_word_size_dialog, null);
		group = (RadioGroup) contentView.findViewById(R.id.radio_group);

		contentView.findViewById(R.id.ok).setOnClickListener(onClickListener);
		contentView.findViewById(R.id.cancle).setOnClickListener(onClickListener);

		settingSizeDialog.setContentView(contentView, 0.925, 0, 0);
		settingSizeDialog.show();

		showDefualtSize();
		group.check(r_id);
	}

	// 选择字体尺寸
	private void selectWordSize() {
		// Buttons 1 to 4 map to sizes 1 to 4 and anything else to 2. The size is saved under the
		// same key onPageFinished reads and is applied at once through FontSize.
		int sizeId;
		Preferences prefs = new Preferences(context);
		int id = group.getCheckedRadioButtonId();
		switch (id) {
		case R.id.r_btn_1:
			sizeId = 1;
			break;
		case R.id.r_btn_2:
			sizeId = 2;
			break;
		case R.id.r_btn_3:
			sizeId = 3;
			break;
		case R.id.r_btn_4:
			sizeId = 4;
			break;
		default:
			sizeId = 2;
			break;
		}
		prefs.putInt(R.string.pref_key_word_size, sizeId);
		m_webView.loadUrl("javascript:FontSize(" + sizeId + ")");
	}

	private void showDefualtSize() {
		// Inverse of selectWordSize: a stored size from 1 to 4 picks its button, and any other
		// value picks button 2.
		Preferences pref = new Preferences(context);
		int sizeId = pref.getInt(R.string.pref_key_word_size, 2);
		switch (sizeId) {
		case 1:
			r_id = R.id.r_btn_1;
			break;
		case 2:
			r_id = R.id.r_btn_2;
			break;
		case 3:
			r_id = R.id.r_btn_3;
			break;
		case 4:
			r_id = R.id.r_btn_4;
			break;
		default:
			r_id = R.id.r_btn_2;
		}
	}

	// 收藏文章
	private boolean collectArticle() {
		// The flag is flipped first and the new state decides the branch. Collecting inserts
		// locally and, when a user id is stored, adds remotely and keeps the returned favId if it
		// is positive and the activity is alive. Uncollecting deletes locally and removes remotely
		// only with a known favId. The return value is always false.
		collectflag = !collectflag;
		if (collectflag) {
			Log.d(TAG, "收藏文章-->" + entity.contentTitle);
			CollectArticleDAO.getInstance().InsertCollectArticalEntity(entity);
			ToastUtil.showShortToast(this, "收藏成功");
			mCollectImg.setImageResource(R.drawable.foot_star_icon_collected);
			mCollectTxt.setText("取消收藏");
			String userId = DefaultShared.getString("UP_USER_ID", "");
			if (!TextUtils.isEmpty(userId)) {
				CollectArticleTask mTask = new CollectArticleTask(this, new CollectArticleTask.TaskCallBack() {
					
					@Override
					public void callBackResult(Object result) {
						int favId = (Integer) result;
						if(favId > 0 && !isFinishing()){
							NewsArticleActivity.this.favId = favId;
						}
					}
				});
				mTask.execute(CollectArticleTask.TYPE_ADD, entity.contentId, userId);
			}
			//用户日志收藏
			UserEventManager.handleUserEvent(context, "store", tags, columnId);
			
		} else {
			Log.d(TAG, "取消收藏-->" + entity.contentTitle);
			CollectArticleDAO.getInstance().DeleteCollectArticalById(
					entity.contentId);
			ToastUtil.showShortToast(this, "取消收藏");
			mCollectImg.setImageResource(R.drawable.foot_star_icon);
			mCollectTxt.setText("收藏");
			String userId = DefaultShared.getString("UP_USER_ID", "");
			if (favId > 0 && !TextUtils.isEmpty(userId)) {
				CollectArticleTask mTask = new CollectArticleTask(this, new CollectArticleTask.TaskCallBack() {
					
					@Override
					public void callBackResult(Object result) {
						if (((Integer)result).intValue() == -1 && !isFinishing()) {
							NewsArticleActivity.this.favId = 0;
						}
					}
				});
				mTask.execute(CollectArticleTask.TYPE_DEL, favId + "", userId);
			}
			UserEventManager.handleUserEvent(context, "not_interest", tags, columnId);
		}
		return false;
	}
	
	/**
	 * 分享和打开请求数
	 * @param actionTpye
	 */
	private void shareOrClickAction(String actionTpye){
		// Sends a GET to the statistics URL for this article with the action type: "dianji" after
		// the page loads, "fenxiang" for WeChat type 2. Nothing is sent offline, and errors are
		// ignored; the request is queued under TAG.
		final long startTimeLong = System.currentTimeMillis();
		//点击完成需要统计点击次数,分享需要统计分享到第三方数据的次数
		if(NetworkUtil.isNetworkAvailable(context)){
			Log.d(TAG, "sumShareNum");
			String url = NetAccessor.getShareNumUrl(context, entity.articleUrl, actionTpye);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonObject) {
							long endTimeLong = System.currentTimeMillis();
							Log.d(TAG, "调用统计点击次数接口所花时间： "
									+ (endTimeLong - startTimeLong) / 1000.0);
							Log.d(TAG, "sumShareNum result : "
									+ jsonObject.toString());
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

						}
					});
			VolleyTool.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
		}
	}

	/**
	 * 微信分享
	 * @param flag 分享类型
	 */
	private void shareWeixin(int flag) {
		
		// Builds the same four-key JSON as shareYixin, with the URL converted by changeWXShareUrl
		// and the summary from shareSummary.
		if (flag == 2) {
			shareOrClickAction("fenxiang");
		}
		
		try {
			JSONObject json = new JSONObject();
			json.accumulate("SHARE_WX_URL", ShareUtils.changeWXShareUrl(entity.articleUrl));
			json.accumulate("SHARE_WX_TITLE", entity.contentTitle);
			json.accumulate("SHARE_WX_IMG", entity.shareImgUrl);
			json.accumulate("SHARE_WX_DES", shareSummary);
			
			String jsonStr = json.toString();
			
			ShareToWeiXin.getInstance().shareToWX(jsonStr, flag, NewsArticleActivity.this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private void shareToQzone(){
		// Uses the converted article URL, the share image and shareSummary; the second argument is
		// null.
		UserPassUtils.getInstance().shareToQZone(this, null, entity.contentTitle, ShareUtils.changeWXShareUrl(entity.articleUrl),entity.shareImgUrl, shareSummary);
	}
	
	/**
	 * 开启分享到易信网页代码
	 */
	private void shareYixin(int type) {
		
		try {
			// The Yixin payload reuses the SHARE_WX_* keys; the type picks the Yixin target.
			JSONObject json = new JSONObject();
			json.accumulate("SHARE_WX_URL", ShareUtils.changeWXShareUrl(entity.articleUrl));
			json.accumulate("SHARE_WX_TITLE", entity.contentTitle);
			json.accumulate("SHARE_WX_IMG", entity.shareImgUrl);
			json.accumulate("SHARE_WX_DES", shareSummary);
			String jsonStr = json.toString();
			
			ShareToYiXin.getInstence().shareToYX(jsonStr, type, NewsArticleActivity.this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * 主页面-分享按钮点击事件
	 */
	private void actionShare(){
		// The share panel is always made visible. The icon styling depends on the account type:
		// for 189 only the WeChat-friend icon is swapped; otherwise four icons are set to 45 dp
		// with new margins and padding. Listeners are reattached on each call.
		Log.d(TAG, "分享");
		trans_page.setVisibility(View.GONE);
		shareDialogRly.setVisibility(View.VISIBLE);//弹出分享面板
		ImageView qzoneImage = (ImageView) this.findViewById(R.id.id_qzone);
		ImageView weChatFriendImage = (ImageView) this.findViewById(R.id.id_weChat_friend);
		ImageView tqqImage = (ImageView) this.findViewById(R.id.id_tqq);
		ImageView sinaImage = (ImageView) this.findViewById(R.id.id_sina);
		
		if (UserPassUtils.getInstance().getUPAccountType() == 189) {
			weChatFriendImage.setImageDrawable(context.getResources().getDrawable(R.drawable.coin_pic_share_wechat));
		} else {
			qzoneImage.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_share_qzone));
			qzoneImage.getLayoutParams().height = ClientUtil.dip2px(this, 45);
			qzoneImage.getLayoutParams().width = ClientUtil.dip2px(this, 45);
			this.findViewById(R.id.share_weChat_friend_lly).setPadding(0, 0, 0, 0);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(weChatFriendImage.getLayoutParams());
			lp.setMargins(0, ClientUtil.dip2px(this, 5), 0, ClientUtil.dip2px(this, 2));
			weChatFriendImage.setLayoutParams(lp);
			weChatFriendImage.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_share_wechat));
			weChatFriendImage.getLayoutParams().height = ClientUtil.dip2px(this, 45);
			weChatFriendImage.getLayoutParams().width = ClientUtil.dip2px(this, 45);
			tqqImage.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_share_tqq));
			tqqImage.getLayoutParams().height = ClientUtil.dip2px(this, 45);
			tqqImage.getLayoutParams().width = ClientUtil.dip2px(this, 45);
			sinaImage.setImageDrawable(context.getResources().getDrawable(R.drawable.pic_share_sina));
			sinaImage.getLayoutParams().height = ClientUtil.dip2px(this, 45);
			sinaImage.getLayoutParams().width = ClientUtil.dip2px(this, 45);
		}
		
		/** 分享浮层点击事件 */
		this.findViewById(R.id.share_weChat_lly).setOnClickListener(mShareClickListener);
		this.findViewById(R.id.share_yixin_lly).setOnClickListener(mShareClickListener);
		this.findViewById(R.id.share_bottle_lly).setOnClickListener(mShareClickListener);
		this.findViewById(R.id.share_tencent_weibo_lly).setOnClickListener(mShareClickListener);
		this.findViewById(R.id.share_qzone_lly).setOnClickListener(mShareClickListener);
		this.findViewById(R.id.share_weChat_friend_lly).setOnClickListener(mShareClickListener);
		this.findViewById(R.id.share_yixin_friend_lly).setOnClickListener(mShareClickListener);
		this.findViewById(R.id.share_sina_weibo_lly).setOnClickListener(mShareClickListener);
		this.findViewById(R.id.share_cancel_btn).setOnClickListener(mShareClickListener);
		this.findViewById(R.id.share_layout_close).setOnClickListener(mShareClickListener);
		
		System.out.println("more_layou: " + more_dialog_layout.getVisibility() + "  share_layout: " + share_dialog_layout.getVisibility());
		//显示分享和收藏浮层
		if(more_dialog_layout.getVisibility() == View.VISIBLE){
			more_dialog_layout.setVisibility(View.GONE);		// 关闭更多菜单
		}
		int visble = share_dialog_layout.getVisibility();
		// The panel slides in only when it is GONE; an INVISIBLE or already visible panel just
		// stays as it is.
		if (visble != View.VISIBLE && visble == View.GONE) {
			Animation croller_in = AnimationUtils.loadAnimation(this, R.anim.dialog_enter);
			croller_in.setDuration(400);
			share_dialog_layout.startAnimation(croller_in);
			share_dialog_layout.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * 分享方法
	 * 新浪微博、腾讯微博
	 */
	private void shareArticle(final String accountType){
		// Without a pass token the site bind login starts; with one, BindShare checks the site
		// token.
		account = accountType;
		Preferences pref = new Preferences(context);
		String up_accessToken = pref.getString("UP_ACCESSTOKEN", "");
		if(up_accessToken.length() <= 0){
			bindLogin(accountType);
		}else{
			BindShare(accountType);
		}
	}
	
	/**
	 * 绑定登录
	 * @param accountType
	 */
	private void bindLogin(final String accountType) {
		// Posted to mHandler so the bind flow starts from the main thread even when the caller is
		// not on it.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				UserPassUtils.getInstance().bindLoginByAccountType(NewsArticleActivity.this, accountType, mHandler);
			}
		});
	}
	
	/**
	 * Sets isSendLoginBC before opening the bind screen, so the later userpass broadcast re-posts
	 * the pending comment.
	 */
	private void bindUserPass() {
		Log.d("ReviewActivity", "bindUserPass");
		isSendLoginBC = true;
		Intent intent = new Intent(NewsArticleActivity.this, BindUPActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
	}
	
	/**
	 * 分享
	 */
	private void BindShare(String accountType) {
		// A bound site opens the share screen at once. An unbound one starts a bind whose MSG_BIND
		// result reaches changeInfoShareArticle and then openToShare(account). Types other than
		// qqWeibo and sina do nothing.
		Preferences pref = new Preferences(context);
		if("qqWeibo".equals(accountType)){
			if(pref.getString("QQ_TOKEN", "").length() > 0){
				openToShare(accountType);
			} else{
				bindUPShareArticle(accountType);
			}
		}else if("sina".equals(accountType)){
			if(pref.getString("SINA_TOKEN", "").length() > 0){
				openToShare(accountType);
			}else{
				bindUPShareArticle(accountType);
			}
		}
	}

	/**
	 * 按账号类型绑定
	 * @param type
	 */
	private void bindUPShareArticle(String type) {
		
		// The result comes back on mHandler as MSG_BIND.
		UserPassUtils.getInstance().bindByAccountType(this, type, mHandler);
			
	}
	
	private void changeInfo(Message msg) {
		// arg1 of 0 or -42 counts as a successful bind; msg.obj names the site whose icon and
		// checkbox are switched on.
		if(msg.arg1 == 0 || msg.arg1 == -42){
			if("qqWeibo".equals(msg.obj)){
				share_tqq.setImageResource(R.drawable.review_share_tqq);
				qqweibo_check.setVisibility(View.VISIBLE);
				qqweibo_check.setChecked(true);
			}else if("qq".equals(msg.obj)){
				share_qzone.setImageResource(R.drawable.coin_qzone_02);
				qzone_check.setVisibility(View.VISIBLE);
				qzone_check.setChecked(true);
			}else if("sina".equals(msg.obj)){
				share_sina.setImageResource(R.drawable.review_share_sina);
				sina_check.setVisibility(View.VISIBLE);
				sina_check.setChecked(true);
			}
			isSendBroadcast = true;
		}
	}
	
	private void changeInfoShareArticle(int arg1) {
		// On the same success codes, opens the share screen for the site remembered in account.
		if(arg1 == 0 || arg1 == -42){
			openToShare(account);
			isSendBroadcast = true;
		}
	}
	
	@Override
	protected void finishPage() {
		isLoaded = true;
		
		Preferences pref = new Preferences(context);
		if(isSendBroadcast){
			Intent intent = new Intent("com.cn21.android.news.userpass.logout");
			sendBroadcast(intent);
		}
		
		if("EDITOR_PUSH_NEWS".equals(bundle.getString("EDITOR_PUSH_NEWS")) || otherAppOpen){
			AppApplication.app.setInternalActivityParam("APP_START_TIME", startTime);
			pref.putBoolean("PUBLISH_NEW", false);
			Intent intent = new Intent(this, MainPageActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		setResult(RESULT_OK, null);
		finish();
		overridePendingTransition(R.anim.activity_notmove, R.anim.slide_out_right);
	}

	/**
	 * 更多评论页
	 */
	private void openReviewPage() {
		// Offline, only a toast is shown. The comment list gets the converted article URL, the
		// title and the share URL.
		if (NetworkUtil.isNetworkAvailable(context)) {
			Intent intent = new Intent(this, MoreCommentActivity.class);
			intent.putExtra("COMMENT_URL", ShareUtils.changeWXShareUrl(entity.articleUrl));
			intent.putExtra("SHARE_TITLE", entity.contentTitle);
			intent.putExtra("SHARE_URL", entity.shareArticleUrl);
			
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,R.anim.activity_notmove);
		} else {
			ToastUtil.showShortToast(this, "网络不给力");
		}
	}
	
	private void openToShare(String siteType) {
		// The share screen also gets the article id along with the title, share URL and share
		// image.
		Intent intent = new Intent(this, shareArticleActivity.class);
		Bundle bundle = new Bundle();
		
		bundle.putString("SHARE_SITE", siteType);
		bundle.putString("SHARE_TITLE", entity.contentTitle);
		bundle.putString("SHARE_URL", entity.shareArticleUrl);
		bundle.putString("SHARE_PIC_URL", entity.shareImgUrl);
		
		bundle.putString("SHARE_ARTICLE_ID", entity.contentId);//传递文章id
		intent.putExtra("SHARE_BUNDLE", bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
	}
	

	/**
	 * 打开编辑框
	 */
	private void reviewArticle() {
		// The box opens empty each time, taking focus and raising the keyboard before it becomes
		// visible.
		if(trans_page.getVisibility()==View.VISIBLE){
			trans_page.setVisibility(View.GONE);
		}
		shareContent.setText("");
		shareContent.requestFocus();
		showInputKeyboard();
		reviewDialogRly.setVisibility(View.VISIBLE);
	}

	/**
	 * 展示文章评论
	 */
	private void reviewContent(String userNickName, String reviewContent, String reviewId) {
		
		// Opens a single comment in ReviewActivity; the share URL is the converted article URL.
		Intent intent = new Intent(this, ReviewActivity.class);
		Bundle bundle = new Bundle();

		bundle.putString("user_nick_name", userNickName);
		bundle.putString("REVIEW_CONTENT", reviewContent);
		bundle.putString("REVIEW_ID", reviewId);
		bundle.putString("SHARE_URL", ShareUtils.changeWXShareUrl(entity.articleUrl));

		intent.putExtra("SHARE_BUNDLE", bundle);
		
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right,R.anim.activity_notmove);//从右往左滑动显示
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(shareDialogRly.getVisibility() == View.VISIBLE){//关闭分享浮层
				shareDialogRly.setVisibility(View.GONE);
			} else if(reviewDialogRly.getVisibility() == View.VISIBLE){//关闭评论框
				hideReviewLayout();
			} else{
				finishPage();
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			break;

		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	
	private void showShareLayout() {
		actionShare();
	}
	
	/**
	 * 创建漂流瓶漂流消息
	 */
	private void createBottle() {
		
		// The bottle screen gets the title, share URL, share image and article id.
		Intent intent = new Intent(this, PublishBottleActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("SHARE_TITLE", entity.contentTitle);
		bundle.putString("SHARE_URL",entity.shareArticleUrl);
		bundle.putString("SHARE_PIC_URL", entity.shareImgUrl);
		bundle.putString("articleId", entity.contentId);
		
		intent.putExtra("SHARE_BUNDLE", bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
	}
	
	/**
	 * 主页面-更多按钮点击事件
	 */
	private void actionMore(){
		// The transparent catcher is shown, so a tap outside the panel closes it. The icon and
		// label show the mode the button switches to: the night label while in mode 1.
		Log.d(TAG, "更多");
		trans_page.setVisibility(View.VISIBLE);
		
		/** 更多浮层点击事件 */
		findViewById(R.id.more_collect_lly).setOnClickListener(mMoreClickListener);
		findViewById(R.id.more_model_setting_lly).setOnClickListener(mMoreClickListener);
		findViewById(R.id.more_text_setting_lly).setOnClickListener(mMoreClickListener);
		findViewById(R.id.more_cancel_btn).setOnClickListener(mMoreClickListener);
		findViewById(R.id.more_share_lly).setOnClickListener(mMoreClickListener);
		
		more_model_img = (ImageView)findViewById(R.id.model_setting_icon);
		more_model_tv = (TextView)findViewById(R.id.model_setting_tv);
		
		if (UIModeManager.getCurrtMode() == 1) {
			more_model_img.setImageResource(R.drawable.daymode_popover);
			more_model_tv.setText("夜间模式");
		} else {
			more_model_img.setImageResource(R.drawable.foot_sun_icon);
			more_model_tv.setText("日间模式");
		}
		
		System.out.println("share_layout: " + share_dialog_layout.getVisibility() + "  more_layout: " + more_dialog_layout.getVisibility());
		int visble = more_dialog_layout.getVisibility();
		// Acts as a toggle: a visible panel closes, a GONE one slides in over 200 ms.
		if (visble == View.VISIBLE) {
			more_dialog_layout.setVisibility(View.GONE);
		} else if (visble == View.GONE) {
			Animation croller_in = AnimationUtils.loadAnimation(this, R.anim.dialog_enter);
			croller_in.setDuration(200);
			more_dialog_layout.startAnimation(croller_in);
			more_dialog_layout.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The QQ bind helper sees the result before the superclass handles it.
		UP_ThirdAccountBindHelper.getInstance(this)
								 .initQQOnActivityResult(requestCode,
										 				 resultCode,
										 				 data);
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// ------------------------正文图片下载
	private List<String> imgUrls = null;

	private void doDownloadImage() {
		Log.d(TAG, "doDownloadImage!");
		Log.d(TAG, "doDownloadImage 》 imgUrls:" + imgUrls);
		if (imgUrls != null && imgUrls.size() > 0) {
			for (String url : imgUrls) {
				ClientDownloadImageListenerImpl n_Listener = new ClientDownloadImageListenerImpl();
				if (url != null) {
					int slashIndex = url.lastIndexOf("/");
					int dotIndex = url.lastIndexOf(".");
					if (dotIndex <= slashIndex) {
						dotIndex = url.length();
					}
					String fileType = url.substring(dotIndex);
					String fileName = url.substring(slashIndex + 1,
							dotIndex);
					DownloadFiles.DownloadObject object = new DownloadFiles.DownloadObject();
					object.fileDownUrl = url;
					object.bAbsolute = false;
					object.savePath = fileName;
					object.type = fileType;
					NewsAppClient.Params params = new NewsAppClient.Params();
					params.put("downloadObject", object);
					if (FileSystemUtil.fileIsExist(ClientUtil
							.getHTML5CacheImageDir(context).getAbsolutePath(),
							fileName)) {
						Log.d("DownLoadImageAgent", "File is cache!=>url:"
								+ url);
						n_Listener.onDownloadFinish(params, true);
					} else {
						ClientTaskBase task = ClientTaskFactory
								.getClientTask(
										ClientTaskBase.ClientTaskId.NEWS_CLIENT_TASK_DOWNLOAD_IMAGE,
										params, n_Listener);
						ClientTaskManager.getInstance().execute(task);
					}
				} else {
					n_Listener.onDownloadFinish(null, true);
				}
			}
		}
		// The list is cleared so a later onPageFinished does not start the same downloads again.
		imgUrls = null;
	}

	/**
	 * After a failed download it deletes any partial file and copies bgLogo2_300.png under the
	 * same name. In every case with a download object it tells the page, for example
	 * bridge.imageLoaded('abc','false'), from the main thread.
	 */
	private class ClientDownloadImageListenerImpl implements
			ClientDownloadImageListener {
		@Override
		public void onProgressChange(NewsAppClient.Params param, int percentage) {
		}

		@Override
		public void onDownloadFinish(NewsAppClient.Params param, final boolean status) {
			Log.d(TAG, "image download onDownloadFinish!");
			Log.d(TAG, "param:" + (param == null ? "null" : param.toString()));
			if (param != null) {
				Object obj = param.get("downloadObject");
				if (obj != null && obj instanceof DownloadFiles.DownloadObject) {
					final DownloadFiles.DownloadObject Dobj = (DownloadFiles.DownloadObject) obj;
					final String fileName = Dobj.savePath;

					if (!status) {
						String fileDir = ClientUtil.getHTML5CacheImageDir(
								AppApplication.getAppContext())
								.getAbsolutePath();
						if (FileSystemUtil.fileIsExist(fileDir, fileName)) {
							Log.p("img", "cache file  is Exist!now delete the file because the download is fail!=>fileName:"
											+ fileName);
							FileSystemUtil.delFile(fileDir + "/" + fileName);
						}

						// 拷贝默认图片
						try {
							File srcFile = new File(
									ClientUtil
											.getHTML5CacheImageDir(
													NewsArticleActivity.this.context)
											.getAbsolutePath()
											+ File.separator
											+ "bgLogo2_300.png");
							
							File destFile = new File(
									ClientUtil
											.getHTML5CacheImageDir(
													NewsArticleActivity.this.context)
											.getAbsolutePath()
											+ File.separator
											+ fileName);
							//把默认图片拷贝到指定文件夹下作为图片替代
							FileSystemUtil.copyFileTo(srcFile, destFile);
							Log.p("img", "copy default pic to file  == > fileName :  "
											+ fileName);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					Log.p("img", "nodify JS imgComplete : "+ fileName + " , download status : " + (status ? "sucess" : "fail"));
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if(m_webView != null){
								m_webView.loadUrl("javascript:bridge.imageLoaded" + "('"+ fileName + "','" + status + "')");
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * 设置日间模式
	 */
	private void dayTimeMode() {
		
		// Restores day styling on the native views; it mirrors nightMode view for view, so a view
		// added to one usually needs the same change in the other.
		findViewById(R.id.back_icon).setBackgroundResource(R.drawable.back_button_selector);
		headerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_bg_style));
		articleLayout.setBackgroundColor(getResources().getColor(R.color.news_list_bg));
		footer_rly.setBackgroundResource(R.drawable.bottle_foot_nav);
		divider.setBackgroundColor(getResources().getColor(R.color.news_list_header_divider));
		//无图页
		loadingFail.setBackgroundColor(getResources().getColor(R.color.news_list_bg));
		loadingMask.setBackgroundColor(getResources().getColor(R.color.news_list_bg));
		//更多页
		headerdivider.setBackgroundColor(getResources().getColor(R.color.news_list_divider));
		findViewById(R.id.divider_news_footer).setBackgroundColor(Color.parseColor("#e2e2e2"));
		findViewById(R.id.more_layout_devider).setBackgroundColor(getResources().getColor(R.color.more_layout_devider));//分享、收藏、设置
		findViewById(R.id.share_layout_devider).setBackgroundColor(getResources().getColor(R.color.more_layout_devider));

		more_dialog_layout.setBackgroundColor(getResources().getColor(R.color.white));
		share_dialog_layout.setBackgroundColor(getResources().getColor(R.color.white));
		//评论页
		input_txt.setBackgroundResource(R.drawable.input);
		input_txt.setPadding(ClientUtil.dip2px(getApplicationContext(), 15), 0, 0, 0);
		footerLayout.setBackgroundColor(Color.parseColor("#f1f1f1"));
		shareContent.setBackgroundColor(getResources().getColor(R.color.white));
		shareContent.setTextColor(Color.parseColor("#666666"));
		number.setTextColor(Color.parseColor("#aaaaaa"));
		
		okBtn.setBackgroundResource(R.drawable.bottle_get_button_selector);
		findViewById(R.id.review_layout_close).setBackgroundResource(R.drawable.cancel_review_layout_selector);
		findViewById(R.id.edit_content_rly).setBackgroundColor(Color.parseColor("#f1f1f1"));
		findViewById(R.id.new_content_review_top_rly).setBackgroundColor(Color.parseColor("#f1f1f1"));
		
	}

	/**
	 * 设置夜间模式
	 */
	private void nightMode() {
		// Applies night colors and drawables to the same views dayTimeMode styles.
		findViewById(R.id.back_icon).setBackgroundResource(R.drawable.back_button_night_selector);
		headerLayout.setBackgroundColor(getResources().getColor(R.color.night_header_bg));
		articleLayout.setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
		footer_rly.setBackgroundResource(R.drawable.bottle_foot_nav_night);
		divider.setBackgroundColor(getResources().getColor(R.color.night_news_divider));
		//无图页
		loadingFail.setBackgroundColor(getResources().getColor(R.color.night_news_list_bg));
		loadingMask.setBackgroundColor(getResources().getColor(R.color.night_news_list_bg));
		//更多页
		headerdivider.setBackgroundColor(getResources().getColor(R.color.night_news_divider));
		findViewById(R.id.more_layout_devider).setBackgroundColor(getResources().getColor(R.color.night_news_item_divider));//分享、收藏、设置
		findViewById(R.id.share_layout_devider).setBackgroundColor(getResources().getColor(R.color.night_news_item_divider));

		more_dialog_layout.setBackgroundColor(getResources().getColor(R.color.night_news_divider));
		share_dialog_layout.setBackgroundColor(getResources().getColor(R.color.night_news_divider));

		findViewById(R.id.divider_news_footer).setBackgroundColor(Color.parseColor("#1a1e21"));
		//评论页
		input_txt.setBackgroundResource(R.drawable.input_night);
		input_txt.setPadding(ClientUtil.dip2px(getApplicationContext(), 15), 0, 0, 0);
		footerLayout.setBackgroundResource(R.drawable.bottle_foot_nav_night);
		shareContent.setBackgroundColor(Color.parseColor("#13314b"));
		shareContent.setTextColor(Color.parseColor("#3e4248"));
		shareContent.setHintTextColor(Color.parseColor("#616871"));
		number.setTextColor(Color.parseColor("#616871"));
		
		okBtn.setBackgroundResource(R.drawable.bottle_get_button_night_selector);
		findViewById(R.id.review_layout_close).setBackgroundResource(R.drawable.complaint_send_cancel_night_selector);
		findViewById(R.id.edit_content_rly).setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
		findViewById(R.id.new_content_review_top_rly).setBackgroundColor(getResources().getColor(R.color.night_bottle_list_bg));
		
	}
	
	/**
	 * 发表评论
	 */
	private void postComment() {
		//发评论需要通行证token
		String up_token = pref.getString("UP_ACCESSTOKEN", "");
		// The checks run in order: no pass token opens the bind screen with a retry pending, empty
		// text shows a toast, otherwise the comment is posted. isShowReviewToast is reset first,
		// so only a repost selected in shareArticleToSite can silence the result toasts.
		// r_listener dismisses the progress dialog.
		String content = shareContent.getText().toString();
		if(up_token == null || up_token.length() <= 0){
			bindUserPass();
		} else if(content == null || shareContent.getText().toString().length() < 1) {
			ToastUtil.showShortToast(this, "评论不能为空");
		} else {
			String shareList = shareAccountList();
			isShowReviewToast = true;
			Log.d(TAG, "post");
			PostComment.getInstance().doGet(r_listener,
					entity.articleUrl, content, shareList);
			// 分享到其他网站
			shareArticleToSite();

			progress = new ProgressDialog(this);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage("请稍候...");
			progress.setCancelable(true);
			progress.setIndeterminate(true);
			progress.show();
		}
	}
	
	/**
	 * 发送评论监听
	 * */
	private ClientGetChannelListListener r_listener = new ClientGetChannelListListener() {
		// Missing reviewInfo means failure. An errorMsg is shown directly, bypassing showToast so
		// it is never suppressed. Success is announced only when a token is stored, and score
		// gains are toasted afterwards.
		@Override
		public void onGetNewsListResponse(JsonObject jsonObj,
				NewsAppClient.Client_Error status) {

			if (status == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS && jsonObj != null) {

				Log.d("ReviewActivity", "onGetNewsListResponse json > " + jsonObj.toString());

				JsonObject reviewInfoJsonObj = (JsonObject) jsonObj.get("reviewInfo");
				if (reviewInfoJsonObj == null || reviewInfoJsonObj.toString() == null) {
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
					
					showToast("发表失败");
					hideReviewLayout();
					return;
				}

				if (reviewInfoJsonObj.has("errorMsg")) {
					final String errorMsg = reviewInfoJsonObj.get("errorMsg").getAsString();
					Log.d(TAG, "errorMsg : " + errorMsg);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showShortToast(NewsArticleActivity.this, errorMsg);
						}
					});
					
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
					return;
				}

				String up_accessToken = DefaultShared.getString("UP_ACCESSTOKEN",
						"");
				// 绑定token后的处理
				if (up_accessToken.length() > 0) {
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
					
					showToast("发表成功");
					hideReviewLayout();
				}
				
				// handleScoreRespone returns credit at index 0 and coin at index 1.
				final int[] addNum = CreditsManager.handleScoreRespone(jsonObj.toString());
				if(addNum[0] > 0 || addNum[1] > 0){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowMsg.showTaskToast(NewsArticleActivity.this, addNum[0], addNum[1]);
						}
					});
				}
			} else {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
				
				showToast("发表失败");
				hideReviewLayout();
			}
			
			// The review event is sent after every reply, successful or not.
			UserEventManager.handleUserEvent(context, "review", tags, columnId);
		}
	};
	
	/**
	 * Reposts "【title】" plus the comment, but only when the trimmed comment has at least 6
	 * characters, so "好文章" posts nothing to the sites. Sina runs on the caller's thread and QQ
	 * Weibo on a new thread; each selected repost turns off isShowReviewToast.
	 */
	private void shareArticleToSite() {

		Log.d(TAG, "shareArticleToSite");

		String content = shareContent.getText().toString();
		final String shareStr = "【" + entity.contentTitle + "】" + content;
		Log.d(TAG, "content" + content.trim().length());
		if (content.trim().length() >= 6) {

			// 点击新浪微博选择
			if (sina_check.isChecked()) {
				isShowReviewToast = false;
				UserPassUtils.getInstance().shareToSina(shareStr,ShareUtils.changeWXShareUrl(entity.articleUrl),entity.shareImgUrl);
			}

			qzone_check.isChecked();
			
			// 点击QQ微博选择
			if (qqweibo_check.isChecked()) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						Log.d(TAG, "Thread start share to qqweibo");
						isShowReviewToast = false;
						UserPassUtils.getInstance()
								.shareToQQWeibo(shareStr,
										ShareUtils.changeWXShareUrl(entity.articleUrl),
										entity.shareImgUrl);
					}
				}).start();
			}
		}
	}
	
	/**
	 * 发表评论view
	 */
	private View.OnClickListener reviewClickListener = new View.OnClickListener() {
		// The outer layout and the close button hide the box, the inner layout swallows taps, the
		// site rows toggle or bind, and the count view toggles emoticons.
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.sub_ok_btn:
				Log.d(TAG, "发表评论");
				postComment();

				break;
			case R.id.share_qzone_layout:
				selectOrBindUP("qq");
				break;
			case R.id.share_tqq_layout:
				selectOrBindUP("qqWeibo");
				break;
			case R.id.share_sina_layout:
				selectOrBindUP("sina");
				break;
			case R.id.number:
				selectEmtion();

				break;
			case R.id.review_dialog_rly:
				// 隐藏评论框和键盘
				hideReviewLayout();
				break;
			case R.id.review_dialog_layout:
				// 为了防止点击内容框的时候会关闭评论界面
				Log.d(TAG, "click on review_dialog_layout");
				
				break;
			case R.id.review_layout_close:
				hideReviewLayout();
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Cleared when a repost is chosen, which mutes showToast for the comment result.
	 */
	private boolean isShowReviewToast = true;

	/**
	 * Posted to the UI thread because r_listener calls it from its callback thread.
	 */
	public void showToast(final String msg) {
		if (isShowReviewToast) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showShortToast(NewsArticleActivity.this, msg);
				}
			});
		}
	}
	
	/**
	 * 选择表情
	 * */
	protected void selectEmtion() {
		Log.d("ReviewActivity", "selectEmtion");
		// The keyboard is hidden first and the panel appears 500 ms later; the pager is rebuilt on
		// each opening.
		if (emotion_sel_layout.getVisibility() == View.VISIBLE) {
			emotion_sel_layout.setVisibility(View.GONE);
		} else {
			hideInputKeyboard();
			/* 为解决系统输入框不能刷新其他控件高度的问题，采用延迟方案 */
			mHandler.postDelayed(new Runnable() { // 使用PostDelayed实现延时
				@Override
				public void run() {
					emotion_sel_layout.setVisibility(View.VISIBLE);
				}
			}, 500);
			initEmotionSelViews();
		}
	}
	
	// 初始化表情选择界面
	private void initEmotionSelViews() {
		// Emoticons are numbered from 1: numbers 1 to 27 fill page 1, 28 to 54 page 2, and the
		// rest page 3. Each page then gets one shared delete item, so a full page holds 28 cells.
		dot1 = (ImageView) findViewById(R.id.dot1);
		dot2 = (ImageView) findViewById(R.id.dot2);
		dot3 = (ImageView) findViewById(R.id.dot3);
		viewPager=(ViewPager) findViewById(R.id.emotion_pager);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changePageTag(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		LayoutInflater inflater = getLayoutInflater();
		emotionGrid1 = (GridView) inflater.inflate(
				R.layout.emotion_grid, null);
		emotionGrid2 = (GridView) inflater.inflate(
				R.layout.emotion_grid, null);
		emotionGrid3 = (GridView) inflater.inflate(
				R.layout.emotion_grid, null);

		EmotionAdapter adapter = null;
		adapter = new EmotionAdapter(this, R.layout.emotion_item);
		EmotionAdapter adapter2 = new EmotionAdapter(this,
				R.layout.emotion_item);
		EmotionAdapter adapter3 = new EmotionAdapter(this,
				R.layout.emotion_item);
		adapter.clear();
		adapter2.clear();
		adapter3.clear();
		LinkedHashSet<Emotion> list = EmotionManager.getInstance().getEmotionSet();
		int i = 0;
		for (Emotion emotion : list) {
			i += 1;
			if (i < 28) {
				adapter.add(emotion);
			} else if (i >= 28 && i < 55) {
				adapter2.add(emotion);
			} else {
				adapter3.add(emotion);
			}
		}
		Emotion emotion = new Emotion();
		emotion.phrase = "delEmotion";
		emotion.drawable = getResources().getDrawable(
				R.drawable.emotion_del);
		adapter.add(emotion);
		adapter2.add(emotion);
		adapter3.add(emotion);
		emotionGrid1.setAdapter(adapter);
		emotionGrid1.setOnItemClickListener(itemOnclick);
		emotionGrid2.setAdapter(adapter2);
		emotionGrid2.setOnItemClickListener(itemOnclick);
		emotionGrid3.setAdapter(adapter3);
		emotionGrid3.setOnItemClickListener(itemOnclick);
		List<GridView> pageViews = new ArrayList<GridView>();
		pageViews.add(emotionGrid1);
		pageViews.add(emotionGrid2);
		pageViews.add(emotionGrid3);

		EmotionPageAdapter pageAdapter = new EmotionPageAdapter(this, pageViews);

		viewPager.setAdapter(pageAdapter);
	}
	
	private AdapterView.OnItemClickListener itemOnclick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// A normal emoticon inserts its parsed form at the cursor; the delete item removes
			// text instead.
			Emotion bean = (Emotion) adapterView.getItemAtPosition(position);

			if (bean != null) {
				if (!"delEmotion".equals(bean.phrase)) {//添加相应的表情
					Log.d("ReviewActivity", bean.phrase);
					shareContent.getText().insert(shareContent.getSelectionStart(), EmotionManager.getInstance().parseEmotion(bean.phrase));
				} else {//删除文字或表情
					Log.d("ReviewActivity", "delemotion");
					delTextOrEmotion();
				}
			}
		}
	};
	
	//删除文字或者表情
	private void delTextOrEmotion(){
		// With "hi[smile]" and the cursor at 9, the text ends with "]" and no "]" lies between the
		// last "[" and the cursor, so the whole tag from 2 to 9 is removed. "ab" with the cursor
		// at 2 loses only "b". A cursor at 0 deletes nothing.
		int index = shareContent.getSelectionStart();
		if (index > 0) {
			String contents = shareContent.getText().toString();
			if (!TextUtils.isEmpty(contents)) {
				String tempStr = contents.substring(0, index);
				int bracketIndex = tempStr.lastIndexOf("[");
				if (bracketIndex != -1 && (tempStr.endsWith("]") && !tempStr.substring(bracketIndex, index-1).contains("]")) ) {
					shareContent.getEditableText().delete(bracketIndex, index);
				} else {
					//删除字符串的某一位
					shareContent.getEditableText().delete(tempStr.length() -1, index);
				}
			}
		}
	}
	
	//切换表情小点
	private void changePageTag(int arg0) {
		// Pages are zero-based; the current page's dot gets dot_01_night and the others dot_01.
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
	
	//隐藏输入键盘
	private void hideInputKeyboard() {
		// Uses the comment area's window token to close the keyboard.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
        imm.hideSoftInputFromWindow(edit_content_rly.getWindowToken() , 0); 
	}
	
	//显示输入键盘
	private void showInputKeyboard() {
		// toggleSoftInput flips the keyboard state rather than forcing it open.
		InputMethodManager inputManager =
		        (InputMethodManager)shareContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	
	/**
	 * Both sites checked gives "sina,qqWeibo"; none gives "". The trailing comma is stripped, and
	 * Qzone is never listed.
	 */
	public String shareAccountList(){
		StringBuilder sb = new StringBuilder();
		
		if(sina_check.isChecked()){
			sb.append("sina").append(",");
		}
		if(qqweibo_check.isChecked()){
			sb.append("qqWeibo").append(",");
		}
		qzone_check.isChecked();
		
		String shareList = sb.toString();
		
	    if(shareList.endsWith(",")){
	    	shareList = shareList.substring(0, shareList.length()-1);
	    }
	    Log.d("ReviewActivity", "shareAccountList-->"+shareList);
		return shareList;
	}

	/**
	 * NOTPULL is only the starting value; the scroll listener sets the other two.
	 */
	private enum PullState {
		PULLDOWN,
		PULLUP,
		NOTPULL
	}
}
