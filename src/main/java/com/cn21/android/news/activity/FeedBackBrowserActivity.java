/*
 * Hosts a feedback web page in a WebView and connects the page's file input to the camera or the
 * photo album. The URL from the launching intent is loaded once in onCreate. The WebViewCallback
 * methods handle progress, title, console messages and file-chooser requests for the page. A file
 * request stores the page's callback, shows a two-item dialog and starts the camera (request 102)
 * or the album (101). onActivityResult then answers the stored callback with the picked Uri or the
 * camera file, or with null through cancelFileChooser. Back walks the web history before leaving,
 * and onDestroy tears the WebView down.
 */
package com.cn21.android.news.activity;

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
import android.widget.ProgressBar;

import com.cn21.android.news.R;
import com.cn21.android.news.utils.ActivityUtils;
import com.cn21.android.news.utils.AppDirUtils;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.view.FeedBackWebChromeClient;
import com.cn21.android.news.view.ToolBarListener;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.WebViewCallback;
import com.cn21.ui.library.dialog.CN21AlertDialog;

import java.io.File;

/**
 * Description: 意见反馈
 */
public class FeedBackBrowserActivity extends BaseActivity3 implements WebViewCallback {
    private static final String TAG = FeedBackBrowserActivity.class.getSimpleName();

    private ToolBarView toolBar;
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Loaded only when it is non-null and non-empty; otherwise the WebView stays blank.
     */
    private String browserUrl;

    /**
     * 文件选择回调
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * onActivityResult answers the single-Uri form below Lollipop and this array form from
     * Lollipop on. onShowFileChooser fills this one.
     */
    public ValueCallback<Uri[]> filePathCallbackLollipop;

    /**
     * 图片保存路径
     */
    private String imagePath;

    public static void start(Context context, String browserUrl) {
        Intent intent = new Intent(context, FeedBackBrowserActivity.class);
        intent.putExtra("key_browser_url", browserUrl);
        // context is cast to Activity, so start must be called with an Activity.
        ActivityUtils.launchIntent((Activity) context, intent);
    }

    /**
     * 初始化webview
     */
    private void initWebView() {
        initToolBar();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.browser_web);

        WebSettings webSettings = webView.getSettings();
        // 支持Javascript
        webSettings.setJavaScriptEnabled(true);
        // 支持DomStorage
        webSettings.setDomStorageEnabled(true);

        // Both clients receive this activity, and the callback methods below are how page events
        // reach it.
        webView.setWebChromeClient(new FeedBackWebChromeClient(this));
        webView.setWebViewClient(new FeedBackWebViewClient(this));

