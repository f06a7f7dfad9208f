/*
 * Shows a locally cached HTML discovery page in a WebView inside a main-screen tab, under a title
 * bar. The page URL is resolved on a background executor and then loaded on the main thread, with
 * the user's open id appended. The back button, the hardware back key and each resource load all
 * apply the same rule: at the root of the history the back button hides, the title resets to the
 * default and the main tabs show; deeper in, the back button shows and the tabs hide. A JavaScript
 * bridge lets the page reload itself and set the title, both posted to the main thread.
 */
package com.cn21.android.news.ui.discovery.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.flowcon.FlowConManager;
import com.cn21.android.news.manage.AsyncExecutor;
import com.cn21.android.news.manage.KjJsInterface;
import com.cn21.android.news.activity.MainActivity;
import com.cn21.android.news.ui.main.base.BaseListFragment;
import com.cn21.android.news.utils.FileCacheUtil;
import com.cn21.android.news.utils.UrlInterceptor;
import com.cn21.android.news.utils.UserInfoUtil;

import java.lang.reflect.Method;

public class DiscoveryFragment extends BaseListFragment {

    private WebView webView;
    private ProgressBar progressBar;
    private ImageView backButton;
    private TextView titleView;
    private MainActivity mainActivity;
    private Handler handler;

    public DiscoveryFragment() {
        // Bound to the main looper so background work and JavaScript bridge calls can post their
        // view updates to the UI thread, where Android requires them.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_discovery, null);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.center_title);

        backButton = (ImageView) rootView.findViewById(R.id.left_iv);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goBack runs before canGoBack is checked, so the check sees the new position:
                // from one page deep, going back reaches the root, which hides the button and
                // shows the tabs again.
                webView.goBack();
                if (!webView.canGoBack()) {
                    backButton.setVisibility(View.INVISIBLE);
                    titleView.setText("发现");
                    setMainTabVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.VISIBLE);
                    setMainTabVisibility(View.GONE);
                }
            }
        });

        progressBar = (ProgressBar) rootView.findViewById(R.id.browser_progress);
        webView = (WebView) rootView.findViewById(R.id.browser_webview);
        webView.setFocusable(true);
        webView.requestFocus();
        webView.setFocusableInTouchMode(true);
        webView.setOnKeyListener(keyListener);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Exposed to page script as jsInterface, so the page can call the reload and setTitle
        // bridge methods.
        webView.addJavascriptInterface(new MyJsInterface(getActivity()), "jsInterface");
        webView.setWebChromeClient(new BrowserChromeClient());
        webView.setWebViewClient(new BrowserWebViewClient());

        // setAllowUniversalAccessFromFileURLs is public API from Jelly Bean on. Older versions
        // look it up by reflection, and any failure there is only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        } else {
            try {
                Method m = webSettings.getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (m != null) {
                    m.invoke(webSettings, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // FlowConManager's proxy is applied to the WebView before any URL is loaded.
        FlowConManager.getInstance().applyWebViewProxy(webView);
        try {
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run () {
                    // The local file URL is resolved off the main thread. The result is posted
                    // back because loadUrl has to run on the UI thread.
                    final String htmlUrl = FileCacheUtil.getLocalHtmlUrl(mContext, "HtmlTemplate/discovery/index.html");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may be destroyed, and webView set to null, before this
                            // posted task runs.
                            if (webView != null) {
                                // The open id is concatenated straight onto the resolved URL; no
                                // separator is added here.
                                webView.loadUrl(htmlUrl + UserInfoUtil.getOpenId());
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This overload only assigns below API 23, so on newer platforms mainActivity comes from
        // the Context overload.
        if (Build.VERSION.SDK_INT < 23) {
            if (activity instanceof MainActivity) {
                mainActivity = (MainActivity) activity;
            }
        }
    }

    private void setMainTabVisibility(int visibility) {
        // Null when the host is not MainActivity, and then tab visibility is left as it is.
        if (mainActivity != null) {
            mainActivity.setContainerVisibility(visibility);
        }
    }

    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean handle = false;
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // The key is consumed only on ACTION_DOWN with history to go back to;
                    // otherwise false is returned and the back key passes on.
                    if (webView.canGoBack() && event.getAction() == KeyEvent.ACTION_DOWN) {
                        webView.goBack();
                        handle = true;
                        if (!webView.canGoBack()) {
                            backButton.setVisibility(View.INVISIBLE);
                            titleView.setText("发现");
                            setMainTabVisibility(View.VISIBLE);
                        } else {
                            backButton.setVisibility(View.VISIBLE);
                            setMainTabVisibility(View.GONE);
                        }
                    }
                    break;
            }
            return handle;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            try {
                FlowConManager.getInstance().applyWebViewProxy(webView);
                // Child views are removed before destroy. The field is then nulled, so callbacks
                // posted later skip the destroyed WebView.
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            } catch (Exception e) {}
        }
    }

    final class BrowserChromeClient extends WebChromeClient {

        public BrowserChromeClient() {

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The bar shows while progress is below 100 and hides at 100; for example, 60 shows 60
            // percent.
            if (newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    final class BrowserWebViewClient extends WebViewClient {
        public BrowserWebViewClient() {

        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // This is checked on every resource load, so the title bar also follows navigation
            // started by links in the page, not only back presses.
            if (!view.canGoBack()) {
                backButton.setVisibility(View.INVISIBLE);
                titleView.setText("发现");
                setMainTabVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.VISIBLE);
                setMainTabVisibility(View.GONE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // UrlInterceptor decides: returning true stops the WebView from loading the URL
            // itself, and false lets it load.
            return UrlInterceptor.handleUrl(mContext, view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Both error callbacks, the request-based one and the older error-code one, ask
            // FlowConManager to refresh its proxy.
            FlowConManager.getInstance().refreshProxy();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            FlowConManager.getInstance().refreshProxy();
        }
    }

    final class MyJsInterface extends KjJsInterface {

        public MyJsInterface(Activity activity) {
            super(activity);
        }

        @JavascriptInterface
        public void reload() {
            // Bridge methods are called off the UI thread, so the reload is posted to the main
            // handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.reload();
                    }
                }
            });
        }

        @JavascriptInterface
        @Override
        public void setTitle(final String title) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A title set from script lasts until navigation back to the root resets it to
                    // the default.
                    titleView.setText(title);
                }
            });
        }
    }
}
