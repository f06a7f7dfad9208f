package com.cn21.android.news.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.activity.BindUPActivity;
import com.cn21.android.news.activity.DisplayMyPic;
import com.cn21.android.news.activity.MainPageActivity;
import com.cn21.android.news.activity.MoreCommentActivity;
import com.cn21.android.news.activity.NewsArticleCentreActivity;
import com.cn21.android.news.activity.PublishBottleActivity;
import com.cn21.android.news.activity.ReviewActivity;
import com.cn21.android.news.activity.WebActivity;
import com.cn21.android.news.activity.shareArticleActivity;
import com.cn21.android.news.base.task.ClientTaskBase;
import com.cn21.android.news.base.task.ClientTaskFactory;
import com.cn21.android.news.base.task.ClientTaskManager;
import com.cn21.android.news.business.DownLoadImageAgent;
import com.cn21.android.news.business.GetNewsArticalContent;
import com.cn21.android.news.business.GetSummaryHotDegree;
import com.cn21.android.news.business.UserPassUtils;
import com.cn21.android.news.client.ClientUtil;
import com.cn21.android.news.client.NewsAppClient;
import com.cn21.android.news.client.listener.ClientDownloadImageListener;
import com.cn21.android.news.client.listener.ClientGetChannelListListener;
import com.cn21.android.news.client.listener.ClientGetNewsArticalContentListener;
import com.cn21.android.news.dao.ActionDao;
import com.cn21.android.news.dao.entity.UserActionEntity;
import com.cn21.android.news.dao.entity.UserComColEntity;
import com.cn21.android.news.entity.DisplayPicEntity;
import com.cn21.android.news.helper.DownloadFiles;
import com.cn21.android.news.utils.FileSystemUtil;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.SecurityUtil;
import com.cn21.android.news.utils.ShareUtils;
import com.cn21.android.news.utils.StringUtil;
import com.cn21.android.news.view.NewsAppBaseDialog;
import com.cn21.android.news.webview.MyChromeClient;
import com.cn21.android.news.webview.MyWebView;
import com.cn21.android.news.wxapi.ShareToWeiXin;
import com.cn21.android.news.yxapi.ShareToYiXin;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters: setArguments builds entity, onCreate sets context and imgUrls,
 * onCreateView wires the views, and onActivityCreated starts loading.
 */
public class NewsArticleFragment  extends BaseFragment {
	private final static String TAG = NewsArticleFragment.class.getSimpleName();
	private RelativeLayout msgLayout;//短信
	private RelativeLayout articleLayout;
	/** 标志是否为收藏列表 */
	private boolean collectflag = false;
	private Context context;
	/** 操作选择弹出框 */
	private NewsAppBaseDialog actionMoreDialog, settingSizeDialog;
	private RadioGroup group = null;// 单选框
	/**
	 * Holds the R.id of the radio button for the stored font size, as set by showDefualtSize.
	 */
	private int r_id = 0;// 选中正文字号
	/** 网页详情 */
	private MyWebView m_webView;
	private TextView reviewNum;//评论数目
	/**
	 * The header's own layout params are changed in place to slide it; topMargin is kept between
	 * minus the header's measured height (fully hidden) and 0 (fully shown).
	 */
	private RelativeLayout.LayoutParams params;// 标题栏布局参数
	/** 加载失败布局 */
	private RelativeLayout loadingFail;
	private ImageView finishBtn, collectArticle, divider, headerdivider;
	private RelativeLayout loadingMask; // 加载遮罩
	private RelativeLayout writeReviewLayout;
	private UserComColEntity entity;
	private RelativeLayout openCommentLayout;
	private RelativeLayout headerLayout, footerLayout;
	private ImageView share_sina;
	private ImageView share_wx, share_yixin;
	/** 微信好友 */
	private RelativeLayout weixinFriendLayout;// 微信朋友
	private RelativeLayout yixinFriend;//易信朋友
	private RelativeLayout shareQzone;// QQ空间
	private RelativeLayout shareTQQ;// 腾讯微博
	private Bundle bundle;
	/** 文章内的图片 */
	private List<String> imgUrls;
	private LinearLayout action_more_layout;
	private LinearLayout share_sina_layout;
	private LinearLayout share_weixin_layout;
	private LinearLayout share_yixin_layout;
	/** 文章是否已从缓存加载 */
	private boolean isLoaded = false;
	/**
	 * Set after a bind-and-share succeeds; finishPage then sends a broadcast with the logout
	 * action string.
	 */
	private boolean isSendBroadcast = false;
	/**
	 * Computed once in the first onPageFinished; it is returned to the page by the JS
	 * headerHeight() call and used as the PULLUP slide distance in mToolbarRunnable.
	 */
	private int headerHeight = 0;
	private RelativeLayout nightModeLayout, settings_word_size;
	private ImageView nightModeImg;
	private TextView nightModeTv;
	/**
	 * Stays empty until s_listener receives the share summary; it is sent as SHARE_WX_DES.
	 */
	private String shareSummary = "";
	/** 启动文章来源是否第三方 */
	private boolean otherAppOpen = false;
	/**
	 * Kept so that onDestroyView can cancel them; each listener sets its own field back to null
	 * when it finishes.
	 */
	private ClientTaskBase articleTask = null, hotDegreeTask = null;// 下载文章Task,评论Task
	private long startTime, pageStart, pageEnd;
	
