/*
 * Shows the publish user protocol page in a WebView with JavaScript and DOM storage turned on,
 * plus agree and refuse buttons in a bottom bar that starts invisible. Either button stores the
 * choice in preferences and returns result code 2 with a boolean extra; back navigation finishes
 * without setting a result. The WebView is destroyed in both onDetachedFromWindow and onDestroy,
 * and nulling the field makes the second call do nothing.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.PrefsUtils;
import com.cn21.android.news.utils.UrlConstants;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;

public class PublishUserProtocolActivity extends BaseActivity implements View.OnClickListener{
    private String TAG = PublishUserProtocolActivity.class.getSimpleName();
    private BaseActivity3 self;
    private ToolBarView toolBar;
    private String title;
    private String url;
    ProgressBar progressBar; //进度条
    private WebView webView;
    View bottomBar;

    private TextView refuseView;
    private TextView agreeView;

    private void initViews() {
        initToolBar();
        bottomBar = findViewById(R.id.publish_protocol_bottom_bar);
        // Starts INVISIBLE, so the bar keeps its layout space while hidden.
        bottomBar.setVisibility(View.INVISIBLE);
        agreeView = (TextView)findViewById(R.id.publish_protocol_agree);
        refuseView = (TextView)findViewById(R.id.publish_protocol_refuse);
        agreeView.setOnClickListener(this);
        refuseView.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        webView = (WebView) findViewById(R.id.webview);

        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        // 支持javascript
        webSettings.setJavaScriptEnabled(true);

        // Both clients are given this activity.
        webView.setWebChromeClient(new ProtocolWebChromeClient(this));
        webView.setWebViewClient(new ProtocolWebViewClient(this));

        // Nothing is loaded when the URL is null or empty.
        if(url != null && url.length()>0) {
            webView.loadUrl(url);
        }
    }


    /**
     * Sends result code 2, the same value start uses as its request code.
     */
    private void finishWithAgreement(boolean agreement) {
        Intent data = new Intent();
        data.putExtra("publish_user_protocol_is_read", agreement);
        setResult(2, data);
        finishActivity();
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(title);
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setLeftIvResource(R.drawable.back_white);
        toolBar.setLeftIvBg(R.drawable.selector_toolbar_theme);
        toolBar.setCenterTxtColor(this.getResources().getColor(R.color.select_main_tab));

        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onBackClick() {
                finishActivity();
            }

            @Override
            public void onTitleClick() {

            }

            @Override
            public void onRightClick() {
            }
        });
    }

    /**
     * Opened for result with request code 2, matching the code finishWithAgreement returns.
     */
    public static void start(Activity c) {
        Intent intent = new Intent(c, PublishUserProtocolActivity.class);
        ActivityUtils.startActivityForResult(c, intent, 2);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publish_protocol_agree:
                // The choice is stored before finishing, so the preference reflects the last
                // button pressed even if the caller ignores the result.
                PrefsUtils.putBoolean("key_publish_url_is_read_user_protocol", true);
                finishWithAgreement(true);
                break;
            case R.id.publish_protocol_refuse:
                PrefsUtils.putBoolean("key_publish_url_is_read_user_protocol", false);
                finishWithAgreement(false);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        self = this;

        // Title and URL must be set before initViews, since the toolbar title and the page load
        // read them there.
        title = getString(R.string.publish_user_protocol_name);
        url = UrlConstants.PUBLISH_USER_PROTOCOL_URL;

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Removes child views, destroys the WebView and nulls it, so the same cleanup in
            // onDestroy is skipped by its null check.
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Invoked when the window containing the Activity is removed from the
     * screen.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }
}
