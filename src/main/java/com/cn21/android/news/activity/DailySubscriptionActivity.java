/*
 * Shows a subscription web page in a WebView whose script can add, remove and list subscribed
 * columns through a JavaScript bridge object. The bridge edits the shared added-subscriptions list
 * held by the GetPressSubscriptionsManager singleton. onCreate wires the views, and every onResume
 * reloads the page when a network is available. When each page finishes loading, the saved
 * night-mode flag is pushed into the page. Leaving through the header button or the back key runs
 * finishPage, which refreshes the manager's list and broadcasts a refresh intent before closing.
 */
package com.cn21.android.news.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.business.GetPressSubscriptionsManager;
import com.cn21.android.news.dao.entity.SubscriptionDetailEntity;
import com.cn21.android.news.utils.Log;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.Preferences;
import com.cn21.android.news.utils.ToastUtil;
import com.cn21.android.news.webview.MyChromeClient;
import com.cn21.android.news.webview.MyWebView;
import com.cn21.android.news.webview.MyWebViewClient;

import java.util.List;

public class DailySubscriptionActivity extends BaseActivity implements View.OnClickListener {

	private String TAG = "DailySubscriptionActivity";
	private ProgressBar webPBar;
	
	private MyWebView mWebView = null;
	private String urlString = "http://portal.example/zy/zt/2014/toubandy/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.daily_subscription);
		initViews();
	}

	private void initViews() {
		webPBar = (ProgressBar) findViewById(R.id.progress);
		mWebView =  (MyWebView)findViewById(R.id.browserWebView);
		
		mWebView.setWebChromeClient(new NewsWebChromeClient(this));
		mWebView.setWebViewClient(new NewsWebviewClient());
		
		// The listener passes each touch to the activity's onTouchEvent and returns false, so the
		// WebView still handles the touch itself.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			  public boolean onTouch(View v, MotionEvent event) {
				  onTouchEvent(event);
				  return false;
			  }
		});
		
		// Page script reaches the ArticleJsInterface methods through the global name jsInterface.
		mWebView.addJavascriptInterface(new ArticleJsInterface(), "jsInterface");
		
		findViewById(R.id.article_back_btn).setOnClickListener(this);

		TextView headerTitle = (TextView)findViewById(R.id.header_title);
		headerTitle.setVisibility(View.VISIBLE);
		headerTitle.setText("每日订阅");
	}

	private void loadingUrl(String url){
		// With no network, nothing is loaded and a short toast is shown instead.
		if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			mWebView.loadUrl(urlString);
		}else {
			ToastUtil.showShortToast(this, "加载失败");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.article_back_btn) {
			finishPage();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishPage();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// This runs on every resume, so returning to the activity reloads the page from the start.
		loadingUrl(urlString);
	}
	
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	@Override
	public void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		// The field is nulled after destroy, so a second detach call does nothing.
		if(mWebView!=null) {
			Log.d(TAG, "onDetachedFromWindow---webview");
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
	}
	
    @Override
    protected void finishPage() {
    	
    	// The manager's list is refreshed before the broadcast, so receivers of the refresh action
    	// see the updated subscriptions.
    	GetPressSubscriptionsManager.getInstance().refreshSubsList();
    	
    	Intent boardcastIntent = new Intent("com.cn21.android.news.presssubs.refresh");
		sendBroadcast(boardcastIntent);
    	
        super.finishPage();
    }
	
	class ArticleJsInterface {

		public ArticleJsInterface() {
			Log.d(TAG, "ArticleJsInterface create");
		}

		/**
		 * The new entity is marked checked and appended to the manager's shared list. Adding the
		 * same listIds twice creates two entries, and the method always reports true.
		 */
		public boolean subScribeColumn(String listIds, String thumbImgUrl, String title, String summary) {
			Log.d(TAG, "subscribeColumn:" + listIds);
			
			SubscriptionDetailEntity entity = new SubscriptionDetailEntity();
			
			entity.listIds = listIds;
			entity.thumbImgUrl = thumbImgUrl;
			entity.title = title;
			entity.summary = summary;
			entity.isChecked = true;
			
			List<SubscriptionDetailEntity> lists = GetPressSubscriptionsManager.getInstance().getSubsAddedList();
			
			lists.add(entity);
			
			return true;
		}

		public boolean unsubscribeColumn(String listIds) {
			Log.d(TAG, "unsubscribeColumn:" + listIds);
			
			List<SubscriptionDetailEntity> lists = GetPressSubscriptionsManager.getInstance().getSubsAddedList();
			// The loop breaks right after the removal, so the iterator is not advanced over the
			// changed list. Only the first entry whose listIds matches is removed.
			for (SubscriptionDetailEntity entity  : lists) {
				if (listIds.equals(entity.listIds)) {
					lists.remove(entity);
					break;
				}
			}
			return true;
		}

		public String getSubscribedColumns() {
			List<SubscriptionDetailEntity> entitys = GetPressSubscriptionsManager.getInstance().getSubsAddedList();
			
			StringBuilder builder = new StringBuilder();
			
			// For entries with listIds "a" and "b", the builder holds "a,b,", which is trimmed
			// below to "a,b". An empty list returns "".
			for (int i = 0; i < entitys.size(); i++) {
				builder.append(entitys.get(i).listIds).append(",");
			}
			
			String columnstr = builder.toString();
			
			// drop the trailing separator
			if (columnstr.length() > 0) {
				columnstr = columnstr.substring(0, columnstr.length() - 1);
			}
			
			Log.d(TAG, "getSubscribedColumns:" + columnstr);
			return columnstr;
		}

		public void openNewsList(String listIds, String thumbImgUrl, String title, String summary) {
			Log.d(TAG, "openNewsList:" + title);

			NewsListActivity.actionNewsListActivity(DailySubscriptionActivity.this, listIds, thumbImgUrl, title, summary);
		}
	}

	final class NewsWebChromeClient extends MyChromeClient {

		public NewsWebChromeClient(Context context) {
			super(context);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Below 100 the bar shows the current progress. At 100 it is hidden.
			if (newProgress < 100) {
				webPBar.setVisibility(View.VISIBLE);
				webPBar.setProgress(newProgress);
			} else {
				webPBar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	}

	final class NewsWebviewClient extends MyWebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);

			// The night-mode preference defaults to false when it has never been set.
			boolean isNightMode = new Preferences(AppApplication.getAppContext()).getBoolean(
					R.string.pref_key_nightMode, false);

			// The boolean is concatenated as the literal true or false, so the page's
			// bridge.isNightMode receives a JavaScript boolean.
			mWebView.loadUrl("javascript:bridge.isNightMode(" + isNightMode + ")");

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
