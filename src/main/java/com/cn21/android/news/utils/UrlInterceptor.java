/*
 * Decides how a WebView link is opened: http(s) links load in the same view, "kanjian" links go to
 * the app's UrlRouter, and any other scheme is passed to WebUrlHandler. The boolean tells the
 * caller whether the link was handled.
 */
package com.cn21.android.news.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.cn21.android.news.base.PayBaseActivity;
import com.cn21.android.news.router.UrlRouter;

public class UrlInterceptor {

    public static boolean handleUrl(Context context, WebView view, String url) {
        boolean flag = true;
        Logger.info("msg", "------url=" + url);
        if (!TextUtils.isEmpty(url)) {
            // The prefix check also matches https, and any other string that starts with "http".
            if (url.startsWith("http")) {
                view.loadUrl(url);
            } else if (url.startsWith("kanjian")) {
                UrlRouter.getInstance().openUrl(context, url);
            } else {
                // Other schemes need context to be a PayBaseActivity; any other context throws a
                // ClassCastException here.
                flag = new WebUrlHandler((PayBaseActivity) context).handle(view, url);
            }
        } else {
            // A null or empty URL is reported as not handled.
            flag = false;
        }
        return flag;
    }

    public static Intent buildIntent(Context context, String url) {
        return UrlRouter.getInstance().buildIntent(context, url, 0);
    }

}
