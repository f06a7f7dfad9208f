/*
 * Shows an article by loading its original web page into an ArticleContentView, on top of the
 * shared detail screen from BaseArticleDetailActivity. onCreate sets the layout and then calls
 * initIntentData, which fills the base fields (article id, manager, tracking flag). Only after
 * that does initViews build the views and start the detail request. The detail callback loads the
 * page at once when the data came from cache; otherwise it first requests article info and loads
 * the page when that arrives. While started, the screen listens on the event bus for follow
 * changes to the article's author.
 */
package com.cn21.android.news.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.DeviceUtil;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.manage.article.ArticleDetailManager;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.material.event.FollowEvent;
import com.cn21.android.news.model.ArticleDetailEntity;
import com.cn21.android.news.model.ArticleInfoEntity;
import com.cn21.android.news.view.ArticleContentView;
import com.cn21.android.news.view.pairScrollView.PairScrollView;
import com.cn21.ued.apm.util.UEDAgent;
import com.squareup.otto.Subscribe;

public class ArticleDetailUrlActivity extends BaseArticleDetailActivity {

    private static final String TAG = ArticleDetailUrlActivity.class.getSimpleName();
    private ArticleContentView contentView;
    ProgressBar progressBar;

    private int articleWeight;

    /**
     * Must run before initViews, because it creates the articleManager that initViews uses to
     * request the detail. A link opened with ACTION_VIEW supplies only the articleId query
     * parameter, so fromView, position, weight and URL keep their defaults. In-app launches read
     * every extra written by startDetail.
     */
    private void initIntentData() {
        // 通过外部链接打开时只读取articleId
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                articleId = uri.getQueryParameter("articleId");
            }
        } else {
            articleId = getIntent().getStringExtra("articleId");

            fromView = getIntent().getIntExtra("fromView", -1);
            position = getIntent().getIntExtra("position", -1);
            articleWeight = getIntent().getIntExtra("article_weight", -1);
            articleUrl = getIntent().getStringExtra("article_url");
            // fromView 4 turns off trackEnabled and records a clickNews custom event right away;
            // every other source, including the -1 default, keeps tracking on.
            if (fromView == 4) {
                trackEnabled = false;
                UEDAgent.trackCustomKVEvent(this, "clickNews", null);
            } else {
                trackEnabled = true;
            }
        }

        activity = this;
        articleManager = new ArticleDetailManager(this, articleId);
        isReady = true;
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        deviceId = DeviceUtil.getDeviceId(this);
        deviceName = DeviceUtil.getDeviceName(this);
    }

    /**
     * contentView must be looked up before initWebView, which attaches the script interface and
     * clients to it. The detail request is sent only when the network is available; otherwise a
     * toast is the only result and nothing loads.
     */
    private void initViews() {
        scrollView = (PairScrollView) findViewById(R.id.scrollView_articleContent);

        initScrollView();

        contentView = (ArticleContentView) findViewById(R.id.article_content);
        loadingView = findViewById(R.id.view_loading);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_load);

        initWebView();

        initToolBar();
        initBottomBar();
        initAuthorView();

        initCommentView();
        initShareView();

        initFontView();

        initPraiseView();
        initCollectView();

        initLoadingView();
        initErrorView();
        if (NetworkUtil.isNetworkAvailable(this)) {
            articleManager.loadDetail(new DetailLoadCallback(this));
        } else {
            showToast(getString(R.string.toast_network_unavailable));
        }
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        // 供网页中的JavaScript调用的本地接口
        contentView.addJavascriptInterface(new ArticleJsInterface(this, getApplicationContext()), "jsInterface");

        contentView.setWebChromeClient(new ArticleWebChromeClient(this));
        contentView.setWebViewClient(new ArticleWebViewClient(this));
    }


    /**
     * start and startWithPosition fill unknown values with -1 and an empty URL, then delegate to
     * startDetail, which writes the extras that initIntentData reads back.
     */
    public static void start(Context context, String articleId) {
        startWithPosition(context, articleId, -1, -1, -1);
    }

    public static void startWithPosition(Context context, String articleId, int fromView, int position, int weight) {
        startDetail(context, articleId, fromView, position, weight, "");
    }

    public static void startDetail(Context context, String articleId, int fromView, int position, int weight, String articleUrl) {
        Intent intent = new Intent(context, ArticleDetailUrlActivity.class);
        intent.putExtra("articleId", articleId);
        intent.putExtra("fromView", fromView);
        intent.putExtra("position", position);
        intent.putExtra("article_weight", weight);
        intent.putExtra("article_url", articleUrl);
        // When the caller is an Activity, the slide-in transition is applied. Any other context
        // needs FLAG_ACTIVITY_NEW_TASK to start an activity and gets no custom animation.
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void startWithUrl(Context context, String articleId, String articleDetailUrl) {
        startDetail(context, articleId, -1, -1, -1, articleDetailUrl);
    }

    @Override
    protected void onDetailLoaded(ArticleDetailEntity articleDetail, boolean fromCache) {
        // Fresh network data first triggers an info request, and the page loads later in
        // onInfoLoaded. Cached data loads the page straight away from the articleDetail field.
        if (!fromCache) {
            articleManager.loadInfo(new InfoLoadCallback(this));
        } else {
            contentView.loadUrl(this.articleDetail.originalUrl);
        }
    }

    @Override
    protected void onInfoLoaded(ArticleInfoEntity articleInfo) {
        contentView.loadUrl(articleDetail.originalUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_page_article_detail);
        initIntentData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels a pending detail request and tears down the web view, so no request or page
        // keeps running after the screen is destroyed.
        if (detailRequest != null) {
            detailRequest.cancel();
        }

        if (contentView != null) {
            contentView.removeAllViews();
            contentView.destroy();
        }

        articleDetail = null;
    }

    @Subscribe
    public void onFollow(FollowEvent followEvent) {
        // Applies the event only when it concerns this article's author, matched by openid. A null
        // event, detail or user means the event is skipped.
        if (followEvent != null
                && articleDetail != null
                && articleDetail.user != null
                && followEvent.openid.equals(articleDetail.user.openid)) {
            setFollowState(followEvent.isFollow);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with onStart and onStop, so onFollow receives events only while
        // the screen is started.
        EventBusHelper.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBusHelper.unregister(this);
    }
}
