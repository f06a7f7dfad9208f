/*
 * Shows a web page full-screen, with title, URL and a back-navigation flag passed as intent extras
 * by startBrowser. onCreate reads the extras, then initWebView builds the toolbar, enables DOM
 * storage and JavaScript, syncs login cookies and loads the URL. Both the toolbar arrow and the
 * system back key go through goBackOrFinish. The WebView is destroyed in onDetachedFromWindow or
 * onDestroy, whichever runs first, and nulled so the other skips it.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.cn21.android.news.R;
import com.cn21.android.news.core.LoginManager;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;

public class BrowserActivity extends BaseActivity
{
  private BaseActivity3 browserActivity;
  protected ToolBarView toolBar;
  ProgressBar progressBar;
  protected WebView webView;
  String tag = BrowserActivity.class.getSimpleName();
  private String title;
  protected String url;
  private boolean needGoBack = false;

  /**
   * Takes the target class so subclasses reuse the same extras; the context is cast to Activity,
   * so it has to be one.
   */
  protected static void startBrowser(Context context, String title, String openUrl, Class<?> targetClass, boolean needGoBack)
  {
    Intent intent = new Intent(context, targetClass);
    intent.putExtra("key_browser_title", title);
    intent.putExtra("key_browser_url", openUrl);
    intent.putExtra("key_is_need_go_back", needGoBack);
    ActivityUtils.startActivity((Activity)context, intent);
  }

  public static void startBrowser(Context context, String title, String openUrl, boolean needGoBack)
  {
    startBrowser(context, title, openUrl, BrowserActivity.class, needGoBack);
  }

  private void initWebView()
  {
    initToolBar();
    this.progressBar = ((ProgressBar)findViewById(R.id.pb_progress));
    this.webView = ((WebView)findViewById(R.id.webview));
    WebSettings settings = this.webView.getSettings();
    settings.setDomStorageEnabled(true);
    settings.setJavaScriptEnabled(true);
    this.webView.setWebChromeClient(new BrowserChromeClient(this));
    this.webView.setWebViewClient(new BrowserWebViewClient(this));
    // Only a non-empty URL is loaded, and LoginManager's cookies are synced into the WebView
    // before that first load.
    if ((this.url != null) && (this.url.length() > 0))
    {
      LoginManager.getInstance().syncCookie(this.webView);
      this.webView.loadUrl(this.url);
    }
  }

  public static void open(Context context, String title, String url)
  {
    startBrowser(context, title, url, false);
  }

  private void initToolBar()
  {
    this.toolBar = ((ToolBarView)findViewById(R.id.browser_toolbar));
    setSupportActionBar(this.toolBar);
    this.toolBar.setCenterTitleTxt(this.title);
    // 8 is View.GONE, hiding the right text.
    this.toolBar.setRightTxtVisibility(8);
    this.toolBar.setLeftIvResource(R.mipmap.icon_back);
    if (Build.VERSION.SDK_INT < 21)
    {
      this.toolBar.setLeftIvBg(R.drawable.article_detail_layout_selector);
    }
    this.toolBar.setCenterTxtColor(getResources().getColor(R.color.common_3e));
    this.toolBar.setClickListener(new ToolBarListener()
    {
      @Override
      public void onLeftClick()
      {
        BrowserActivity.this.closeActivity();
      }

      @Override
      public void onCenterClick()
      {
      }

      @Override
      public void onRightClick()
      {
      }
    });
  }

  protected void goBackOrFinish()
  {
    // Steps back in page history only when the caller asked for it and history exists; otherwise
    // the screen closes.
    if ((this.webView != null) && (this.webView.canGoBack()) && (this.needGoBack))
      this.webView.goBack();
    else
      closeActivity();
  }

  @Override
  public void onAttachedToWindow()
  {
    super.onAttachedToWindow();
  }

  @Override
  public void onBackPressed()
  {
    goBackOrFinish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_browser);
    this.browserActivity = this;
    this.title = getIntent().getStringExtra("key_browser_title");
    this.url = getIntent().getStringExtra("key_browser_url");
    this.needGoBack = getIntent().getBooleanExtra("key_is_need_go_back", false);
    initWebView();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    if (this.webView != null)
    {
      this.webView.removeAllViews();
      this.webView.destroy();
      // Nulling the field makes the teardown in onDetachedFromWindow skip an already destroyed
      // WebView.
      this.webView = null;
    }
  }

  @Override
  public void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    if (this.webView != null)
    {
      LogUtils.debug(this.tag, "onDetachedFromWindow---webview");
      this.webView.removeAllViews();
      this.webView.destroy();
      this.webView = null;
    }
  }
}
