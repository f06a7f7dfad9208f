/*
 * Lets JavaScript open an app page by URL: openPageFromJS passes the URL and the current activity
 * to UrlRouter with a fixed request code of 1.
 */
package com.cn21.android.news.reactnative;

import com.cn21.android.news.router.UrlRouter;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class IntentFromJsModule extends ReactContextBaseJavaModule {

    public IntentFromJsModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "IntentFromJsModule";
    }

    @ReactMethod
    public void openPageFromJS(String url) {
        int requestCode = 1;
        // getCurrentActivity can be null when no activity is attached, and the router receives it
        // unchanged.
        UrlRouter.getInstance().startIntent(getCurrentActivity(), url, requestCode);
    }
}