	/**
	 * Expects a JSON array and copies the first element's hotDegree into entity.reviewNum. For
	 * example, [{"hotDegree":"12"}] makes the badge show 12. Responses of length 0 or 1 are
	 * ignored, and any parse error is logged without changing the count. The badge update is
	 * posted to the UI thread because showReviewNum touches views.
	 */
	private ClientGetNewsArticalContentListener summary_listener = new ClientGetNewsArticalContentListener() {
		public void onGetNewsArticalContentResponse(String str,
				NewsAppClient.Client_Error error) {
			if (NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS == error) {
				if (str != null&& str.length() > 1) {
					Log.d(TAG,str.toString());
					try {
						JSONArray array = new JSONArray(str);
						entity.reviewNum = array.getJSONObject(0).getString("hotDegree");
						getActivity().runOnUiThread(new Runnable(){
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
			// Cleared on every outcome, including errors, so onDestroyView does not cancel a task
			// that has already finished.
			hotDegreeTask = null;
		}
	};
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		Log.d(TAG, "setArguments");
		bundle = args;
		entity = new UserComColEntity();
		entity.articleUrl = bundle.getString("articleUrl")!=null?bundle.getString("articleUrl"):"";
		entity.contentId = bundle.getString("articleId");
		entity.contentTitle = bundle.getString("title");
		entity.articleType = bundle.getString("articleType");
		entity.sourceName =  bundle.getString("sourceName");
		entity.reviewNum = bundle.getString("reviewNum");
		entity.shareImgUrl = bundle.getString("thumbImgUrl");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Application context, used for preferences, cache directories and toasts.
		context = getActivity().getApplicationContext();
		imgUrls = new ArrayList<String>();
	}
	
	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.news_article_layout, null);
		initViews(v);
		return v;
	}

	 @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Baseline for every timing log, and passed as APP_START_TIME by finishPage.
		startTime = System.currentTimeMillis();
		initDatas();
	}
	 
	@Override
	public void onResume() {
		super.onResume();
		Preferences pref = new Preferences(context);
		if (pref.getBoolean(R.string.pref_key_nightMode, false)) {
			nightMode();
		}
		
		String sinaToken = pref.getString("SINA_TOKEN", "");//新浪微博token
		if(!ShareToYiXin.getInstence().isYXAppInstalled()){//易信安装状态
			share_yixin.setImageResource(R.drawable.yixin_timeline_01);
		}else{
			share_yixin.setImageResource(R.drawable.yixin_timeline);
		}
		
		if(!ShareToWeiXin.getInstance().isWXAppInstalled()){
			share_wx.setImageResource(R.drawable.wx_timeline_01);
		}else{
			share_wx.setImageResource(R.drawable.wx_timeline);
		}
		
		if (sinaToken != null&&sinaToken.length()>0) {
			share_sina.setImageResource(R.drawable.sina_02);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		new Thread(new Runnable() {
			@Override
			public void run() {
				DownLoadImageAgent.getInstance().onCancel(true);
				if (hotDegreeTask != null) {
					ClientTaskManager.getInstance().finishRunningTask(hotDegreeTask);
					hotDegreeTask = null;
				}

				if (shareInfoTask != null) {
					ClientTaskManager.getInstance().finishRunningTask(shareInfoTask);
					shareInfoTask = null;
				}

				if (articleTask != null) {
					ClientTaskManager.getInstance().finishRunningTask(articleTask);
					articleTask = null;
				}
			}
		}).start();

		// 阅读时长统计
		UserActionEntity uae = new UserActionEntity();
		uae.ACTION = UserActionEntity.Action_Info.STAY_TIME.name();
		uae.ACTION_MSG = uae.getStayTimeMsg(UserActionEntity.Stay_Tpye.ARTICLE.name(),
				entity.contentId, getStayTime());
		ActionDao.get(getActivity()).add(uae);
		m_listener = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Collect, comments and share buttons start non-clickable, and the loading mask starts
	 * visible; onPageFinished enables the buttons and the page hides the mask through
	 * hideLoadingMask.
	 */
	private void initViews(View v) {
		finishBtn = (ImageView) v.findViewById(R.id.article_back_btn);
		collectArticle = (ImageView) v.findViewById(R.id.collect_article);
		collectArticle.setVisibility(View.VISIBLE);
		reviewNum = (TextView) v.findViewById(R.id.article_review_num);
		m_webView = (MyWebView) v.findViewById(R.id.article_web);
		loadingMask = (RelativeLayout) v.findViewById(R.id.LoadingMask);
		loadingMask.setVisibility(View.VISIBLE);
		loadingFail = (RelativeLayout) v.findViewById(R.id.loadingFail);
		loadingFail.setOnClickListener(onClickListener);
		openCommentLayout = (RelativeLayout) v.findViewById(R.id.open_more_comment);
		openCommentLayout.setVisibility(View.VISIBLE);
		headerLayout = (RelativeLayout) v.findViewById(R.id.article_header);
		params = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
		articleLayout = (RelativeLayout) v.findViewById(R.id.article_layout);
		footerLayout = (RelativeLayout) v.findViewById(R.id.article_footer);
		divider = (ImageView) v.findViewById(R.id.divider3);
		divider.setVisibility(View.VISIBLE);
		headerdivider = (ImageView) v.findViewById(R.id.header_divider);
		finishBtn.setOnClickListener(onClickListener);
		collectArticle.setOnClickListener(onClickListener);
		collectArticle.setClickable(false);
		openCommentLayout.setOnClickListener(onClickListener);
		openCommentLayout.setClickable(false);
		m_webView.setWebChromeClient(new NewsWebChromeClient(getActivity()));
		m_webView.setWebViewClient(new NewsWebviewClient());
		m_webView.getSettings().setDefaultTextEncodingName("utf-8");
		// Page scripts reach ArticleJsInterface under the global name jsInterface.
		m_webView.addJavascriptInterface(new ArticleJsInterface(), "jsInterface");
		// Makes the header follow the scroll. When the content scrolls from t=100 to t=120,
		// topmargin is -20, so the header moves 20 px up; the result is then clamped between
		// hidden and fully shown. Scroll events are ignored while an animation runs.
		m_webView.setOnCustomScroolChangeListener(new MyWebView.CustomScroolChangeListener() {
			public void onSChanged(int l, int t, int oldl, int oldt) {
				if (!isAnimationRunning) {
					int topmargin = oldt - t;
					params.topMargin += topmargin;
					if (params.topMargin < -headerLayout.getMeasuredHeight()) {
						params.topMargin = -headerLayout.getMeasuredHeight();
					}
					if (params.topMargin > 0) {
						params.topMargin = 0;
					}
					
					// Near the top of the page the state is always PULLDOWN. Elsewhere the scroll
					// direction decides, and a zero delta keeps the previous state.
					if (t < headerLayout.getMeasuredHeight()) {
						mPullState = PullState.PULLDOWN;
					} else {
						if (topmargin > 0) {
							mPullState = PullState.PULLDOWN;
						} else if (topmargin < 0) {
							mPullState = PullState.PULLUP;
						}
					}

					headerLayout.requestLayout();
					// Each scroll event cancels the pending slide, so mToolbarRunnable runs only
					// after scrolling has paused for its delay.
					mHandler.removeCallbacks(mToolbarRunnable);
					if (m_webView.getScrollY() <= 0) {
						params.topMargin = 0;
						headerLayout.requestLayout();
					} else if (params.topMargin != 0
							&& params.topMargin != -headerLayout.getMeasuredHeight()) {
						// animation hide
						mHandler.postDelayed(mToolbarRunnable, 1500);
					} else {
						// Distance from the viewport bottom to the end of the scaled content.
						// Content 1000 at scale 1.5 is 1500; with height 800 and scrollY 700, diff
						// is 0, so the page is at the bottom and the header is brought back after
						// 500 ms.
						float diff = m_webView.getContentHeight()
								* m_webView.getScale()
								- (m_webView.getHeight() + m_webView
										.getScrollY());
						if (diff <= 0.5) {
							Log.d(TAG, "滑动到底部");
							isAnimationRunning = true;
							mPullState = PullState.PULLDOWN;
							mHandler.postDelayed(mToolbarRunnable, 500);
						}
					}
				}
			}
		});
		
		share_sina = (ImageView) v.findViewById(R.id.share_sina);
		share_wx = (ImageView) v.findViewById(R.id.share_wxtimeline);
		share_yixin = (ImageView) v.findViewById(R.id.share_yixin);
		share_sina_layout = (LinearLayout) v.findViewById(R.id.share_sina_layout);
		share_weixin_layout = (LinearLayout) v.findViewById(R.id.share_wxtimeline_layout);
		share_yixin_layout = (LinearLayout) v.findViewById(R.id.share_yixin_layout);
		action_more_layout = (LinearLayout) v.findViewById(R.id.action_more_layout);
		action_more_layout.setVisibility(View.VISIBLE);
		share_sina_layout.setOnClickListener(onClickListener);
		share_weixin_layout.setOnClickListener(onClickListener);
		share_yixin_layout.setOnClickListener(onClickListener);
		action_more_layout.setOnClickListener(onClickListener);
		
		// Sharing stays off until the page has loaded.
		sharebtnClickeable(false);
		Preferences pref = new Preferences(context);
		String sinaToken = pref.getString("SINA_TOKEN", "");
		if (sinaToken != null&&sinaToken.length()>0) {
			share_sina.setImageResource(R.drawable.sina_02);
		}
	}

	private void initDatas() {
		// Without an id in the arguments, the id is derived from the article URL, because
		// getShareInfo needs it.
		if (entity.contentId == null || entity.contentId.length() < 1) {
			entity.contentId = StringUtil.getArticleId(entity.articleUrl);
		}
		String filePath = ClientUtil.getArticleFileCacheDir(context)
				+ File.separator + SecurityUtil.md5(entity.articleUrl);
		Log.d(TAG, "url:" + entity.articleUrl);
		// A cache hit loads the stored file directly; otherwise the HTML is downloaded and cached
		// by m_listener under the same MD5 name.
		if (FileSystemUtil.fileIsExist(
				ClientUtil.getArticleFileCacheDir(context).getAbsolutePath(),
				SecurityUtil.md5(entity.articleUrl))) {
			isLoaded = true;
			loadingUrl(filePath);
		} else {
			loadingData();
		}
		setArticleImgLogo();
		getShareInfo();
		getArticleReviewNum();
		// Shows the count passed in the arguments at once; summary_listener replaces it when the
		// server answers.
		showReviewNum();
	}
	
	/** 获取评论数 */
	private void getArticleReviewNum() {
		hotDegreeTask = GetSummaryHotDegree.getInstence().doGet(summary_listener,entity.articleUrl);
	}

	private void showReviewNum() {
		// The badge is hidden for null or "0"; any other string, even an empty one, is shown as it
		// is.
		if (entity.reviewNum!=null && !entity.reviewNum.equals("0")) {
			reviewNum.setVisibility(View.VISIBLE);
			reviewNum.setText(entity.reviewNum);
		} else {
			reviewNum.setVisibility(View.GONE);
		}
	}
	
	private ClientTaskBase shareInfoTask = null;
	
	private void getShareInfo() {
			shareInfoTask = NewsAppClient.getInstance().getShareContent(s_listener, entity.contentId);
	}
	
	/**
	 * Reads three string fields from the response. get returns null for a missing key, so
	 * getAsString throws and the rest are skipped: if only summary is missing, the two URLs are
	 * updated and shareSummary stays "".
	 */
	private ClientGetChannelListListener s_listener = new ClientGetChannelListListener() {
		
		@Override
		public void onGetNewsListResponse(final JsonObject jsonObj,
				NewsAppClient.Client_Error error) {
			if (error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS && jsonObj != null) {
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

	/**
	 * Puts two bundled placeholder images into the HTML5 image cache directory so the local page
	 * can reference them; bgLogo2_300.png is also used when an image download fails.
	 */
	private void setArticleImgLogo() {
		imgLogo("bglogo_300.png");
		imgLogo("bgLogo2_300.png");
	}

	/**
	 * Copies the asset in 1024-byte chunks only when the file is not already cached. The nested
	 * finally closes the input stream even if closing the output throws. IO errors are only
	 * logged.
	 */
	private void imgLogo(String filename) {
			boolean isExist = FileSystemUtil
					.fileIsExist(ClientUtil
							.getHTML5CacheImageDir(context).getAbsolutePath(),
							filename);
			try {
				if (!isExist) {
					InputStream is = getActivity().getAssets().open(filename);
					FileOutputStream out = null;
					try {
					File f = new File(ClientUtil
							.getHTML5CacheImageDir(context).getAbsolutePath()
							+ File.separator
							+ filename);
					f.getParentFile().mkdirs();
					out = new FileOutputStream(f);
					byte[] buffer = new byte[1024];
					int len = 0;
					while (true) {
						len = is.read(buffer);
						if (len == -1) {
							buffer = null;
							break;
						} else {
							out.write(buffer, 0, len);
						}
					}
					out.flush();
					} finally {
						try {
							if (out != null) {
								out.close();
							}
						} finally {
							is.close();
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Toggles only the three footer share layouts; the more-actions button stays clickable.
	 */
	private void sharebtnClickeable(boolean b) {
		share_weixin_layout.setClickable(b);
		share_sina_layout.setClickable(b);
		share_yixin_layout.setClickable(b);
	}
	
	/**
	 * Accepts the HTML only when it holds both the CSS and the JS placeholder comments. It then
	 * rewrites them, collects the image URLs, writes the result to the cache path that initDatas
	 * checks, and posts the load to mHandler so the WebView is used on the UI thread. Missing
	 * markers, a failed request or an unopenable file all show the fail page.
	 */
	private ClientGetNewsArticalContentListener m_listener = new ClientGetNewsArticalContentListener() {
		public void onGetNewsArticalContentResponse(String articleHtmlStr,
				NewsAppClient.Client_Error error) {
			if (error == NewsAppClient.Client_Error.CLIENT_ERROR_SUCCESS
					&& articleHtmlStr.length() > 1) {
				long loading = System.currentTimeMillis();
				Log.d(TAG, "html下载时间："+((loading-startTime)/1000.0));
				if (articleHtmlStr.contains("<!--client.cssUrl-->")
						&& articleHtmlStr.contains("<!--client.jsUrl-->")) {
					String str = StringUtil.replaceCssJspath(articleHtmlStr);
					imgUrls = StringUtil.getImgUrls(str);
					try {
						String path = ClientUtil.getArticleFileCacheDir(context)
								+ File.separator
								+ SecurityUtil.md5(entity.articleUrl);
						File articleFile = new File(path);
						articleFile.getParentFile().mkdirs();
						FileOutputStream out = new FileOutputStream(articleFile);
						long htmlstart = System.currentTimeMillis();
						Log.d(TAG, "htmljs/css等替换工作："+((htmlstart-loading)/1000.0));
						if (StringUtil.WriteToOutputStream(str, out)) {
							Log.d(TAG, "html写入文件时间"+((System.currentTimeMillis()-htmlstart)/1000.0));
							final String url = path;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									loadingUrl(url);
								}
							});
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
		};
	};
	
	/**
	 * Also the retry action of the fail layout. When offline it shows the fail layout without
	 * sending a request.
	 */
	private void loadingData() {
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
		// Checks for a null activity because the download callback can arrive after the fragment
		// is detached.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					loadingFail.setVisibility(View.VISIBLE);
					loadingMask.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * Re-reads the cached file to collect image URLs, so cached pages still get their images
	 * downloaded in onPageFinished. If the file cannot be opened, imgUrls keeps its old value and
	 * the load is still attempted.
	 */
	private void loadingUrl(String url) {
		if (m_webView != null) {
			try {
				FileInputStream fis = new FileInputStream(new File(url));
				String html = StringUtil.InputStream2String(fis);
				imgUrls = StringUtil.getImgUrls(html);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			m_webView.loadUrl("file://" + url);
		}
	}

	/** 设置正文字号 */
	private void settingWordSize() {
		Log.d(TAG, "设置正文字号");
		settingSizeDialog = new NewsAppBaseDialog(getActivity(), R.style.myDialog);
		settingSizeDialog.setCanceledOnTouchOutside(true);
		View contentView = View.inflate(getActivity(),R.layout.settings_word_size_dialog, null);
		group = (RadioGroup) contentView.findViewById(R.id.radio_group);
		contentView.findViewById(R.id.ok).setOnClickListener(onClickListener);
		contentView.findViewById(R.id.cancle).setOnClickListener(onClickListener);
		settingSizeDialog.setContentView(contentView, 0.925, 0, 0);
		settingSizeDialog.show();
		showDefualtSize();
		group.check(r_id);
	}

	/**
	 * Maps the checked radio button to a size from 1 to 4. No selection (-1) or any other id falls
	 * back to 2. For example, r_btn_3 stores 3 and calls FontSize(3) in the page.
	 */
	private void selectWordSize() {
		Preferences pref = new Preferences(context);
		int sizeId = 0;
		switch (group.getCheckedRadioButtonId()) {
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
		pref.putInt(R.string.pref_key_word_size, sizeId);
		m_webView.loadUrl("javascript:FontSize(" + sizeId + ")");
	}

	/**
	 * The reverse of selectWordSize; any stored value outside 1 to 4 selects r_btn_2.
	 */
	private void showDefualtSize() {
		Preferences pref = new Preferences(context);
		int defualtSize = pref.getInt(R.string.pref_key_word_size, 2);
		switch (defualtSize) {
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
			break;
		}
	}

	/** 分享到微信 */
	private void shareWeixin(int weixinType) {
		try {
			JSONObject json = new JSONObject();
			json.accumulate("SHARE_WX_URL", ShareUtils.changeWXShareUrl(entity.articleUrl));
			json.accumulate("SHARE_WX_TITLE", entity.contentTitle);
			json.accumulate("SHARE_WX_IMG", entity.shareImgUrl);
			json.accumulate("SHARE_WX_DES", shareSummary);
			String jsonStr = json.toString();
			ShareToWeiXin.getInstance().shareToWX(jsonStr, weixinType, getActivity());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/** 分享到易信 */
	private void shareYixin(int yixinType) {
		try {
			JSONObject json = new JSONObject();
			json.accumulate("SHARE_WX_URL", ShareUtils.changeWXShareUrl(entity.articleUrl));
			json.accumulate("SHARE_WX_TITLE", entity.contentTitle);
			json.accumulate("SHARE_WX_IMG", entity.shareImgUrl);
			json.accumulate("SHARE_WX_DES", shareSummary);
			String jsonStr = json.toString();
			ShareToYiXin.getInstence().shareToYX(jsonStr, yixinType, getActivity());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/** 分享到短信 */
	private void shareToMsg() {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sendIntent.putExtra("sms_body", entity.contentTitle+entity.articleUrl.replace("/client/", "/zhnb/"));
		sendIntent.setType("vnd.android-dir/mms-sms");
		try {
			AppApplication.getAppContext().startActivity(sendIntent);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更多
	 */
	private void actionMore() {
		Log.d(TAG, "更多");
		actionMoreDialog = new NewsAppBaseDialog(getActivity(),
				R.style.myDialog);
		actionMoreDialog.setCanceledOnTouchOutside(true);
		View contentView = View.inflate(getActivity(),
				R.layout.action_more_dialog_layout, null);
		weixinFriendLayout = (RelativeLayout) contentView
				.findViewById(R.id.weixin_friend);
		writeReviewLayout = (RelativeLayout) contentView
				.findViewById(R.id.xiegentie);
		msgLayout = (RelativeLayout) contentView.findViewById(R.id.share_msg);
		yixinFriend = (RelativeLayout) contentView.findViewById(R.id.yixin_friend);
		shareQzone = (RelativeLayout) contentView
				.findViewById(R.id.share_qzone);
		shareTQQ = (RelativeLayout) contentView.findViewById(R.id.share_tqq);
		nightModeLayout = (RelativeLayout) contentView
				.findViewById(R.id.night_mode);
		nightModeImg = (ImageView)contentView.findViewById(R.id.night_mode_pic);
		nightModeTv = (TextView)contentView.findViewById(R.id.night_mode_txt);
		Preferences pref = new Preferences(context);
		if (!pref.getBoolean(R.string.pref_key_nightMode, false)) {
			nightModeImg.setBackgroundResource(R.drawable.daymode_popover);
			nightModeTv.setText("夜间模式");
		} else {
			nightModeImg.setBackgroundResource(R.drawable.nightmode_popover);
			nightModeTv.setText("日间模式");
		}
		settings_word_size = (RelativeLayout) contentView
				.findViewById(R.id.settings_word_size);
		settings_word_size.setOnClickListener(onClickListener);
		weixinFriendLayout.setOnClickListener(onClickListener);
		writeReviewLayout.setOnClickListener(onClickListener);
		msgLayout.setOnClickListener(onClickListener);
		nightModeLayout.setOnClickListener(onClickListener);
		yixinFriend.setOnClickListener(onClickListener);
		shareTQQ.setOnClickListener(onClickListener);
		shareQzone.setOnClickListener(onClickListener);
		actionMoreDialog.setContentView(contentView, 0.925, 0, 0);
		actionMoreDialog.show();
	}

	/**
	 * account is stored first because the bind result arrives later through mHandler, and
	 * changeInfoShareArticle shares to it. Without an UP_ACCESSTOKEN the user is sent to log in;
	 * otherwise the account-specific token is checked.
	 */
	private void shareArticle(String accounttype) {
		account = accounttype;
		Preferences pref = new Preferences(context);
		String accessToken = pref.getString("UP_ACCESSTOKEN", "");
		if (accessToken.length() <= 0) {
			bindLogin(accounttype);
		} else {
			BindShare(accounttype);
		}
	}

	/** 登录 */
	private void bindLogin(final String accountType) {
		// Posted to mHandler, which also receives the login result.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				UserPassUtils.getInstance().bindLoginByAccountType(getActivity(), accountType, mHandler);
			}
		});
	}
	
	/** 绑定分享 */
	private void BindShare(String accountType) {
		// Each account type has its own token key: qqWeibo uses QQ_TOKEN, qq uses QZONE_TOKEN and
		// sina uses SINA_TOKEN. With a token it opens the share page, otherwise it starts binding.
		// Any other type does nothing.
		Preferences pref = new Preferences(context);
		if ("qqWeibo".equals(accountType)) {
			String qQToken = pref.getString("QQ_TOKEN", "");
			if (qQToken.length() > 0) {
				openToShare(accountType);
			} else {
				bindUPShareArticle(accountType);
			}
		} else if ("qq".equals(accountType)) {
			String qQToken = pref.getString("QZONE_TOKEN", "");
			if (qQToken.length() > 0) {
				openToShare(accountType);
			} else {
				bindUPShareArticle(accountType);
			}
		} else if ("sina".equals(accountType)) {
			String sinaToken = pref.getString("SINA_TOKEN", "");
			if (sinaToken.length() > 0) {
				openToShare(accountType);
			} else {
				bindUPShareArticle(accountType);
			}
		}
	}
	
	/**
	 * 绑定分享账号
	 */
	private void bindUPShareArticle(String accountType) {
		UserPassUtils.getInstance().bindByAccountType(getActivity(), accountType, mHandler);
	}

	/** 待分享的账号类型 */
	private String account = "";

	/**
	 * Message codes 106 and 107 both pass arg1 on as a bind result, and every other code is
	 * ignored. This handler also runs the posted runnables.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 106:
			case 107:
				changeInfoShareArticle(msg.arg1);
				break;
			}
		};
	};

	/** 绑定成功后分享到对应账号 */
	private void changeInfoShareArticle(int code) {
		// Only arg1 values 0 and -42 count as success. In that case the pending share opens and
		// the logout broadcast is sent on exit.
		if (code == 0
				|| code == -42) {
			if("sina".equals(account)) {
				share_sina.setImageResource(R.drawable.sina_02);
			}
			openToShare(account);
			isSendBroadcast = true;
		}
	}

	/** 回到类表页 */
	private void finishPage() {
		// When the page was opened as an editor push (the extra equals its own key name) or by
		// another app, MainPageActivity is started with CLEAR_TOP and SINGLE_TOP so an existing
		// instance is reused. The host activity is then finished with a slide-out transition.
		isLoaded = true;
		Preferences pref = new Preferences(context);
		if (isSendBroadcast) {
			Intent intent = new Intent("com.cn21.android.news.userpass.logout");
			getActivity().sendBroadcast(intent);
		}
		if ("EDITOR_PUSH_NEWS".equals(bundle.getString("EDITOR_PUSH_NEWS")) || otherAppOpen) {
			AppApplication.app.setInternalActivityParam("APP_START_TIME", startTime);
			pref.putBoolean("PUBLISH_NEW", false);
			Intent intent = new Intent(getActivity(),MainPageActivity.class);//页面切换
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.activity_notmove, R.anim.slide_out_right);
	}
	
	/**
	 * 进入评论列表
	 */
	private void openReviewPage() {
		// shareArticleUrl stays null until s_listener has received the share info.
		if(NetworkUtil.isNetworkAvailable(context)) {
			Intent intent = new Intent(getActivity(),MoreCommentActivity.class);//页面切换
			intent.putExtra("COMMENT_URL", entity.articleUrl);
			intent.putExtra("SHARE_URL", entity.shareArticleUrl);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.activity_notmove);
		}else{
			Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 解析图片json格式
	 */
	private int parserJsonString(String str,List<DisplayPicEntity> list) {
		try {
			int currentIndex = 0;
			JSONObject obj = new JSONObject(str);
			String title = obj.getString("title");
			currentIndex = obj.getInt("currentPicture");
			JSONArray array = obj.getJSONArray("pictureList");
			DisplayPicEntity e = null;
			for (int i = 0; i < array.length(); i++) {
				e = new DisplayPicEntity();
				e.pictureTitle = title;
				JSONObject obj2 = array.getJSONObject(i);
				String pictureUrl = obj2.getString("pictureUrl");
				e.pictureUrl = pictureUrl;
				list.add(e);
			}
			return currentIndex;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return 0;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return 0;
	}
	
	// 按分享网站进入分享页面
	private void openToShare(String siteType) {
		// Sends the server's share URL, not the article URL, together with the title, image and id
		// under SHARE_BUNDLE.
		Intent intent = new Intent(getActivity(), shareArticleActivity.class);// 页面切换
		Bundle bundle = new Bundle();
		bundle.putString("SHARE_SITE", siteType);
		bundle.putString("SHARE_TITLE", entity.contentTitle);
		bundle.putString("SHARE_URL", entity.shareArticleUrl);
		bundle.putString("SHARE_PIC_URL", entity.shareImgUrl);
		bundle.putString("SHARE_ARTICLE_ID", entity.contentId);
		intent.putExtra("SHARE_BUNDLE", bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.activity_notmove);
	}
	
	/**
	 * The comment editor gets the article URL itself, under the SHARE_URL key.
	 */
	private void reviewArticle() {
		Intent intent = new Intent(getActivity(), ReviewActivity.class);// 页面切换
		Bundle bundle = new Bundle();
		bundle.putString("SHARE_URL", entity.articleUrl);
		intent.putExtra("SHARE_BUNDLE", bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.activity_notmove);
	}
	
	/**
	 * Fetches each collected image URL once per page load; imgUrls is cleared at the end so later
	 * calls do nothing until loadingUrl refills it. Cached images and null entries go straight to
	 * the listener, and the rest are queued as download tasks.
	 */
	private void doDownloadImage() {
		Log.d(TAG, "doDownloadImage!");
		if (imgUrls != null) {
			if (imgUrls.size() > 0) {
				for (String url : imgUrls) {
					ClientDownloadImageListenerImpl n_Listener = new ClientDownloadImageListenerImpl();
					if (url != null) {
						// 1.获取imageUrl后缀
						int dotIndex = url.lastIndexOf(".");
						if (dotIndex <= url.lastIndexOf("/")) {
							dotIndex = url.length();
						}
						String type = url.substring(dotIndex);
						String filename = url.substring(url.lastIndexOf("/") + 1,
								dotIndex);
						DownloadFiles.DownloadObject Dobj = new DownloadFiles.DownloadObject();
						Dobj.fileDownUrl = url;
						Dobj.bAbsolute = false;
						Dobj.savePath = filename;
						Dobj.type = type;
						// 2.构造请求参数 filetype [.png|.jpg|,js,.css]
						NewsAppClient.Params p = new NewsAppClient.Params();
						p.put("downloadObject", Dobj);
						// 判断本地有没有该图片文件,无则下载
						if (FileSystemUtil.fileIsExist(ClientUtil
								.getHTML5CacheImageDir(context)
								.getAbsolutePath(), filename)) {
							Log.d("DownLoadImageAgent", "File is cache!=>url:" + url);
							n_Listener.onDownloadFinish(p, true);
						} else {
							ClientTaskBase task = ClientTaskFactory.getClientTask(
									ClientTaskBase.ClientTaskId.NEWS_CLIENT_TASK_DOWNLOAD_IMAGE, p, n_Listener);
							ClientTaskManager.getInstance().execute(task);
						}
					} else {
						n_Listener.onDownloadFinish(null, true);
					}
				}
			}
		}
		imgUrls = null;
	}
	
	/**
	 * Runs for both cached and downloaded images. On failure it deletes any partial file and calls
	 * FileSystemUtil.copyFileTo with the bgLogo2_300.png placeholder and the image's cache path.
	 * In every case with a download object, it tells the page on the UI thread that the image name
	 * is ready. A null param is ignored.
	 */
	private class ClientDownloadImageListenerImpl implements
			ClientDownloadImageListener {
		@Override
		public void onProgressChange(NewsAppClient.Params params, int progress) {
		}

		@Override
		public void onDownloadFinish(NewsAppClient.Params param, boolean status) {
			Log.d(TAG, "image download onDownloadFinish!");
			Log.d(TAG, "param:" + ((param == null) ? "null" : param.toString()));
			if (param != null) {
				Object obj = param.get("downloadObject");
				if (obj != null) {
					if (obj instanceof DownloadFiles.DownloadObject) {
						DownloadFiles.DownloadObject Dobj = (DownloadFiles.DownloadObject) obj;
						final String fileName = Dobj.savePath;
						if (!status) {
							// 下载失败删除缓存文件，并用默认图替代
							String fileDir = ClientUtil.getHTML5CacheImageDir(
									AppApplication.getAppContext()).getAbsolutePath();
							if (FileSystemUtil.fileIsExist(fileDir, fileName)) {
								Log.d("DownLoadImageAgent", "cache file  is Exist!now delete the file because the download is fail!=>fileName:"+fileName);
								FileSystemUtil.delFile(fileDir + "/" + fileName);
							}
							try {
								File des = new File(ClientUtil
										.getHTML5CacheImageDir(context).getAbsolutePath()
										+ File.separator + "bgLogo2_300.png");
								File oldFile = new File(ClientUtil
										.getHTML5CacheImageDir(context).getAbsolutePath()
										+ File.separator + fileName);
								FileSystemUtil.copyFileTo(des, oldFile);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// 通知js图片已就绪
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Log.i(TAG, "nodifyJS imgComplete" + fileName);
								if (m_webView != null) {
									m_webView.loadUrl("javascript:bridge.imageLoaded('"
											+ fileName + "')");
								}
							}
						});
					}
				}
			}
		}
	}
	
	/**
	 * NOTPULL is only the starting state; scrolling sets PULLDOWN or PULLUP.
	 */
	private enum PullState {
		PULLDOWN, PULLUP, NOTPULL
	}
	
	private PullState mPullState = PullState.NOTPULL;
	/**
	 * isAnimation lets only one header slide start at a time; isAnimationRunning makes the scroll
	 * listener ignore events during a slide.
	 */
	private boolean isAnimation = true;
	private boolean isAnimationRunning = false;
	/**
	 * Slides the header to fully shown or fully hidden. With topMargin -40, PULLDOWN moves it 40
	 * px down. With headerHeight 84, PULLUP moves it by -(84 - 40) = -44. When the animation ends
	 * it is cleared and the margin is set to its final value, 0 or minus the measured height, so
	 * the layout matches what is drawn.
	 */
	private Runnable mToolbarRunnable = new Runnable() {
		public void run() {
			if (isAnimation) {
				isAnimation = false;
				int to = -params.topMargin;
				if (mPullState == PullState.PULLUP) {
					to = -(headerHeight + params.topMargin);
				}
				TranslateAnimation ta = new TranslateAnimation(0, 0, 0, to);
				ta.setDuration(300);
				ta.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						isAnimationRunning = true;
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						headerLayout.clearAnimation();
						params.topMargin = 0;
						if (mPullState == PullState.PULLUP) {
							params.topMargin = -headerLayout.getMeasuredHeight();
						}
						headerLayout.requestLayout();
						isAnimation = true;
						isAnimationRunning = false;
					}
				});
				headerLayout.startAnimation(ta);
			}
		}
	};
	/**
	 * One listener serves the fragment's views and both dialogs and dispatches on the view id.
	 * Items from the more-actions dialog dismiss it after acting.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.weixin_friend:// 分享微信朋友
				Log.d(TAG, "分享到微信朋友");
				shareWeixin(1);
				actionMoreDialog.dismiss();
				break;
			case R.id.yixin_friend:// 分享易信朋友
				shareYixin(1);
				actionMoreDialog.dismiss();
				break;
			case R.id.xiegentie:// 写跟帖
				Log.d(TAG, "写评论");
				reviewArticle();
				actionMoreDialog.dismiss();
				break;
			case R.id.share_qzone:// QQ空间
				if (NetworkUtil.isNetworkAvailable(context)) {
					shareArticle("qq");
				} else {
					Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
				}
				actionMoreDialog.dismiss();
				break;
			case R.id.share_tqq:// 腾讯微薄
				if (NetworkUtil.isNetworkAvailable(context)) {
					shareArticle("qqWeibo");
				} else {
					Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
				}
				actionMoreDialog.dismiss();
				break;
			case R.id.settings_word_size:// 设置正文字号
				Log.d(TAG, "设置正文字号");
				settingWordSize();
				actionMoreDialog.dismiss();
				break;
			case R.id.share_msg:// 分享短信
				Log.d(TAG, "分享到短信");
				shareToMsg();
				actionMoreDialog.dismiss();
				break;
			// Toggles the stored flag, tells the page through bridge.isNightMode, recolors the
			// native views and notifies the host. The cast requires the host to be a
			// NewsArticleCentreActivity, or it throws ClassCastException.
			case R.id.night_mode: // 设置夜间模式
				Log.d(TAG, "夜间模式");
				Preferences pref = new Preferences(context);
				if (pref.getBoolean(R.string.pref_key_nightMode, false)) {
					pref.putBoolean(R.string.pref_key_nightMode, false);
					m_webView.loadUrl("javascript:bridge.isNightMode(false)");
					dayTimeMode();
				} else {
					pref.putBoolean(R.string.pref_key_nightMode, true);
					m_webView.loadUrl("javascript:bridge.isNightMode(true)");
					nightMode();
				}
				((NewsArticleCentreActivity) getActivity()).changeNightMode();
				actionMoreDialog.dismiss();
				break;
			case R.id.article_back_btn:// 标题栏返回按钮
				finishPage();
				break;
			case R.id.open_more_comment:// 更多评论
				openReviewPage();
				break;
			case R.id.share_qzone_layout:// 分享到qq空间
				if (NetworkUtil.isNetworkAvailable(context)) {
					shareArticle("qq");
				} else {
					Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
				}
				break;
			// The footer sina button opens the drift-bottle page rather than an account share.
			case R.id.share_sina_layout:// 漂流瓶
				driftBottle();
				break;
			case R.id.action_more_layout:// 更多
				actionMore();
				break;
			case R.id.loadingFail:// 加载失败
				loadingData();
				break;
			case R.id.cancle:// 取消
				settingSizeDialog.dismiss();
				break;
			case R.id.ok:// 确定
				selectWordSize();
				settingSizeDialog.dismiss();
				break;
			// Type 2 is used by both footer buttons, and type 1 by the dialog's friend items.
			case R.id.share_yixin_layout:// 分享到易信朋友圈
				Log.d(TAG, "分享到易信朋友圈");
				shareYixin(2);
				break;
			case R.id.share_wxtimeline_layout:// 分享到微信朋友圈
				Log.d(TAG, "分享到微信朋友圈");
				shareWeixin(2);
				break;
			}
		}
	};
	
	/**
	 * Its methods are called from page scripts on the WebView's JavaScript thread, not the UI
	 * thread, so those that touch views post to runOnUiThread.
	 */
	final class ArticleJsInterface {
		public ArticleJsInterface() {
		}

		/**
		 * The picture list is too large to pass as an extra, so it is stored on the application
		 * under DisplayMyPic's class name, and the intent carries that key and the start index. If
		 * the launch fails, the list is taken back with receiveInternalActivityParam under the
		 * same key.
		 */
		public void openAlbum(String strJson) {
			Log.d(TAG, "openAlbum-->" + strJson);
			List<DisplayPicEntity> list = new ArrayList<DisplayPicEntity>();
			int currentIndex = parserJsonString(strJson,list);

			AppApplication theApp = (AppApplication) getActivity().getApplication();
			theApp.setInternalActivityParam(DisplayMyPic.class.getName(), list);

			Intent intent = new Intent();
			Bundle bd = new Bundle();
			bd.putString("articleUrl", entity.articleUrl);
			intent.putExtra("SHARE_BUNDLE", bd);
			intent.putExtra("activeImageIndex", currentIndex);
			intent.putExtra("imageListKey", DisplayMyPic.class.getName());
			intent.setClass(getActivity(), DisplayMyPic.class);
			try {
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.activity_notmove);
			} catch(Exception e) {
				theApp.receiveInternalActivityParam(DisplayMyPic.class.getName());
			}
		}
		
		public void openReviewArticle() {
			Log.d(TAG, "openReviewArticle");
			reviewArticle();
		}

		/**
		 * Returns 0 until the first onPageFinished has computed the value.
		 */
		public int headerHeight() {
			Log.d(TAG, "headerHeight" + headerHeight);
			return headerHeight;
		}

		public void bindUserPass() {
			Log.d(TAG, "bindUserPass");
			Intent intent = new Intent(getActivity(), BindUPActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.activity_notmove);
		}

		/**
		 * The page decides when the mask goes away; the log measures from both startTime and
		 * pageEnd.
		 */
		public void hideLoadingMask() {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "hideLoadingMask 启动到隐藏遮罩时间："
							+((System.currentTimeMillis()-startTime)/1000.0)+"--渲染结束到隐藏遮罩时间："
							+((System.currentTimeMillis()-pageEnd)/1000.0));
					loadingMask.setVisibility(View.GONE);
				}
			});
		}

		public void openCommentList() {
			Log.d(TAG, "openCommentList");
			openReviewPage();
		}

		public boolean isNetworkAvailable() {
			Log.d(TAG, "isNetworkAvailable");
			return NetworkUtil.isNetworkAvailable(context);
		}

		/**
		 * Turns automatic image loading back on once the page has finished its no-image handling.
		 */
		public void deleteImgUrlComplete() {// 无图模式js调用
			Log.d(TAG, "无图模式js回调");
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					m_webView.getSettings().setLoadsImagesAutomatically(true);
					m_webView.getSettings().setBlockNetworkImage(false);
				}
			});
		}
		
		/** 是否已绑定账号 */
		public boolean isBindUserPass() {
			Log.d(TAG, "isBindUserPass");
			boolean isBind = false;
			// 获取是否绑定状态
			Preferences pref = new Preferences(context);
			String accessToken = pref.getString("UP_ACCESSTOKEN", "");
			if (accessToken != null && accessToken.length() > 0) {
				isBind = true;
			}
			return isBind;
		}

		public String getUPUserToken() {
			Log.d(TAG, "getUPUserToken");
			Preferences pref = new Preferences(context);
			String token = pref.getString("UP_ACCESSTOKEN", "");
			return token;
		}
	}
	
	final class NewsWebviewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pageStart = System.currentTimeMillis();
			Log.d(TAG, "webview height:"+m_webView.getHeight());
			Log.d(TAG, "页面加载开始之前消耗时间："+((pageStart-startTime)/1000.0));
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Preferences pref = new Preferences(context);
			if (headerHeight == 0) {
				float appDensity = ClientUtil.getScreenDensity(context);
				if (appDensity > 1 && appDensity <= 2) {
					headerHeight = (int) (headerLayout.getHeight() * 0.7);
				} else if (appDensity > 2) {
					headerHeight = (int) (headerLayout.getHeight() * 0.3);
				} else {
					headerHeight = (int) (headerLayout.getHeight() * 1.2);
				}
				Log.d(TAG, headerHeight + "");
			}

			boolean isNightMode = pref.getBoolean(R.string.pref_key_nightMode, false);
			m_webView.loadUrl("javascript:bridge.isNightMode(" + isNightMode+ ")");
			// 字体大小 默认中
			int wordSize = pref.getInt(R.string.pref_key_word_size, 2);
			if (wordSize != 2) {
				m_webView.loadUrl("javascript:FontSize(" + wordSize + ")");
			}

			// 无图模式
			String allowLoadImg = pref.getString(R.string.pref_key_no_loadImg, context.getString(R.string.pref_defValue_allow_loadImage));
			if (!allowLoadImg.equals("1")) {
				m_webView.loadUrl("javascript:bridge.noImageMode()");
			}

			if (isLoaded) {
				m_webView.loadUrl("javascript:bridge.imageReplace()");
			}

			if (imgUrls != null) {
				if (imgUrls.size() > 0) {
					doDownloadImage();
				}
			}
			collectArticle.setClickable(true);
			openCommentLayout.setClickable(true);
			sharebtnClickeable(true);
			pageEnd = System.currentTimeMillis();
			Log.d(TAG, "页面加载结束,渲染页面消耗时间"+((pageEnd-pageStart)/1000.0));
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String outUrl = url;
			Log.d(TAG, "外部链接-->" + outUrl);
			if (NetworkUtil.isNetworkAvailable(context)) {
				Intent intent = new Intent(getActivity(),WebActivity.class);
				intent.putExtra("outUrl", outUrl);
				try {
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.activity_notmove);
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
			}
			return true;
		}
	}
	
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
			if (entity != null) {
				if (entity.contentTitle == null || entity.contentTitle.length() < 1) {
					entity.contentTitle = title;
				} 
			}
		}
	}

	/** 日间模式 */
	private void dayTimeMode() {
		headerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_bg_style));
		articleLayout.setBackgroundColor(getResources().getColor(R.color.news_list_bg));
		footerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_bg_style));
		divider.setBackgroundColor(getResources().getColor(R.color.news_list_header_divider));
		loadingFail.setBackgroundColor(getResources().getColor(R.color.news_list_bg));
		loadingMask.setBackgroundColor(getResources().getColor(R.color.news_list_bg));
		headerdivider.setBackgroundColor(getResources().getColor(R.color.news_list_divider));
	}

