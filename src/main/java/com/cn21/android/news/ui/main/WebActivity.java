package com.cn21.android.news.ui.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.cn21.android.news.flowcon.FlowConManager;
import com.cn21.android.news.manage.AsyncExecutor;
import com.cn21.android.news.manage.KjJsInterface;
import com.cn21.android.news.material.events.BindEvent;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.ToCashEvent;
import com.cn21.android.news.material.events.UserInfoEvent;
import com.cn21.android.news.model.ImageBean;
import com.cn21.android.news.utils.ActivityNavigator;
import com.cn21.android.news.utils.AppUtils;
import com.cn21.android.news.utils.DebugLog;
import com.cn21.android.news.utils.FileCacheUtil;
import com.cn21.android.news.utils.PrefsHelper;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.UrlInterceptor;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.ToolBarView;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class WebActivity extends BaseActivity implements View.OnClickListener {
    private String title;
    private String url;
    private ToolBarView toolBar;
    private ProgressBar progressBar;
    private WebView webView;
    private String tag = WebActivity.class.getSimpleName();
    private boolean loadContent = false; //内容是否是不需要获取url地址，而直接输入的内容

    /**
     * Kept as a field so onActivityResult can forward results to its photo manager.
     */
    private KjJsInterface jsInterface;

    /**
     * The context is cast to Activity, so passing any other kind of Context throws
     * ClassCastException.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("key_browser_title", title);
        intent.putExtra("key_browser_url", url);
        ActivityNavigator.startActivityWithAnim((Activity) context, intent);
    }

    /**
     * Same extras as start; the caller receives 102 in onActivityResult when the screen is closed
     * with back.
     */
    public static void startForResult(Activity activity, String title, String url, int requestCode) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("key_browser_title", title);
        intent.putExtra("key_browser_url", url);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.browser_layout);
        if (getIntent() != null) {
            title = getIntent().getStringExtra("key_browser_title");
            url = getIntent().getStringExtra("key_browser_url");
            // Neither start method sets this flag, so callers wanting content mode must add it to
            // the intent themselves.
            loadContent = getIntent().getBooleanExtra("isLoadContent", false);
        }
        // Must stay paired with the unregisterReceiver call in onDestroy; unregistering a receiver
        // that was never registered throws.
        registerReceiver(shareReceiver, new IntentFilter("com.cn21.breaking.news.activity.share.broadcast"));
        initWebView();
    }

    private void initWebView() {
        initToolBar();
        progressBar = (ProgressBar) findViewById(R.id.browser_progress);
        webView = (WebView) findViewById(R.id.browser_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        jsInterface = new KjJsInterface(this);
        // Page scripts reach the bridge under the name "jsInterface".
        webView.addJavascriptInterface(jsInterface, "jsInterface");
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new PageWebViewClient());
        DebugLog.debug(tag, "browserUrl : " + url);
        if (loadContent) {
            // In content mode url holds HTML markup; missing content or an empty
            // heading-plus-paragraph is replaced by a placeholder paragraph.
            if (url == null || "".equals(url) || "<h1></h1><p></p>".equals(url)) {
                url = "<p>暂无介绍</p>";
            }
            // The text is prefixed with a body tag that fixes the width and wraps long words.
            webView.loadData("<body width=320px style='word-wrap:break-word;'>" + url, "text/html; charset=UTF-8", null);
        } else {
            // With no url nothing is loaded and the page stays blank, while the toolbar still
            // works.
            if (url == null || url.length() <= 0)
                return;

            // The proxy is applied only on this URL path, not for direct content.
            FlowConManager.getInstance().applyWebViewProxy(webView);
            if (url.startsWith("local://")) {
                // From API 16 the setter exists directly; older versions reach it through
                // reflection, and failures there are only printed.
                if (Build.VERSION.SDK_INT >= 16) {
                    webSettings.setAllowUniversalAccessFromFileURLs(false);
                } else {
                    //低版本通过反射关闭
                    try {
                        Method m = webSettings.getClass().getMethod("setAllowUniversalAccessFromFileURLs", new Class[]{boolean.class});
                        if (m != null) {
                            m.invoke(webSettings, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //本地模板页面，拼接url中最后一段路径后在主线程加载
                AsyncExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The template location is resolved off the main thread, and loading is
                        // posted back because WebView must be used on the main thread.
                        String htmlUrl = FileCacheUtil.getLocalTopicContentUrl(mContext, "HtmlTemplate/discovery/index.html");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // onDestroy may have run meanwhile and nulled the WebView.
                                if (webView == null) {
                                    return;
                                }
                                int indexHtml = url.lastIndexOf("/");
                                webView.loadUrl(htmlUrl + url.substring(indexHtml));
                            }
                        });
                    }
                });

            } else {
                webView.loadUrl(url);
            }
        }
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.browser_header);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(title);
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setLeftIvResource(R.mipmap.icon_back);
        if (Build.VERSION.SDK_INT < 21) {
            toolBar.setLeftIvBg(R.drawable.article_detail_layout_selector);
        }
        toolBar.setCenterTxtColor(getResources().getColor(R.color.common_3e));
        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onLeftClick() {
                // The toolbar back button and the system back key both report 102.
                setResult(102);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo picking started from the page depends on results being forwarded here.
        if (jsInterface != null && jsInterface.mPhotoManager != null) {
            jsInterface.mPhotoManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe
    public void onLogin(UserInfoEvent event) {
        // Only state 1 triggers the page callback; other states are ignored.
        switch (event.state) {
            case 1:
                notifyLogin();
                break;
        }
    }

    @Subscribe
    public void setChooseImageEvent(ImageBean image) {
        if (image != null && webView != null) {
            // With an image type the page's upload-finished handler receives type and URL;
            // otherwise only the URL is passed to setImageUrl.
            if (!TextUtils.isEmpty(image.imgType)) {
                webView.loadUrl("javascript:bridge.uploadFileFinished('" + image.imgType + "','" + image.picUrl + "')");
            } else {
                webView.loadUrl("javascript:bridge.setImageUrl('" + image.picUrl + "')");
            }
        }
    }

    /**
     * 当登陆成功的时候，调用js通知页面
     */
    public void notifyLogin() {
        // Parameters are signed by SignUtil2 and only the resulting string is handed to the page's
        // loginIsOK.
        Map<String, String> loginparams = new HashMap<String, String>();
        loginparams.put("openid", UserInfoUtil.getOpenId());
        // Timestamp is in milliseconds, as a decimal string.
        loginparams.put("timestamp", System.currentTimeMillis() + "");
        loginparams.put("deviceID", AppUtils.getDeviceId(this));
        loginparams.put("isOldUser", PrefsHelper.getInt("key_is_old_user", 0) + "");
        loginparams.put("clientType", "2");
        loginparams.put("clientVersion", AppUtils.getAppVersionCode(this) + "");
        loginparams.put("channelId", AppUtils.getAppChannel(this) + "");
        String sign = SignUtil2.encryptParams(loginparams);
        webView.loadUrl("javascript:loginIsOK('" + sign + "')");
    }

    /**
     * 当分享成功的时候，调用js通知页面
     */
    public void notifyShareOk() {
        // A smaller set than login: only openid, timestamp and device ID are signed.
        Map<String, String> shareparams = new HashMap<String, String>();
        shareparams.put("openid", UserInfoUtil.getOpenId());
        shareparams.put("timestamp", System.currentTimeMillis() + "");
        shareparams.put("deviceID", AppUtils.getDeviceId(this));
        String sign = SignUtil2.encryptParams(shareparams);
        webView.loadUrl("javascript:shareToFriendIsOK('" + sign + "')");
    }

    /**
     * 当绑定手机成功的时候，调用js通知页面
     */
    public void notifyBindMobileOk() {
        webView.loadUrl("javascript:bindMobileIsOK()");
    }


    /**
     * Main-looper handler used to bring template loading back from the background task.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the registered filter already limits it to
            // this one.
            if (intent.getAction().equals("com.cn21.breaking.news.activity.share.broadcast")) {
                notifyShareOk();
            }
        }
    };

    /**
     * 发送提现事件
     */
    public void postToCashEvent() {
        BusProvider.setToCashEvent(new ToCashEvent());
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Below 100 the bar is shown with the value, e.g. 40 shows a bar at 40; at 100 it is hidden.
     */
    final class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    final class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // UrlInterceptor decides; true means the WebView does not load the URL itself.
            boolean shouldOverride = UrlInterceptor.handleUrl(mContext, view, url);
            return shouldOverride;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * This overload is delivered from API 23 and can report failures of any resource, not just
         * the main page; each failure asks FlowConManager to refresh the proxy.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            FlowConManager.getInstance().refreshProxy();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            FlowConManager.getInstance().refreshProxy();
        }
    }

    @Override
    public void onBackPressed() {
        // Page history is walked first; the activity closes only when the WebView cannot go back.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(102);
            finishActivity();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Bus delivery stops when the window detaches, so subscriber methods do not run after
        // that.
        BusProvider.unregister(this);

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(this);

    }

    @Subscribe
    public void onBindMobileEvent(BindEvent bindEvent) {
        //绑定手机成功
        //绑定手机成功后通知js
        if (bindEvent != null && bindEvent.fromPage == 3 && bindEvent.toAction == 8) {
            notifyBindMobileOk();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is released before WebView teardown.
        unregisterReceiver(shareReceiver);
        if (webView != null) {
            try {
                // Proxy settings are cleared before the WebView is destroyed; nulling the field
                // makes a still-pending template load skip its work.
                FlowConManager.getInstance().clearWebViewProxy(webView);
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            } catch (Exception e) {

            }
        }
    }
}
