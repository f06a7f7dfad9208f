/*
 * Shows one article in a WebView built from parsed HTML, plus a second WebView that loads a sign
 * page at most twice per calendar day. Images are requested by the article page through a
 * JavaScript interface. Those calls are posted to the main thread and loaded with ImageLoader2,
 * and each result is pushed back to the page as JSON through `bridge.showImage`. `picStateMap` and
 * `picList` are the shared per-image state that the load, click and result paths read and update.
 * The fragment also records reading start and end times through the activity, and it listens on an
 * Otto bus to mirror like and subscribe changes made elsewhere.
 */
package com.cn21.android.news.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.ArticleReportActivity;
import com.cn21.android.news.activity.GestureImageActivity;
import com.cn21.android.news.manage.ArticleReadManager;
import com.cn21.android.news.manage.KjJsInterface;
import com.cn21.android.news.material.event.ArticleLikeEvent;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.material.event.SubscribeEvent;
import com.cn21.android.news.model.ArticleDetailHtmlParse;
import com.cn21.android.news.model.ArticleDetailPicJsEntity;
import com.cn21.android.news.model.ArticleDetailPicStateEntity;
import com.cn21.android.news.model.ArticlePicEntity;
import com.cn21.android.news.model.BlackBoardEntity;
import com.cn21.android.news.utils.ArticleDetailCallback;
import com.cn21.android.news.utils.ArticleUtils;
import com.cn21.android.news.utils.DisplayUtils;
import com.cn21.android.news.utils.ImageLoader2;
import com.cn21.android.news.utils.JsonUtils;
import com.cn21.android.news.utils.ListUtils;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.android.news.utils.LoginUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.PrefsUtils;
import com.cn21.android.news.utils.UrlConstants;
import com.cn21.ued.apm.util.UEDAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArticleDetailFragment extends BaseFragment implements ArticleReadManager.ArticleReaderFragment {

	/**
	 * Secondary WebView (`webview_date`) for the sign page, separate from the inherited
	 * `bodyWebView` that renders the article itself.
	 */
	WebView webView;

    private TextView titleView;

    private TextView reportButton;

	/**
	 * JavaScript interface methods do not run on the UI thread, so they post through this handler
	 * before loading images or touching views.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Per-image loading flag and last known src, keyed by the image id string. It is null until
     * the first `showArticleHtml`, so every mark method null-checks it.
     */
    Map<String, ArticleDetailPicStateEntity> picStateMap;
    
    /**
     * Indexed by the integer value of an image id, so id "3" selects element 3.
     */
    List<ArticlePicEntity> picList;

    /**
     * Gates page-driven image downloads. It is set from the auto-load image preference in
     * `onViewCreated`.
     */
    boolean pageEnabled = true;

    /**
     * True only on Wi-Fi, set in `onInit`. When it is false, key-GIF images load their
     * `keyGifPicUrl` instead of the full picture.
     */
    private boolean gifEnabled = false;

    private boolean readTimeEnabled = false;

    /**
     * Remembers the previous visibility hint, so an end time is written only on a
     * visible-to-hidden change.
     */
    boolean visibleToUser = false;

    private void loadPic(ArticlePicEntity pic) {
    	if (pic != null) {
			// A key GIF without GIF support loads its key image. In every other case `isKeyGif` is
			// cleared, so a later click treats the picture as a normal one that opens the gallery.
			if (pic.isKeyGif == 1 && !gifEnabled) {
				ImageLoader2.loadImage(activity, pic.keyGifPicUrl, new PicLoadCallback(
						this, pic.id));
			} else {
				pic.isKeyGif = 0;
				ImageLoader2.loadImage(activity, pic.picUrl, new PicLoadCallback(this,
						pic.id));
			}
    	}
    }
    
    private void loadWebUrl(String url) {
    	webView.loadUrl(url);
    }

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_article_detail, container, false);
	}

    /**
     * 初始化title view
     */
    private void initTitleViews(){
        titleView = (TextView)rootView.findViewById(R.id.textview_title);
        reportButton = (TextView) rootView.findViewById(R.id.button_report);
        reportButton.setOnClickListener(this);
        titleView.setVisibility(View.VISIBLE);
        reportButton.setVisibility(View.VISIBLE);
    }

	/**
	 * 初始化WebView
	 */
	private void initWebView() {
		webView = (WebView) rootView.findViewById(R.id.webview_date);
		// Zero alpha makes the page background transparent.
		webView.setBackgroundColor(0x00000000);
		WebSettings settings = webView.getSettings();
		// 设置能够解析Javascript
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Both WebViews register an interface under the same name "jsInterface". Each is a
		// different object, so each page reaches only its own handlers.
		webView.addJavascriptInterface(new ArticleDateInterface(activity),
				"jsInterface");
		webView.setWebViewClient(new DateWebViewClient(this));
	}

	@Override
	protected void onInit() {
		super.onInit();
		initWebView();
		// Decided once per init, so changing networks later does not affect already chosen URLs.
		gifEnabled = NetworkUtils.isWifi(activity);
		bodyWebView.addJavascriptInterface(new ArticleJsInterface(activity),
                "jsInterface");
		bodyWebView.setWebViewClient(new ArticleWebViewClient(this));
	}

	@Override
	protected void onScrollProgress(int progress) {
		super.onScrollProgress(progress);
	}

	@Override
	protected void reportReadLength(int read, int total) {
		activity.putReadInfo("totalLen", total);
		activity.putReadInfo("readLen", read);
	}

	private void fetchArticleDetail() {
		ArticleUtils.loadArticleDetail(activity,article, articleId,
				new ArticleDetailCallback() {

					@Override
					public void onDetailParsed(ArticleDetailHtmlParse parse) {
						// The parse can complete after the fragment is detached. Rendering then
						// would touch a dead view.
						if (isAdded()) {
							showArticleHtml(parse);
						}
					}
				});
	}

	public void showArticleHtml(ArticleDetailHtmlParse parse) {
		if (parse != null) {
			picList = parse.picList;
			picStateMap = parse.picStateEntityHashMap;
			// Relative resources in the article HTML resolve against the bundled asset template
			// folder.
			String htmlPrifix = "file:///android_asset/HtmlTemplate/";
			bodyWebView.loadDataWithBaseURL(htmlPrifix, "" + parse.content,
					"text/html", "utf-8", null);
		}
	}

	/**
	 * Tells the page an image is loading and sets the state flag that `onPicClicked` checks, so
	 * repeated taps do not start parallel loads. Nothing is sent when the image has no state
	 * entry.
	 */
	public void markPicLoading(ArticlePicEntity pic) {
		ArticleDetailPicJsEntity picJsEntity = new ArticleDetailPicJsEntity();
		picJsEntity.isFail = 0;
		picJsEntity.isLoading = 1;
		picJsEntity.imageId = pic.id;
		if (picStateMap != null) {
			ArticleDetailPicStateEntity picState = picStateMap.get(pic.id);
			if (picState != null) {
				picState.isLoading = true;
				if (!TextUtils.isEmpty(picState.src)) {
					picJsEntity.src = picState.src;
				} else {
					picJsEntity.src = "";
				}
				if (bodyWebView != null) {
					String picJson = JsonUtils.toJson(picJsEntity);
					// The JSON is embedded between single quotes in a `javascript:` URL and handed
					// to the page's `bridge.showImage`.
					String jsMethod = "javascript:bridge.showImage('" + picJson
							+ "')";
					bodyWebView.loadUrl(jsMethod);
				}
			}
		}
	}

	/**
	 * mark pic as failed
	 */
	public void markPicFailed(ArticlePicEntity pic) {
		ArticleDetailPicJsEntity picJsEntity = new ArticleDetailPicJsEntity();
		picJsEntity.isFail = 1;
		picJsEntity.isLoading = 0;
		picJsEntity.imageId = pic.id;
		picJsEntity.isGif = pic.isGif;
		if (picStateMap != null) {
			ArticleDetailPicStateEntity picState = picStateMap.get(pic.id);
			if (picState != null) {
				picState.isLoading = false;
				if (!TextUtils.isEmpty(picState.src)) {
					picJsEntity.src = picState.src;
				} else {
					picJsEntity.src = "";
				}
				picStateMap.put(pic.id, picState);
				if (bodyWebView != null) {
					String picJson = JsonUtils.toJson(picJsEntity);
					String jsMethod = "javascript:bridge.showImage('" + picJson
							+ "')";
					bodyWebView.loadUrl(jsMethod);
				}
			}
		}

	}

	/**
	 * show pic file
	 */
	public void showPicFile(File file, ArticlePicEntity pic) {
		// The local file path becomes the image src. It is also stored in the state, so later
		// loading or failed marks keep showing this file.
		ArticleDetailPicJsEntity picJsEntity = new ArticleDetailPicJsEntity();
		picJsEntity.imageId = pic.id;
		picJsEntity.isGif = pic.isGif;
		picJsEntity.isKeyGif = pic.isKeyGif;
		picJsEntity.isFail = 0;
		picJsEntity.isLoading = 0;
		picJsEntity.src = file.getAbsolutePath();
		if (picStateMap != null) {
			ArticleDetailPicStateEntity picState = picStateMap.get(pic.id);
			if (picState != null) {
				picState.isLoading = false;
				picState.src = picJsEntity.src;
				picStateMap.put(pic.id, picState);
				if (bodyWebView != null) {
					String picJson = JsonUtils.toJson(picJsEntity);
					String jsMethod = "javascript:bridge.showImage('" + picJson
							+ "')";
					bodyWebView.loadUrl(jsMethod);
				}
			}
		}
	}

	/**
	 * Handles a tap. A failed image that is not loading retries its key-GIF or full URL. A key GIF
	 * that is not loading switches to the full picture. A loaded plain picture opens the gallery
	 * at this index with request code 4096.
	 */
	public void onPicClicked(String imageId) {
		if (article != null && !ListUtils.isEmpty(picList)) {
			// `Integer.valueOf` throws on a non-numeric id, and `get` throws when the index is
			// outside `picList`.
			ArticlePicEntity pic = picList.get(Integer.valueOf(imageId));
			ArticleDetailPicStateEntity picState = picStateMap.get(imageId);
			boolean isLoading = false;
			if (picState != null) {
				isLoading = picState.isLoading;
			}
			if (pic != null) {
				if (pic.isFail == 1) {
					if (!isLoading) {
						markPicLoading(pic);
						if (pic.isKeyGif == 1) {
							ImageLoader2.loadImage(activity, pic.keyGifPicUrl,
									new PicLoadCallback(this, imageId));
						} else {
							ImageLoader2.loadImage(activity, pic.picUrl,
									new PicLoadCallback(this, imageId));
						}
					}
				} else {
					if (pic.isKeyGif == 1) {
						if (!isLoading) {
							markPicLoading(pic);
							pic.isKeyGif = 0;
							ImageLoader2.loadImage(activity, pic.picUrl,
									new PicLoadCallback(this, imageId));
						}
					} else {
						if (pic.isPicLoad == 1) {
							GestureImageActivity.start(activity,
									(ArrayList) picList,
									Integer.valueOf(imageId),
									4096);
						}

					}
				}
			}
		}
	}

	/**
	 * Ignores results that arrive after detach or while the activity finishes. A null, empty or
	 * pathless file marks the picture failed and sets `isFail`, which turns the next tap into a
	 * retry.
	 */
	final void onPicFileReady(File file, ArticlePicEntity pic) {
		if (isAdded()) {
			if (!activity.isFinishing()) {
				if (pic != null) {
					if (file == null || file.length() <= 0) {
						markPicFailed(pic);
						pic.isFail = 1;
					} else {
						if (TextUtils.isEmpty(file.getAbsolutePath())) {
							markPicFailed(pic);
							pic.isFail = 1;
						} else {
							showPicFile(file, pic);
						}
					}
				}

			}
		}
	}

	/**
	 * Null or empty lists do nothing. Otherwise each picture goes through `loadPic` in list order.
	 */
	public void loadPics(List<ArticlePicEntity> pics) {
		if (pics == null || pics.size() == 0) {
			return;
		}
		for (int i = 0; i < pics.size(); i++) {
			loadPic(pics.get(i));
		}
	}

	@Override
	protected void onShow() {
		super.onShow();
		// Runs on every `onShow`, so the detail is fetched again each time the page is shown.
		fetchArticleDetail();
	}

	@Override
	protected void onViewCreated(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
		super.onViewCreated(inflater, container, savedInstanceState);
		pageEnabled = ArticleUtils.isImageAutoLoad();
		loadingView.setVisibility(View.VISIBLE);
        initTitleViews();
		// Paired with `unregister` in `onDestroyView`.
		EventBusHelper.register(this);
	}

	public void loadArticleWebPage() {
		// The show is recorded before loading, so the daily count already includes this display.
		if (shouldShowDateDialog()) {
			//已经显示Date签页外链，设置记录
			recordDateDialogShown();
			int width = DisplayUtils.getScreenWidth(activity);
            // For example, a 1080px-wide screen at density 3 gives the URL
            // "?width=1080&height=270".
            int height = DisplayUtils.dip2px(activity, 90.0F);

			String loadUrl = UrlConstants.DATE_SIGN_URL+ "?width="+width+"&height="+height;
			loadWebUrl(loadUrl);
		} else {
			//不符合规范则隐藏
			if (webView != null) {
				// A hidden view is not reloaded by this method.
				webView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.button_report:
			if (article != null) {
				// Opens the report screen for the current article, and only when an article is
				// present.
				ArticleReportActivity.start(activity, article.id,1);
                activity.applyOpenTransition();
			}
			break;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The start and end writes happen only when `readTimeEnabled` is set. `visibleToUser`
		// keeps a hide without a prior show from recording an end time.
		if (isVisibleToUser) {
			if (readTimeEnabled) {
				activity.putReadInfo("startReadTime",
						System.currentTimeMillis());
			}
		} else {
			if (readTimeEnabled && visibleToUser) {
				activity.putReadInfo("endReadTime",
						System.currentTimeMillis());
			}
		}
		visibleToUser = isVisibleToUser;

	}

	@Override
	public void startReadTimer() {
		if (activity != null) {
			activity.putReadInfo("startReadTime",
							System.currentTimeMillis());
		}
	}

	@Override
	public void endReadTimer() {
		if (activity != null) {
			activity.putReadInfo("endReadTime",
					System.currentTimeMillis());
		}
	}

	@Override
	public int getPageType() {
		return pageType;
	}

    /**
     * Stores "millis&count" in preferences. A same-day value with a count below 2 becomes
     * now&count+1, for example "t&1" becomes "now&2". Any other value, including an empty,
     * malformed or older value, resets to "now&1". `Long.valueOf` and `Integer.valueOf` throw on
     * non-numeric parts.
     */
    public void recordDateDialogShown() {
		String value = PrefsUtils.getString("key_date_web_view","");
		if (!TextUtils.isEmpty(value)){
			String[] values = value.split("&");
			if (values != null && values.length==2){
				long timeMillis = Long.valueOf(values[0]);
				if (DisplayUtils.isSameDay(timeMillis,System.currentTimeMillis())){
					int count = Integer.valueOf(values[1]);
					if (count<2){
						PrefsUtils.putString("key_date_web_view",System.currentTimeMillis()+"&"+(count+1));
						return;
					}
				}
			}
		}
		//否则重置计数
		PrefsUtils.putString("key_date_web_view",System.currentTimeMillis()+"&"+1);
	}

	/**
	 * Returns false only when the stored value is from today and its count exceeds 1. For example,
	 * "today&2" hides the page, while "yesterday&5" or an empty value shows it.
	 */
	private boolean shouldShowDateDialog(){
		String value = PrefsUtils.getString("key_date_web_view","");
		if (!TextUtils.isEmpty(value)){
			String[] values = value.split("&");
			if (values != null && values.length==2){
				long timeMillis = Long.valueOf(values[0]);
				if (DisplayUtils.isSameDay(timeMillis,System.currentTimeMillis())){
					int count = Integer.valueOf(values[1]);

					if (count>1){
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Handlers called by the sign page. Each one checks `isAdded` before using the activity and
	 * changes views only through `runOnUiThread`.
	 */
	final class ArticleDateInterface extends KjJsInterface{

		public ArticleDateInterface(Activity c) {
			super(c);
		}

		@Override
		@JavascriptInterface
		public void login() {
			if (isAdded()) {
				LoginUtils.toLogin(activity);
				// Hides the sign page once the login screen is opened.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						webView.setVisibility(View.GONE);
					}
				});
			}
		}

		@Override
		@JavascriptInterface
		public void openNewHtmlPage(String newUrl) {
			// The base class opens the link. Only an attached fragment also tracks the click
			// event.
			super.openNewHtmlPage(newUrl);
			if (isAdded()) {
				UEDAgent.trackCustomKVEvent(activity,"DateSign_click",null);
			}
		}

		@JavascriptInterface
		public void closeHtmlPage(){
			if (isAdded()) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						webView.setVisibility(View.GONE);
					}
				});

			}
		}

		@JavascriptInterface
		public void dismissLoadingView(){
			if (isAdded()) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Shows the sign page and hides it again after 5000 ms.
						webView.setVisibility(View.VISIBLE);
						mainHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								LogUtils.info("ArticleDetail","dismissLoadingView");
								webView.setVisibility(View.GONE);
							}
						},5000);
					}
				});

			}
		}
	}

	final class ArticleJsInterface extends KjJsInterface{

		public ArticleJsInterface(Activity c) {
			super(c);
		}

		@JavascriptInterface
		public void downloadImage(String imageId) {
			// `isScrollRequest` makes each image load at most once from page requests. A bad id,
			// an out-of-range index or a missing state entry throws and is caught and printed
			// here.
			if (pageEnabled) {
				try {
					final ArticlePicEntity pic = picList.get(Integer.valueOf(imageId));
					ArticleDetailPicStateEntity picState = picStateMap
							.get(imageId);
					boolean isScrollRequest = picState.isScrollRequest;
					if (pic != null && !isScrollRequest) {
						picState.isScrollRequest = true;
						mainHandler.post(new Runnable() {

							@Override
							public void run() {
								loadPic(pic);
							}
						});

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

		@JavascriptInterface
		public void imgClick(final String imageId) {
			// Posted to the main thread because `onPicClicked` may load images and start an
			// activity.
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					onPicClicked(imageId);

				}
			});
		}

	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the sign WebView is destroyed here. `removeAllViews` runs first, and failures are
        // caught and printed.
        if (webView!=null){
            try{
				webView.removeAllViews();
                webView.destroy();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBusHelper.unregister(this);
	}

	@com.squareup.otto.Subscribe
	public void onArticleLike(ArticleLikeEvent event){
		// Ignores events sent by this user and events for other articles. Type 0 sets unliked, 1
		// sets liked and resets the unlike button, 2 checks unlike and clears the like, and 3
		// unchecks unlike. The count comes from the event.
		if (event != null && !event.senderId.equals(userId) && articleDetail != null && articleDetail.articleId.equals(event.articleId)
				&& articleDetail.article != null) {
			switch (event.type) {
			case 0:
				updateLikeState(false, event.likeCount);
				break;
			case 1:
				updateLikeState(true,event.likeCount);
                refreshUnlikeButton(false);
				break;
			case 2:
				setUnlikeChecked(true);
				updateLikeState(false, event.likeCount);
				break;
			case 3:
				setUnlikeChecked(false);
				break;
			default:
				break;
			}
		}
	}

	@com.squareup.otto.Subscribe
	public void onSubscribe(SubscribeEvent event){
		// Acts only when the event came from another user and the view is ready and attached. Each
		// related topic whose `tpid` matches gets the new state, and the adapter and that row are
		// refreshed.
		if (event != null && !userId.equals(event.senderId)&& isReady && articleDetail != null && isAdded() && !ListUtils.isEmpty(articleDetail.relatedTopics)) {
			for (int i=0; i<articleDetail.relatedTopics.size();i++){
				BlackBoardEntity item = articleDetail.relatedTopics.get(i);
				if (item!=null && event.topicId.equals(item.tpid)) {
					item.isSubscribe = event.subscribeState;
                    topicAdapter.setTopics(articleDetail.relatedTopics);
					topicView.refreshItem(i);
				}
			}
		}
	}

}
