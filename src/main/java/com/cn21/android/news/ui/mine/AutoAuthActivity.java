/*
 * Runs identity verification inside a web page hosted by BrowserActivity and turns the page's
 * JavaScript callbacks into a stored identity status and an AuthEvent published on the bus. A
 * JavaScript interface registered as jsInterface receives two calls from the page off the main
 * thread. authPageLoaded marks the result as received and retitles the toolbar. authResult builds
 * a new AuthEvent from the page's return code and posts initViews, which saves the status,
 * publishes the event and closes the screen. Once a result page has loaded, back only leaves the
 * screen when the current event's result is 0, and images chosen for the page come back as
 * ImageBean bus events passed to page functions through loadUrl.
 */
package com.cn21.android.news.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.cn21.android.news.R;
import com.cn21.android.news.manage.KjJsInterface;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.model.AuthEvent;
import com.cn21.android.news.model.ImageBean;
import com.cn21.android.news.ui.main.BrowserActivity;
import com.cn21.android.news.utils.AppUtils;
import com.cn21.android.news.utils.DebugLog;
import com.cn21.android.news.utils.UserInfoUtil;
import com.squareup.otto.Subscribe;

public class AutoAuthActivity extends BrowserActivity {

    /**
     * Main-looper handler used to move authPageLoaded work off the thread that calls JavaScript
     * interface methods.
     */
    private Handler handler;

    /**
     * Replaced wholesale by each authResult call; initViews and onBackPressed read whichever
     * instance is current.
     */
    private AuthEvent authEvent;

    // 接收到认证结果
    private boolean resultReceived;

    private AutoAuthJsInterface jsInterface2;

    public static void start2(Context context, String title, String url) {
        startWithClass(context, title, url, AutoAuthActivity.class, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolBar();
    }

    private void initToolBar() {
        handler = new Handler(Looper.getMainLooper());
        jsInterface2 = new AutoAuthJsInterface(this);
        // Registered under the name jsInterface, so page scripts reach authPageLoaded and
        // authResult through that object.
        webView.addJavascriptInterface(jsInterface2, "jsInterface");
        // Default event, read by onBackPressed if the page has not called authResult yet.
        authEvent = new AuthEvent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only when the interface and its photo manager both exist.
        if (jsInterface2 != null && jsInterface2.mPhotoManager != null) {
            jsInterface2.mPhotoManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    @Subscribe
    public void setChooseImageEvent(ImageBean event) {
        // A non-empty imgType selects the upload callback with type and URL, otherwise only the
        // URL goes to setImageUrl; e.g. type front and url a.jpg load
        // javascript:bridge.uploadFileFinished('front','a.jpg').
        if (event != null) {
            if (webView != null) {
                if (!TextUtils.isEmpty(event.imgType)) {
                    webView.loadUrl("javascript:bridge.uploadFileFinished('" + escapeJs(event.imgType) + "','" + escapeJs(event.picUrl) + "')");
                } else {
                    webView.loadUrl("javascript:bridge.setImageUrl('" + escapeJs(event.picUrl) + "')");
                }
            }
        }
    }

    // 转义后可安全放入单引号包围的JavaScript字符串
    private static String escapeJs(String value) {
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; a null value becomes the text null. Example: it's becomes it\'s.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    public void initViews() {
        try {
            // Maps the event result to a stored status: 0 or 1 store 1, 2 stores 2, -1 or 3 store
            // 3, and -99999 stores nothing, yet the event is still published and the screen
            // finished; an exception is only printed and the screen stays open.
            if (this.authEvent.authResult == 0 || this.authEvent.authResult == 1) {
                UserInfoUtil.saveIdentityStatus(1);
            } else if (this.authEvent.authResult == 2) {
                UserInfoUtil.saveIdentityStatus(2);
            } else if (this.authEvent.authResult == -1 || this.authEvent.authResult == 3) {
                UserInfoUtil.saveIdentityStatus(3);
            }
            BusProvider.publishAuthEvent(this.authEvent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 认证结果页加载完成: 隐藏返回按钮并显示认证结果标题
    private void showAuthResult(String ret, String msg) {
        // Sentinel kept when ret is missing or not numeric; anything except 0, the sentinel
        // included, gets the failure title.
        int retCode = -99999;
        try {
            retCode = Integer.valueOf(ret);
        } catch (Exception e) { // 解析结果异常
        }
        // Set before the toolbar check, so back handling switches even when there is no toolbar.
        this.resultReceived = true;
        if (toolBar != null) {
            toolBar.getLeftIv().setVisibility(View.GONE);
            toolBar.getCenterTv().setPadding(AppUtils.dpToPx(this, 12.0F), 0, 0, 0);
            if (retCode == 0) {  // 认证成功
                toolBar.getCenterTv().setText(getString(R.string.auth_result_success));
            } else {
                toolBar.getCenterTv().setText(getString(R.string.auth_result_fail));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Before any result page loads, back behaves normally; afterwards only a result of 0 saves
        // status 1, publishes and closes, and any other result makes back do nothing.
        if (!this.resultReceived) {
            super.onBackPressed();
        } else {
            if (this.authEvent.authResult == 0) {
                UserInfoUtil.saveIdentityStatus(1);
                BusProvider.publishAuthEvent(this.authEvent);
                finish();
            }

        }
    }

    final class AutoAuthJsInterface extends KjJsInterface {
        public AutoAuthJsInterface(Activity context) {
            super(context);
        }

        @JavascriptInterface
        public void authPageLoaded(final String ret, final String msg) {
            // JavaScript interface methods run on a background thread, so the toolbar change is
            // posted to the main-looper handler.
            handler.post(new Runnable() {  // UI操作需在主线程
                @Override
                public void run() {
                    showAuthResult(ret, msg);
                }
            });
        }

        @JavascriptInterface
        public void authResult(String ret, String authMsg) {
            DebugLog.info("AutoAuth", "ret=" + ret);
            // A fresh event per call keeps fields of an earlier result out of this one.
            authEvent = new AuthEvent();
            authEvent.authType = AuthEvent.AUTH_TYPE_AUTO;

            // Example: ret "0" gives result 0 and "2" gives 2, "7" or "-5" give -1, and null or
            // "ok" fail to parse and keep -99999.
            int retCode = -99999;
            try {
                retCode = Integer.valueOf(ret);
            } catch (Exception e) {   // 解析结果异常
            }
            if (retCode == 0) {  // 认证成功
                DebugLog.info("AutoAuth", "AuthEvent.AUTH_SUCCESS");
                authEvent.authResult = 0;
            } else if (retCode == -99999) {   // 认证异常
                DebugLog.info("AutoAuth", "AuthEvent.AUTH_EXCEPTION");
                authEvent.authResult = -99999;
            } else if (retCode == 1) {
                authEvent.authResult = 1;
            } else if (retCode == 2) {
                authEvent.authResult = 2;
            } else if (retCode == 3) {
                authEvent.authResult = 3;
            } else {  // 认证失败
                DebugLog.info("AutoAuth", "AuthEvent.AUTH_ERROR");
                authEvent.authResult = -1;
            }
            authEvent.authMsg = authMsg;

            // initViews writes UserInfoUtil, publishes on the bus and calls finish, so it is
            // posted to the main looper rather than run on the calling thread.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    initViews();
                }
            });
        }
    }

}