	/** 夜间模式 */
	private void nightMode() {
		headerLayout.setBackgroundColor(getResources().getColor(R.color.night_header_bg));
		articleLayout.setBackgroundColor(getResources().getColor(R.color.night_news_list_bg));
		footerLayout.setBackgroundColor(getResources().getColor(R.color.night_header_bg));
		divider.setBackgroundColor(getResources().getColor(R.color.night_news_divider));
		loadingFail.setBackgroundColor(getResources().getColor(R.color.night_news_list_bg));
		loadingMask.setBackgroundColor(getResources().getColor(R.color.night_news_list_bg));
		headerdivider.setBackgroundColor(getResources().getColor(R.color.night_news_divider));
	}
	
	/** 漂流瓶 */
	private void driftBottle() {
		// Passes the same title, share URL, image and id that openToShare sends.
		Intent intent = new Intent(getActivity(),PublishBottleActivity.class);// 页面切换
		Bundle bundle = new Bundle();
		bundle.putString("SHARE_TITLE", entity.contentTitle);
		bundle.putString("SHARE_URL", entity.shareArticleUrl);
		bundle.putString("SHARE_PIC_URL", entity.shareImgUrl);
		bundle.putString("SHARE_ARTICLE_ID", entity.contentId);
		intent.putExtra("SHARE_BUNDLE", bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.activity_notmove);
	}
}
