/*
 * Shows a page in a WebView, captures it as a bitmap and shares the image or the link to one of
 * five platforms picked by tapping a view. Share types 11, 22 and 33 show the toolbar and tips;
 * type 44 shows a bottom bar whose move option opens RNShareToActivity and, when a ChooseMarkEvent
 * comes back on the bus, calls the moveMark API. A tap stores the view id in clickedViewId;
 * shareByPlatform writes a capture file and posts a code to messageHandler, which calls the
 * matching share method on the main thread. When the page calls loadFinish through the bridge,
 * shareByPlatform runs 500 ms later, and the capture files are deleted in onDestroy.
 */
package com.cn21.android.news.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.manage.KjJsInterface;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.ChooseMarkEvent;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.params.RequestParams;
import com.cn21.android.news.ui.mine.RNShareToActivity;
import com.cn21.android.news.utils.ParamSigner;
import com.cn21.android.news.utils.ShareHelper;
import com.cn21.android.news.utils.ShareImageUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.ued.apm.util.UEDAgent;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.Map;

/***
 * 通用的分享
 */
public class CommonShareActivity extends BaseActivity implements View.OnClickListener {

    private String openId;
    private String listId;
    private String markId;
    private String title;
    private String url;
    private String listName;
    private int listType;
    /**
     * 33 when the extra is missing; 11, 22 and 33 get the same layout, and 44 switches to the list
     * layout with the move option.
     */
    private int shareType;
    /**
     * 8 when the extra is missing, which is always the case for launchWithList.
     */
    private int objType;
    private String objValue;

    private ToolBarView toolBar;
    private WebView webView;
    private LinearLayout tipsLayout;
    private LinearLayout moveMarkLayout;
    private LinearLayout shareItemLayout;
    private TextView markNameView;
    private LinearLayout bottomLayout;

    /**
     * Set in onClick and read by shareByPlatform; reset to 0 after a platform tap, so a later
     * loadFinish call writes the capture file and posts nothing.
     */
    private int clickedViewId;

