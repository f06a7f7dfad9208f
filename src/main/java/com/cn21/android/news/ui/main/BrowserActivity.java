/*
 * Shows any URL in a WebView under a toolbar, taking the title, the URL and a go-back flag from
 * intent extras that the static start helpers write. onCreate reads those extras before initViews,
 * so the toolbar title and the first load see them. The WebView gets JavaScript, DOM storage, no
 * cache, a bridge named jsInterface, and two inner clients that drive the progress bar, the
 * fallback title and link handling. Image picks arrive on the event bus and go back to the page as
 * JavaScript calls, and activity results are passed to the bridge's photo manager.
 */
package com.cn21.android.news.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cn21.android.news.R;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.base.PayBaseActivity;
import com.cn21.android.news.flowcon.FlowConManager;
import com.cn21.android.news.manage.KjJsInterface;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.model.ImageBean;
import com.cn21.android.news.utils.ActivityNavigator;
import com.cn21.android.news.utils.Logger;
import com.cn21.android.news.utils.UrlInterceptor;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.ued.apm.util.UEDAgent;
import com.squareup.otto.Subscribe;

/**
 * 打开URL的通用页面
 */
public class BrowserActivity extends BaseActivity {

    private String TAG = BrowserActivity.class.getSimpleName();

    private PayBaseActivity hostActivity;

    protected ToolBarView toolBar;
    protected WebView webView;
    private ProgressBar progressBar;

    private KjJsInterface jsInterface;

    protected String url;

    private String title;
    /**
     * Gates goBackOrFinish: when false, the back key closes the activity even if the WebView has
     * history.
     */
    private boolean canGoBack = false;

    /**
     * Comes from the "from" extra, or -1 when it is absent; only the value -5233 triggers the
     * tracking event in initViews.
     */
    protected int from = -1;

    /**
     * 用于打开某个网页
     */
    public static void start(Context context, String title, String url) {
        // Passes false, so pages opened this way close on back instead of walking their history.
        startWithBack(context, title, url, false);
    }

    public static void startWithBack(Context context, String title, String url, boolean isNeedGoBack) {
        startWithClass(context, title, url, BrowserActivity.class, isNeedGoBack);
    }

    /**
     * Shared by both helpers and by subclasses that pass their own class; context is cast to
     * Activity, so callers must pass an Activity.
     */
    protected static void startWithClass(Context context, String title, String url, Class<?> clazz, boolean isNeedGoBack) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra("key_browser_title", title);
        intent.putExtra("key_browser_url", url);
        intent.putExtra("key_is_need_go_back", isNeedGoBack);
        ActivityNavigator.startActivityWithAnim((Activity) context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_layout);
        hostActivity = this;
        BusProvider.register(this);
        from = getIntent().getIntExtra("from", -1);
        title = getIntent().getStringExtra("key_browser_title");
        url = getIntent().getStringExtra("key_browser_url");
        // Defaults to true only when the extra is missing, as for intents built elsewhere; the
        // static helpers always set it.
        canGoBack = getIntent().getBooleanExtra("key_is_need_go_back", true);

        initViews();
    }

    private void initViews() {
        initToolBar();

        progressBar = (ProgressBar) findViewById(R.id.browser_progress);
        webView = (WebView) findViewById(R.id.browser_webview);
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        // Every load goes to the network instead of the WebView cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        jsInterface = new KjJsInterface(this);
        // Page scripts reach the bridge under the global name jsInterface; replies to image picks
        // go back through bridge.* functions in setChooseImageEvent.
        webView.addJavascriptInterface(jsInterface, "jsInterface");
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new WebViewHandler());

        settings.setAllowUniversalAccessFromFileURLs(false);

        // A null or empty URL leaves the WebView blank; when there is one, the proxy is applied
        // before loading so that it covers the first request.
        if (url != null && url.length() > 0) {
            FlowConManager.getInstance().applyWebViewProxy(webView);
            webView.loadUrl(url);
        }
        if (from == -5233) {
            UEDAgent.trackCustomKVEvent(this, "clickNews", null, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo manager exists only after the bridge creates it, so results before then are
        // dropped.
        if (jsInterface != null && jsInterface.mPhotoManager != null) {
            jsInterface.mPhotoManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Delivered by the bus registered in onCreate. A non-empty imgType means an upload finished,
     * and both type and URL go to bridge.uploadFileFinished; otherwise only picUrl goes to
     * bridge.setImageUrl.
     */
    @Subscribe
    public void setChooseImageEvent(ImageBean imageBean) {
        if (imageBean != null && webView != null) {
            if (!TextUtils.isEmpty(imageBean.imgType)) {
                webView.loadUrl("javascript:bridge.uploadFileFinished('" + imageBean.imgType + "','" + imageBean.picUrl + "')");
            } else {
                webView.loadUrl("javascript:bridge.setImageUrl('" + imageBean.picUrl + "')");
            }
        }
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.browser_header);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(title);
        toolBar.setRightTxtVisibility(View.GONE);
        // Only below API 21 does the left icon get this selector background.
        if (Build.VERSION.SDK_INT < 21) {
            toolBar.setLeftIvBg(R.drawable.article_detail_layout_selector);
        }
        toolBar.setCenterTxtColor(getResources().getColor(R.color.common_3e));
        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onLeftClick() {
                finishActivity();
            }

            @Override
            public void onRightTextClick() {

            }

            @Override
            public void onRightIconClick() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    protected void goBackOrFinish() {
        // All three must hold: the view still exists, it has history, and the launcher allowed
        // going back. Example: after start() and three followed links, back still finishes because
        // the flag is false.
        if (webView != null && webView.canGoBack() && canGoBack) {
            webView.goBack();
        } else {
            finishActivity();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Destroys the WebView at window detach and nulls the field, so the null check in
        // onDestroy then skips the second teardown.
        if (webView != null) {
            Logger.debug(TAG, "onDetachedFromWindow---webview");
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
        if (webView != null) {
            try {
                // Any exception from the proxy reset or destroy is swallowed so that teardown
                // completes.
                FlowConManager.getInstance().applyProxyToWebView(webView);
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            } catch (Exception e) {
            }
        }
    }

    final class ChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The page's own title is shown only when the intent supplied none.
            if (toolBar != null && TextUtils.isEmpty(BrowserActivity.this.title)) {
                toolBar.setCenterTitleTxt(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // The bar shows while loading and hides once progress reaches 100.
            if (newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            } else {
                progressBar.setVisibility(View.GONE);
            }

        }

    }

    final class WebViewHandler extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!TextUtils.isEmpty(url) && url.contains("sinaweibo://")) {
                UEDAgent.trackCustomKVEvent(mContext, "article_openSina_click", null, null);
            }
            Logger.info(TAG, "shouldOverrideUrlLoading-------------" + url);
            // UrlInterceptor decides; a true result stops the WebView from loading the URL itself.
            return UrlInterceptor.handleUrl(mContext, view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.getSettings().setJavaScriptEnabled(true);
            Logger.info(TAG, "onPageFinished----------------" + url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Reports the failure to FlowConManager under this activity's name, as the other
            // overload does.
            FlowConManager.getInstance().handleNetworkFailure("BrowserActivity");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            FlowConManager.getInstance().handleNetworkFailure("BrowserActivity");
        }
    }

}
