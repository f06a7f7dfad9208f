/*
 * Page JavaScript calls dismissLoadingView to set the activity's state view to page state 0.
 */
package com.cn21.android.news.activity;

import android.webkit.JavascriptInterface;

final class MyJsInterface {

    final MyQRCodeActivity activity;

    public MyJsInterface(MyQRCodeActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void dismissLoadingView() {
        // Bridge methods run off the main thread, so the view change is posted to it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.stateView.setPageState(0);
            }
        });
    }

}
