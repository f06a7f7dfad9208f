/*
 * Browser page that runs an automatic identity check in a web view and receives its outcome
 * through a JavaScript bridge named "jsInterface". authPageLoaded marks the page finished and
 * retitles the toolbar. authResult fills authEvent and then, on the main thread, initToolBar
 * stores the identity status, posts the event and closes the page. Before the page reports in,
 * back behaves as in the normal browser. After it reports in, back closes the page only when the
 * result code is 0.
 */
package com.cn21.android.news.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.cn21.android.news.R;
import com.cn21.android.news.material.event.AuthEvent;
import com.cn21.android.news.material.event.EventBusHelper;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.DisplayUtils;
import com.cn21.android.news.utils.LogUtils;

public class AutoAuthActivity extends BrowserActivity {

    /**
     * Set once the page calls authPageLoaded, and it switches how the back key is handled.
     */
    private boolean authFinished;
    AuthEvent authEvent;

    //js交互
    static final class AutoAuthJsInterface {
        private final AutoAuthActivity activity;

        public AutoAuthJsInterface(AutoAuthActivity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void authPageLoaded(final String code, final String msg){
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.handleAuthResult(code, msg);
                }
            });
        }

        @JavascriptInterface
        public void authResult(final String code ,final String msg) {
            // authEvent is written on the bridge thread before the handler post, and it must
            // already exist, which is why initWebView creates it.
            activity.authEvent.type = AuthEvent.TYPE_AUTO_AUTH;
            // -99999 marks a code that cannot be parsed. For example, "0" maps to 0, "7" maps to
            // -1, and "abc" or null maps to -99999.
            int errorCode = -99999;
            try {
                errorCode = Integer.valueOf(code);
            } catch (Exception e) {
            }
            if (errorCode == 0) {
                LogUtils.log("AutoAuth", "AuthEvent.AUTH_SUCCESS");
                activity.authEvent.code = 0;
            } else if (errorCode == -99999) {
                LogUtils.log("AutoAuth", "AuthEvent.AUTH_EXCEPTION");
                activity.authEvent.code = -99999;
            } else {
                LogUtils.log("AutoAuth", "AuthEvent.AUTH_ERROR");
                activity.authEvent.code = -1;
            }
            activity.authEvent.message = msg;
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.initToolBar();
                }
            });
        }
    }

    Handler handler;

    static public void start(Context context, String url, String title) {
        startBrowser(context, url, title, AutoAuthActivity.class, true);
    }

    /**
     * Uses the same parsing as authResult. Only a parsed 0 gets the success title, and anything
     * else, including unparsable text, gets the failure title.
     */
    private void handleAuthResult(final String ret, final String msg){
        int errorCode = -99999;

        try {
            errorCode = Integer.valueOf(ret);
        } catch (Exception e) {
        }
        authFinished = true;
        // authFinished is set even when there is no toolbar, so back handling changes regardless.
        if (toolBar != null) {
            toolBar.getLeftIv().setVisibility(View.GONE);
            toolBar.getCenterTv().setPadding(DisplayUtils.dp2px(this,12.0F), 0, 0, 0);
            if (errorCode == 0) {
                toolBar.getCenterTv().setText(getString(R.string.title_auth_success));
            } else {
                toolBar.getCenterTv().setText(getString(R.string.title_auth_failure));
            }
        }
    }

    private void initWebView(){
        // Bound to the main looper so posted runnables touch views on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        webView.addJavascriptInterface(new AutoAuthJsInterface(this),"jsInterface");
        authEvent = new AuthEvent();
    }

    final void initToolBar(){
        // Code 0 stores status 1 and code -1 stores status 3. Code -99999 leaves the stored status
        // alone, yet the event is still posted and the page still closes.
        if (authEvent.code == 0) {
            AccountUtils.setIdentityStatus(1);
        } else if (authEvent.code == -1) {
            AccountUtils.setIdentityStatus(3);
        }
        // notify outside
        EventBusHelper.post(authEvent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Once authFinished is set, back only closes the page for code 0. For any other code it is
        // ignored until authResult closes the page.
        if (!authFinished) {
            super.onBackPressed();
        } else if (authEvent.code == 0) {
            AccountUtils.setIdentityStatus(1);
            EventBusHelper.post(authEvent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWebView();
    }


}
