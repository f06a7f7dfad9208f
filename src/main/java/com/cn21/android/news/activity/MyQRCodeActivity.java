/*
 * Shows a QR code page in a WebView, either the user's own (type 0, keyed by the cached openid) or
 * a blackboard's (any other type, keyed by tpid), and lets the user share an image of it. The page
 * URL is ApiConfig's base URL plus a path and the key. A CommonStateView starts in state 1, page
 * JavaScript reaches it through MyJsInterface, and a missing network sets state 3 with a retry
 * path. Each share button snapshots qrContainer into a bitmap and hands it to ShareUtils with a
 * channel code from 0 to 4.
 */
package com.cn21.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.ApiConfig;
import com.cn21.android.news.model.BlackBoardEntity;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.NetworkUtils;
import com.cn21.android.news.utils.ShareImageHolder;
import com.cn21.android.news.utils.ShareUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ErrorRetryListener;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;

/**
 * 我的二维码页
 *
 */
public class MyQRCodeActivity extends BaseActivity {

    /**
     * Both URLs are fixed when the class loads, so the base URL in effect at that moment is used
     * from then on; the key is appended to the query.
     */
    private static final String MY_QR_URL = ApiConfig.getBaseUrl() + "/api/activity/qrshare/myqrcode.html?openid=";
    private static final String BLACKBOARD_QR_URL = ApiConfig.getBaseUrl() + "/api/activity/qrshare/blackboardqrcode.html?tpid=";

    private Context context;
    private RelativeLayout contentLayout;
    private ToolBarView toolBar;//标题

    //webview相关
    private WebView webView;
    RelativeLayout qrContainer;
    /**
     * Package-private because MyJsInterface sets its state from the JavaScript bridge.
     */
    CommonStateView stateView;//页面的状态切换
    /**
     * Slots follow the channel codes passed to ShareUtils: index 0 to 4 matches code 0 to 4.
     */
    private ImageView[] shareButtons = new ImageView[5];

    int type;//分享类型:0->我的二维码，其他->分享黑板报
    private String introduce;
    private String logoUrl;
    private String topicName;
    private String tpid;
    String shareUrl;//分享的URL
    String openId;//分享用户的openid | 或者黑板报的ID

    public static void start(Activity from, int type) {
        Intent intent = new Intent(from, MyQRCodeActivity.class);
        intent.putExtra("type", type);
        ActivityUtils.startActivity(from, intent);
    }

    /**
     * This entry point carries tpid and the topic fields; start passes type alone, so those fields
     * stay null.
     */
    public static void startFromBlackboard(Activity from, int type, BlackBoardEntity blackBoardEntity) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("tpid", blackBoardEntity.tpid);
        bundle.putString("topicName", blackBoardEntity.topicName);
        bundle.putString("logoUrl", blackBoardEntity.logoUrl);
        bundle.putString("introduce", blackBoardEntity.introduce);
        ActivityUtils.startActivity(from, MyQRCodeActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        context = this;
        Intent intent = getIntent();
        // A missing type defaults to 0, the own-QR mode; type must be read before initWebView
        // picks the URL.
        type = intent.getIntExtra("type", 0);
        introduce = intent.getStringExtra("introduce");
        logoUrl = intent.getStringExtra("logoUrl");
        topicName = intent.getStringExtra("topicName");
        tpid = intent.getStringExtra("tpid");
        // initToolBar must run before initTitle, which sets the title on toolBar.
        initToolBar();
        initWebView();
        initTitle();
    }

    private void initTitle() {
        //设置title
        if (type == 0) {
            toolBar.setCenterTitleTxt("我的二维码");
        } else {
            toolBar.setCenterTitleTxt("分享黑板报");
        }
    }

