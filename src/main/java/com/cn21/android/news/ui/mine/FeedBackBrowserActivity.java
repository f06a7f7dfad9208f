/*
 * Opens a URL passed as an extra in a WebView with JavaScript and DOM storage on, showing load
 * progress and page titles in the toolbar. When the page asks for a file, the pending
 * ValueCallback is stored and a dialog offers camera or album. That starts an activity for result,
 * and onActivityResult answers the callback with a Uri, or with null through
 * resetFilePathCallbacks. sourcePath is shared between the launching methods and onActivityResult:
 * it names the file the result is read from when no data Uri comes back. Links open inside the
 * same WebView, and Back walks its history before closing.
 */
package com.cn21.android.news.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cn21.android.news.R;
import com.cn21.android.news.base.BaseActivity;
import com.cn21.android.news.utils.ActivityNavigator;
import com.cn21.android.news.utils.AppDirs;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.WebChromeClientDelegate;
import com.cn21.ui.library.dialog.CN21AlertDialog;

import java.io.File;

/**
 * Feedback web page. It answers the page's file inputs with a camera shot written to sourcePath or
 * the picture picked from the album.
 */
public class FeedBackBrowserActivity extends BaseActivity implements WebChromeClientDelegate.WebChromeCallback {

    private static final String TAG = FeedBackBrowserActivity.class.getSimpleName();
    private static final String KEY_BROWSER_URL = "key_browser_url";

    /**
     * Pending chooser callback on API 21 and up; it is answered with a Uri array or null and then
     * released.
     */
    public ValueCallback<Uri[]> filePathCallbackLollipop = null;
    /**
     * Answered only on API levels below 21; resetFilePathCallbacks checks it before the Lollipop
     * one.
     */
    private ValueCallback<Uri> filePathCallbackLegacy = null;
    private String browserUrl;
    /**
     * File path chosen just before the camera or album is launched and read back in
     * onActivityResult.
     */
    private String sourcePath;

    private ToolBarView toolBar;
    private ProgressBar progressBar;
    private WebView webView;

    public static void open(Context context, String browserUrl) {
        Intent intent = new Intent(context, FeedBackBrowserActivity.class);
        intent.putExtra(KEY_BROWSER_URL, browserUrl);
        // The cast requires context to be an Activity; any other Context throws
        // ClassCastException.
        ActivityNavigator.startActivityWithAnim((Activity) context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.browser_layout);

        browserUrl = getIntent().getStringExtra(KEY_BROWSER_URL);

        initWebView();
    }

    private void initWebView() {

        initToolBar();

        progressBar = (ProgressBar) findViewById(R.id.browser_progress);
        webView = (WebView) findViewById(R.id.browser_webview);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClientDelegate(this));
        webView.setWebViewClient(new UrlOverrideClient());