        Log.i(TAG, "browserUrl : " + browserUrl);
        if (browserUrl != null && browserUrl.length() > 0) {
            webView.loadUrl(browserUrl); //webView加载url
        }

    }

    /**
     * 初始化toolBar
     */
    private void initToolBar() {
        toolBar = (ToolBarView) findViewById(R.id.browser_toolbar);
        setSupportActionBar(toolBar);
        toolBar.setCenterTitleTxt("意见反馈");
        toolBar.setRightTxtVisibility(View.GONE);
        toolBar.setClickListener(new ToolBarListener() {
            @Override
            public void onBackClick() {
                closePage();
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onCenterClick() {

            }
        });
    }

    public void cancelFileChooser() {
        // Only one callback is answered: the single-Uri form when it is set, otherwise the array
        // form. Sending null tells the page that nothing was chosen, and clearing the field stops
        // the same callback from being answered twice.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        } else if (filePathCallbackLollipop != null) {
            filePathCallbackLollipop.onReceiveValue(null);
            filePathCallbackLollipop = null;
        }
    }

    /**
     * 网页控制台消息回调
     * @param consoleMessage 控制台消息
     */
    @Override
    public void onConsoleMessage(ConsoleMessage consoleMessage) {
        String errorString = consoleMessage.messageLevel().name();
        String messageString = consoleMessage.message();

        Log.i(TAG,"errorString -->"+errorString);
        Log.i(TAG,"messageString -->"+messageString);

        // errorString不为空的时候清除缓存
        if (!TextUtils.isEmpty(errorString)) {
            webView.clearCache(true);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The bar is shown on every update and hidden once progress reaches 100, so 40 sets the
        // bar to 40 and 100 hides it.
        progressBar.setVisibility(View.VISIBLE);
        if (newProgress < 100) {
            progressBar.setProgress(newProgress); //进度条显示
        } else {
            progressBar.setVisibility(View.GONE); //progressBar隐藏
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Titles containing 找不到网页 are ignored, so the toolbar keeps its previous title for such
        // pages.
        if (!title.trim().contains("找不到网页")) {
            toolBar.setCenterTitleTxt(title);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback) {
        // The callback is stored before the dialog opens, because the answer arrives later from
        // onActivityResult or cancelFileChooser.
        filePathCallbackLollipop = filePathCallback;
        showChooserDialog();
        return true;
    }

    public void showChooserDialog() {
        CN21AlertDialog.Builder builder = new CN21AlertDialog.Builder(this, R.style.ds_dialog);
        // Dismissing the dialog without choosing answers the page with null.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelFileChooser();
            }
        });

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // which is the item's index in the array passed to setItems below, so 0 opens the
                // camera and 1 opens the album.
                switch (which) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openGallery();
                        break;
                }
            }
        };
        builder.setItems(new String[]{"拍照", "从相册选择"}, listener);
        builder.show();
    }

    public void openCamera() {
        Log.d(TAG, "拍照");
        try {
            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            long time = System.currentTimeMillis();
            // Each call stores a fresh millisecond-stamped path so onActivityResult can find the
            // photo. The camera writes to it through a FileProvider content Uri, whose authority
            // string must match the provider declared for the app.
            imagePath = AppDirUtils.getImageDir() + File.separator + time + ".jpg";
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.cn21.android.news.fileprovider", new File(imagePath)));

            // onActivityResult reads the shot from imagePath; an album pick (101) comes as the
            // result's data.
            startActivityForResult(intentCamera, 102);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the page's pending callback is answered with null right away.
            ToastUtils.showToast(this, "打开相机失败");
            cancelFileChooser();
        }
    }

    public void openGallery() {
        try {
            Intent intentAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            long time = System.currentTimeMillis();
            // imagePath is reset here too, so if an album pick returns no data, the fallback in
            // onActivityResult checks this new path.
            imagePath = AppDirUtils.getImageDir() + File.separator + time + ".jpg";
            intentAlbum.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));

            startActivityForResult(intentAlbum, 101);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, "选取相册失败");
            cancelFileChooser();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 101:
            case 102:
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        if (filePathCallback != null) {
                            // An album pick with a data Uri hands that Uri over. Otherwise, for
                            // the camera or an album pick without data, the file at imagePath is
                            // used if it exists, and if neither applies the chooser is cancelled.
                            if (requestCode == 101 && intent != null && intent.getData() != null) {
                                filePathCallback.onReceiveValue(intent.getData());
                            } else if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                                Uri uri = Uri.fromFile(new File(imagePath));
                                filePathCallback.onReceiveValue(uri);
                            } else {
                                Log.i(TAG, "sourcePath empty or not exists.");
                                cancelFileChooser();
                            }
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (filePathCallbackLollipop != null) {
                            if (requestCode == 101 && intent != null && intent.getData() != null) {
                                // From Lollipop on the same choice is made, but the Uri is wrapped
                                // in a one-element array.
                                filePathCallbackLollipop.onReceiveValue(new Uri[]{intent.getData()});
                            } else if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                                Uri uri = Uri.fromFile(new File(imagePath));
                                filePathCallbackLollipop.onReceiveValue(new Uri[]{uri});
                            } else {
                                Log.i(TAG, "sourcePath empty or not exists.");
                                cancelFileChooser();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception while answering cancels the chooser, so the page still gets a
                    // null reply.
                    e.printStackTrace();
                    cancelFileChooser();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history and leaves the activity only when there
        // is no earlier page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_browser);
        browserUrl = getIntent().getStringExtra("key_browser_url"); //根据传递过来的url, 打开浏览器

        initWebView();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // History is cleared and child views removed before destroy, and super.onDestroy runs
            // last.
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

}