    /**
     * The share buttons and the state view are set up before the page loads, since MyJsInterface
     * writes to stateView. With no network the page is not loaded and state 3 is set; the retry
     * listener then calls reload.
     */
    private void initWebView() {
        contentLayout = (RelativeLayout) findViewById(R.id.qr_content_rl);
        qrContainer = (RelativeLayout) findViewById(R.id.share_qrcode_ll);
        initShareButtons();
        initStateView();
        webView = (WebView) findViewById(R.id.share_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Registered under the name jsInterface, which page script uses to call
        // dismissLoadingView.
        webView.addJavascriptInterface(new MyJsInterface(this), "jsInterface");
        webView.setWebViewClient(new MyQRCodeWebViewClient(this));
        webView.setWebChromeClient(new MyQRCodeWebChromeClient(this));
        if (type == 0) {
            openId = AccountUtils.getOpenId();
            shareUrl = MY_QR_URL + openId;
        } else {
            openId = tpid;
            shareUrl = BLACKBOARD_QR_URL + tpid;
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            webView.loadUrl(shareUrl);
        } else {
            stateView.setPageState(3);
        }
    }

    private void initStateView() {
        stateView = (CommonStateView) findViewById(R.id.common_state_view);
        stateView.setPageFrom(0);
        stateView.setErrorListener(new ErrorRetryListener() {
            @Override
            public void onRetry() {
                reload();
            }
        });
        stateView.setPageState(1);
    }

    private void initShareButtons() {
        shareButtons[0] = (ImageView) findViewById(R.id.share_weixin);
        shareButtons[1] = (ImageView) findViewById(R.id.share_weixin_circle);
        shareButtons[2] = (ImageView) findViewById(R.id.share_qq);
        shareButtons[3] = (ImageView) findViewById(R.id.share_qzone);
        shareButtons[4] = (ImageView) findViewById(R.id.share_sina);
        shareButtons[0].setOnClickListener(shareClickListener);
        shareButtons[1].setOnClickListener(shareClickListener);
        shareButtons[2].setOnClickListener(shareClickListener);
        shareButtons[3].setOnClickListener(shareClickListener);
        shareButtons[4].setOnClickListener(shareClickListener);
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolBar);
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onLeftClick() {
                goBack();
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onTitleClick() {

            }
        });
    }

    /**
     * Each branch captures the QR area, passes the bitmap on and then disables the drawing cache;
     * disabling discards the cached bitmap, so the hand-off comes first. Codes 2 to 4 first save
     * the bitmap into ShareImageHolder and pass savedImage, and code 4 also passes a title and
     * shareUrl.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.share_weixin:
                ShareUtils.share(MyQRCodeActivity.this, type, openId, null, captureQrBitmap(), 0);
                qrContainer.setDrawingCacheEnabled(false);
                break;
            case R.id.share_weixin_circle:
                ShareUtils.share(MyQRCodeActivity.this, type, openId, null, captureQrBitmap(), 1);
                qrContainer.setDrawingCacheEnabled(false);
                break;
            case R.id.share_qq:
                ShareImageHolder.save(captureQrBitmap());
                ShareUtils.share(MyQRCodeActivity.this, type, openId, ShareImageHolder.savedImage, null, 2);
                qrContainer.setDrawingCacheEnabled(false);
                break;
            case R.id.share_qzone:
                ShareImageHolder.save(captureQrBitmap());
                ShareUtils.share(MyQRCodeActivity.this, type, openId, ShareImageHolder.savedImage, null, 3);
                qrContainer.setDrawingCacheEnabled(false);
                break;
            case R.id.share_sina:
                ShareImageHolder.save(captureQrBitmap());
                ShareUtils.share(MyQRCodeActivity.this, type, openId, ShareImageHolder.savedImage, "看荐二维码", shareUrl, 4);
                qrContainer.setDrawingCacheEnabled(false);
                break;
            default:

                break;
            }
        }
    };

    /**
     * Enables and builds qrContainer's drawing cache and returns that bitmap, which belongs to the
     * view until the cache is disabled; each click re-enables it, so every share captures the
     * current content.
     */
    final Bitmap captureQrBitmap() {
        qrContainer.setDrawingCacheEnabled(true);
        qrContainer.buildDrawingCache();
        return qrContainer.getDrawingCache();
    }

    /**
     * Called by the state view's retry. Without a network only a toast appears and the page state
     * is left as it is; otherwise state 1 is set and shareUrl loads again.
     */
    public void reload() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, getString(R.string.network_error));
        } else {
            stateView.setPageState(1);
            webView.loadUrl(shareUrl);
        }
    }
}