        Log.i(TAG, "browserUrl : " + browserUrl);
        // A null or empty URL leaves the WebView blank.
        if (browserUrl != null && browserUrl.length() > 0) {
            webView.loadUrl(browserUrl);
        }
    }

    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.browser_header);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt("意见反馈");
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onLeftClick() {
                FeedBackBrowserActivity.this.finishActivity();
            }

            @Override
            public void onRightIconClick() {

            }

            @Override
            public void onRightTextClick() {

            }
        });
    }

    @Override
    public boolean onShowFileChooser2(WebView webView, ValueCallback<Uri[]> filePathCallback) {
        this.filePathCallbackLollipop = filePathCallback;
        showPickerDialog();
        // Returning true claims the request, so every path after the dialog must call
        // onReceiveValue or reset.
        return true;
    }

    @Override
    public void onReceivedTitle2(WebView webView, String title) {
        // Titles containing that text are skipped, keeping the title already shown.
        if (!title.trim().contains("找不到网页")) {
            toolBar.setCenterTitleTxt(title);
        }
    }

    @Override
    public void onProgressChanged2(WebView webView, int progress) {
        // The bar is made visible on each update and hidden at 100, e.g. 40 sets progress 40, then
        // 100 hides it.
        progressBar.setVisibility(View.VISIBLE);
        if (progress < 100) {
            progressBar.setProgress(progress);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConsoleMessage2(ConsoleMessage consoleMessage) {

        String errorString = consoleMessage.messageLevel().name();
        String messageString = consoleMessage.message();

        Log.i(TAG, "errorString -->" + errorString);
        Log.i(TAG, "messageString -->" + messageString);

        if (!TextUtils.isEmpty(errorString)) {
            webView.clearCache(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 101: picked from the album, 102: taken with the camera
            case 101:
            case 102:
                try {
                    // file path callback
                    if (Build.VERSION.SDK_INT < 21) {
                        if (filePathCallbackLegacy != null) {
                            // Album picks use the returned data Uri; otherwise, as after a camera
                            // shot (102), the file at sourcePath is sent if it exists, else the
                            // callback gets null.
                            if (requestCode == 101 && data != null && data.getData() != null) {
                                filePathCallbackLegacy.onReceiveValue(data.getData());
                            } else if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
                                Uri uri = Uri.fromFile(new File((sourcePath)));
                                filePathCallbackLegacy.onReceiveValue(uri);
                            } else {
                                Log.i(TAG, "sourcePath empty or not exists.");
                                resetFilePathCallbacks();
                            }
                        }
                    } else if (Build.VERSION.SDK_INT >= 21) {
                        if (filePathCallbackLollipop != null) {
                            if (requestCode == 101 && data != null && data.getData() != null) {
                                filePathCallbackLollipop.onReceiveValue(new Uri[]{data.getData()});
                            } else if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
                                Uri uri = Uri.fromFile(new File((sourcePath)));
                                filePathCallbackLollipop.onReceiveValue(new Uri[]{uri});
                            } else {
                                Log.i(TAG, "sourcePath empty or not exists.");
                                resetFilePathCallbacks();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resetFilePathCallbacks();
                }
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Back first goes through the page history; only at its start does the activity close.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // History is cleared and child views removed before destroy, all ahead of super.onDestroy.
        if (null != webView) {

            webView.clearHistory();

            webView.removeAllViews();
            webView.destroy();

        }
        super.onDestroy();
    }

    /**
     * Only one callback is answered per call, the legacy one first; each is given null and then
     * cleared so it cannot be answered twice.
     */
    public void resetFilePathCallbacks() {
        if (this.filePathCallbackLegacy != null) {
            this.filePathCallbackLegacy.onReceiveValue(null);
            this.filePathCallbackLegacy = null;
        } else if (this.filePathCallbackLollipop != null) {
            this.filePathCallbackLollipop.onReceiveValue(null);
            this.filePathCallbackLollipop = null;
        }
    }

    public void showPickerDialog() {
        CN21AlertDialog.Builder builder = new CN21AlertDialog.Builder(this, R.style.AlertDialogStyle);
        // Dismissing the dialog without a choice answers the pending callback with null.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resetFilePathCallbacks();
            }
        });
        // Item index 0 is the camera and 1 the album, matching this array's order.
        builder.setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case 0:
                        takePhoto();
                        break;
                    case 1:
                        pickFromAlbum();
                        break;
                }
            }
        });
        builder.show();
    }

    public void takePhoto() {
        Log.d(TAG, "拍照");
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            long time = System.currentTimeMillis();
            // File named by the current millisecond in the app image directory, so each shot gets
            // a new path.
            sourcePath = AppDirs.getImageDir() + File.separator + time + ".jpg";
            // The camera writes into this file through a content Uri from FileProvider; the
            // authority must match the provider the app declares.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.cn21.android.news.fileprovider", new File(sourcePath)));
            // Request code 102 marks a camera result in onActivityResult.
            startActivityForResult(intent, 102);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShortToast(this, "打开相机失败");
            resetFilePathCallbacks();
        }
    }

    public void pickFromAlbum() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            long time = System.currentTimeMillis();
            sourcePath = AppDirs.getImageDir() + File.separator + time + ".jpg";
            // The album intent also carries EXTRA_OUTPUT; the picked picture comes back as the
            // result's data, else a file at sourcePath counts as the result.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(sourcePath)));
            // Request code 101 marks an album result, which is answered from the returned data
            // when present.
            startActivityForResult(intent, 101);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShortToast(this, "选取相册失败");
            resetFilePathCallbacks();
        }
    }

    /**
     * Loads every clicked URL in this same WebView and returns true so the system does not open it
     * elsewhere.
     */
    final class UrlOverrideClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            webView.loadUrl(url);
            return true;
        }
    }

}