    /**
     * Runs on the main looper and maps codes to share methods: 111 WeChat, 222 Moments, 333 QQ,
     * 444 Qzone, 555 Weibo. onDestroy drops any messages still pending.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 111) {
                shareWechat();
            } else if (msg.what == 222) {
                shareMoments();
            } else if (msg.what == 333) {
                shareQq();
            } else if (msg.what == 444) {
                shareQzone();
            } else if (msg.what == 555) {
                shareWeibo();
            }
        }
    };

    /**
     * From an Activity the screen starts for a result with request code 200 and a slide animation;
     * any other context needs FLAG_ACTIVITY_NEW_TASK and gets no result back.
     */
    public static void launch(Context context, String title, String url, int shareType, int objType, String objValue) {
        Intent toShareIntent = new Intent(context, CommonShareActivity.class);
        toShareIntent.putExtra("title", title);
        toShareIntent.putExtra("url", url);
        toShareIntent.putExtra("share_type", shareType);
        toShareIntent.putExtra("objType", objType);
        toShareIntent.putExtra("objValue", objValue);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(toShareIntent, 200);
            ((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        } else {
            toShareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(toShareIntent);
        }

    }

    /**
     * Same launch rules as launch, but it carries the list fields that type 44 reads and no
     * objType or objValue, so those fall back to 8 and null.
     */
    public static void launchWithList(Context mContext, String title, String url, int shareType, String listId, int listType, String listName, String markId) {
        Intent toShareIntent = new Intent(mContext, CommonShareActivity.class);
        toShareIntent.putExtra("title", title);
        toShareIntent.putExtra("url", url);
        toShareIntent.putExtra("share_type", shareType);
        toShareIntent.putExtra("listId", listId);
        toShareIntent.putExtra("listType", listType);
        toShareIntent.putExtra("listName", listName);
        toShareIntent.putExtra("markId", markId);
        if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(toShareIntent, 200);
            ((Activity) mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        } else {
            toShareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(toShareIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later this lets draw() render the whole page and not only the visible
        // part; it must run before any WebView is created, so it comes before setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        setContentView(R.layout.activity_common_share);
        BusProvider.register(this);
        shareType = getIntent().getIntExtra("share_type", 33);
        // List fields are read only for type 44; for other types they stay null or 0, and the move
        // option cannot act.
        if (44 == shareType) {
            listId = getIntent().getStringExtra("listId");
            listType = getIntent().getIntExtra("listType", 0);
            markId = getIntent().getStringExtra("markId");
            listName = getIntent().getStringExtra("listName");
        }
        objType = getIntent().getIntExtra("objType", 8);
        objValue = getIntent().getStringExtra("objValue");
        initData();
    }

    private void initData() {
        readIntentExtras();
        initViews();
    }

    /**
     * 从Intent中获取数据
     */
    private void readIntentExtras() {
        // mContext belongs to the base class and is set here before initViews and the later
        // callbacks use it.
        mContext = this;
        openId = UserInfoUtil.getOpenId();
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        initEmpty();
    }

    /**
     * 初始化ui
     */
    private void initViews() {
        initToolBar();
        tipsLayout = (LinearLayout) findViewById(R.id.share_tips_layout_share);
        moveMarkLayout = (LinearLayout) findViewById(R.id.move_mark_layout_share);
        shareItemLayout = (LinearLayout) findViewById(R.id.share_item_layout_share);
        markNameView = (TextView) findViewById(R.id.markList_name_textView_share);
        View moveMarkView = findViewById(R.id.move_mark_textView_share);
        if (moveMarkView != null) {
            moveMarkView.setOnClickListener(this);
        }
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout_share);
        if (bottomLayout != null) {
            bottomLayout.setOnClickListener(this);
        }
        View shareWechatView = findViewById(R.id.wechat_textView_share);
        if (shareWechatView != null) {
            shareWechatView.setOnClickListener(this);
        }
        View momentsView = findViewById(R.id.moments_textView_share);
        if (momentsView != null) {
            momentsView.setOnClickListener(this);
        }
        View qqView = findViewById(R.id.qq_textView_share);
        if (qqView != null) {
            qqView.setOnClickListener(this);
        }
        View qzoneView = findViewById(R.id.qzone_textView_share);
        if (qzoneView != null) {
            qzoneView.setOnClickListener(this);
        }
        View weiboView = findViewById(R.id.weibo_textView_share);
        if (weiboView != null) {
            weiboView.setOnClickListener(this);
        }

        webView = (WebView) findViewById(R.id.common_share_webview);
        Log.i(TAG, "initView: " + url);
        // With an empty URL no settings, bridge or client are installed, so loadFinish never fires
        // and the first capture happens only on a tap.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAllowUniversalAccessFromFileURLs(false);
            // The page calls loadFinish on this bridge to start the delayed capture.
            webView.addJavascriptInterface(new MyJsInterface(this), "jsInterface");
            webView.setDrawingCacheEnabled(true);
            webView.buildDrawingCache();
            webView.setWebViewClient(new ShareWebViewClient());
        }
        // Any shareType other than 11, 22, 33 or 44 leaves the layout as it was inflated.
        if (11 == shareType
                || 22 == shareType
                || 33 == shareType) {
            toolBar.setVisibility(View.VISIBLE);
            tipsLayout.setVisibility(View.VISIBLE);
            shareItemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.common_f4));
            moveMarkLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else if (44 == shareType) {
            toolBar.setVisibility(View.GONE);
            tipsLayout.setVisibility(View.GONE);
            shareItemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            moveMarkLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(listName)) {
                markNameView.setText(listName);
            }
        }
    }

    @Subscribe
    public void onChooseMarkEvent(ChooseMarkEvent event) {
        // Events without a markId are ignored. A valid event updates listId, listType and the
        // shown name, then moves the mark on the server only while the base class's activities
        // holds at most two entries, always with isNeedDelMPTag 0.
        if (event != null && !TextUtils.isEmpty(event.markId)) {
            listId = event.listId;
            listType = event.listType;
            if (!TextUtils.isEmpty(event.listName)) {
                markNameView.setText(event.listName);
            }
            if (activities.size() <= 2) {
                requestMoveMark(mContext, openId, event.listId, event.markId, 0);
            }
        }
    }

    /**
     * Signs the tag parameters and sends them asynchronously. ret 0 shows success; any other ret
     * shows the server's msg, or the generic failure text when msg is empty; a null entity shows
     * nothing, and a failed request shows the generic failure.
     */
    private void requestMoveMark(final Context context, String openId, String listId, String markId, int isNeedDelMPTag) {
        Map<String, String> params = RequestParams.buildMarkTagParams(openId, listId, markId, isNeedDelMPTag);

        ApiService apiService = ApiClient.createService(ApiService.class);
        apiService.moveMark(ParamSigner.sign(context, params)).enqueue(new ResponseCallback() {
            @Override
            public void onResponse(Object successResponse) {
                BaseEntity entity = (BaseEntity) successResponse;
                handleMoveResult(entity);
            }

            public void handleMoveResult(BaseEntity entity) {
                if (entity != null) {
                    if (entity.ret == 0) {
                        ToastUtils.showToastRes(mContext, R.string.move_mark_success);
                    } else if (TextUtils.isEmpty(entity.msg)) {
                        ToastUtils.showToastRes(mContext, R.string.move_mark_failed);
                    } else {
                        ToastUtils.showShortToast(context, entity.msg);
                    }
                }
            }

            @Override
            public void onFailure() {
                ToastUtils.showToastRes(mContext, R.string.move_mark_failed);
            }
        });
    }

    /**
     * 初始化标题栏
     */
    private void initToolBar() {

        toolBar = (ToolBarView) findViewById(R.id.common_share_header);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt(title);
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onLeftClick() {
                UEDAgent.trackCustomKVEvent(CommonShareActivity.this, "publisher_sharePage_close_click", null, null);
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

    private void initEmpty() {

    }

    @Override
    public void onClick(View view) {
        // Move and close taps keep their id; every other view registered in initViews counts as a
        // platform share.
        clickedViewId = view.getId();
        if (clickedViewId == R.id.move_mark_textView_share) {
            // Moving only applies in list mode, type 44.
            if (44 == shareType) {
                UEDAgent.trackCustomKVEvent(mContext, "excerptShare_moveExcerpt_click", null, null);
                moveMark();
            }
        } else if (R.id.bottom_layout_share == clickedViewId) {
            finish();
        } else {
            shareByPlatform();
            clickedViewId = 0;
        }
    }

    /**
     * 各种平台分享的入口
     */
    private void shareByPlatform() {
        // WeChat gets its own file, drawn with isShareWechat true, and every other platform uses
        // shareScreenPath. The file is written before the message is posted, so QQ, Qzone and
        // Weibo, which pass only the path, find it on disk. An id that matches no platform, such
        // as 0, only writes the file.
        if (clickedViewId == R.id.wechat_textView_share) {
            ShareImageUtils.saveBitmap(captureWebImage(webView, true), ShareImageUtils.shareScreenWxPath);
            messageHandler.sendEmptyMessage(111);
        } else {
            ShareImageUtils.saveBitmap(captureWebImage(webView, false), ShareImageUtils.shareScreenPath);
            if (clickedViewId == R.id.moments_textView_share) {
                messageHandler.sendEmptyMessage(222);
            } else if (clickedViewId == R.id.qq_textView_share) {
                messageHandler.sendEmptyMessage(333);
            } else if (clickedViewId == R.id.qzone_textView_share) {
                messageHandler.sendEmptyMessage(444);
            } else if (clickedViewId == R.id.weibo_textView_share) {
                messageHandler.sendEmptyMessage(555);
            }
        }
    }

    /**
     * 移动笔记分组
     */
    private void moveMark() {
        // Both ids must be non-empty, and only launchWithList supplies them.
        if (TextUtils.isEmpty(listId) || TextUtils.isEmpty(markId)) {
            return;
        }
        UEDAgent.trackCustomKVEvent(this, "publisher_sharePage_move_click", null, null);
        RNShareToActivity.launch(mContext, listId, listType, markId);
    }

    /**
     * Keeps every navigation inside this WebView by loading the URL here and reporting it as
     * handled.
     */
    class ShareWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }
    }

    /**
     * WebView截屏
     */
    private Bitmap captureWebImage(WebView webView, boolean isShareWechat) {
        // If the target file already exists it is decoded at RGB_565 and not redrawn, so the
        // capture written after page load is reused by later taps. Otherwise the whole page is
        // drawn into a bitmap as wide as the view and as tall as the scaled content. Any
        // exception, such as a zero height rejected by createBitmap, gives null.
        Bitmap bitmap = null;
        int contentHeight = 0;
        try {
            if ((isShareWechat && new File(ShareImageUtils.shareScreenWxPath).exists())
                    || (!isShareWechat && new File(ShareImageUtils.shareScreenPath).exists())) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = BitmapFactory.decodeFile(isShareWechat ? ShareImageUtils.shareScreenWxPath : ShareImageUtils.shareScreenPath, opts);
            } else {
                contentHeight = webView.getContentHeight();
                float scale = webView.getScale();
                // Content height is in CSS pixels and is scaled to screen pixels; the compound
                // assignment truncates, e.g. 1001 × 1.5 = 1501.5 becomes 1501.
                contentHeight *= scale;
                bitmap = Bitmap.createBitmap(webView.getWidth(), contentHeight, Bitmap.Config.RGB_565);//创建一个相应大小的bitmap
                Canvas canvas = new Canvas(bitmap);
                webView.draw(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * QQ and Weibo pass the file path written by shareByPlatform and no bitmap; the last argument
     * differs per platform: 0 Moments, 1 WeChat, 2 QQ, 3 Weibo, 4 Qzone.
     */
    private void shareQq() {
        UEDAgent.trackCustomKVEvent(mContext, "excerptShare_shareButton_qq_click", null, null);
        ShareHelper.shareBitmap(this, objType, objValue, ShareImageUtils.shareScreenPath, null, 2);
    }

    private void shareQzone() {
        UEDAgent.trackCustomKVEvent(mContext, "excerptShare_shareButton_qqzone_click", null, null);
        // Qzone shares a link: the page url together with the saved capture path and a fixed
        // string.
        ShareHelper.shareLink(this, objType, objValue,
                ShareImageUtils.shareScreenPath, "\u770b\u8350", url, 4);
    }

    private void shareWechat() {
        UEDAgent.trackCustomKVEvent(mContext, "excerptShare_shareButton_wechat_click", null, null);
        // WeChat and Moments pass a bitmap and no path; captureWebImage decodes it from the file
        // shareByPlatform has just written.
        ShareHelper.shareBitmap(this, objType, objValue, null,
                captureWebImage(webView, true), 1);
    }

    private void shareMoments() {
        UEDAgent.trackCustomKVEvent(mContext, "excerptShare_shareButton_moments_click", null, null);
        ShareHelper.shareBitmap(this, objType, objValue, null, captureWebImage(webView, false), 0);
    }

    private void shareWeibo() {
        UEDAgent.trackCustomKVEvent(mContext, "excerptShare_shareButton_weibo_click", null, null);
        ShareHelper.shareBitmap(this, objType, objValue, ShareImageUtils.shareScreenPath, null, 3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
        // Pending share messages are dropped before the WebView is destroyed, so none run against
        // the nulled field.
        messageHandler.removeCallbacksAndMessages(null);
        webView.destroy();
        webView = null;
        // Both capture files are deleted so that the next share screen draws its own page and does
        // not reuse this one's image.
        File oldPng = new File(ShareImageUtils.shareScreenPath);
        if (oldPng.exists()) {
            oldPng.delete();
        }
        File oldPngForWx = new File(ShareImageUtils.shareScreenWxPath);
        if (oldPngForWx.exists()) {
            oldPngForWx.delete();
        }
    }

    /**
     * 页面加载完成后延时生成分享截图
     */
    final class MyJsInterface extends KjJsInterface {
        public MyJsInterface(Activity mActivity) {
            super(mActivity);
        }

        @JavascriptInterface
        public void loadFinish() {
            // Waits 500 ms on the main looper, then runs shareByPlatform with the current
            // clickedViewId; that is usually 0, so the call only writes the non-WeChat capture for
            // later taps to reuse.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shareByPlatform();
                }
            }, 500);
        }
    }
}
