/*
 * Turns a URL into an Intent and starts it. Web URLs open in BrowserActivity; any other scheme is
 * limited to this app's own activities and dropped if none matches. All start methods go through
 * the private buildIntent, which returns null for an empty or unresolvable URL, and they do
 * nothing in that case.
 */
package com.cn21.android.news.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cn21.android.news.ui.main.BrowserActivity;

/**
 * 按 URL 打开页面：http/https 在内置浏览器中打开，其它（如 kanjian://）交给本应用里声明了该地址的页面
 */
public class UrlRouter {

    /**
     * Lazy singleton, created under the class lock in getInstance.
     */
    private static UrlRouter instance;

    private UrlRouter() {
    }

    public static synchronized UrlRouter getInstance() {
        if (instance == null) {
            instance = new UrlRouter();
        }
        return instance;
    }

    /**
     * 生成打开 url 的 Intent；url 为空或本应用没有页面能打开它时返回 null
     */
    public Intent buildIntent(Context context, String url, int requestCode) {
        // Builds the intent with no browser title.
        return buildIntent(context, null, url);
    }

    private Intent buildIntent(Context context, String title, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Intent intent;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("key_browser_title", title);
            intent.putExtra("key_browser_url", url);
            intent.putExtra("key_is_need_go_back", true);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Restricting the intent to this package means other apps never receive it, even if
            // they handle the scheme.
            intent.setPackage(context.getPackageName());
            // Without a matching activity, startActivity would throw, so null is returned instead.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return null;
            }
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context, such as a service or the
            // application, requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public void openUrl(Context context, String url) {
        openUrlWithTitle(context, null, url);
    }

    public void openUrlWithTitle(Context context, String title, String url) {
        Intent intent = buildIntent(context, title, url);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 打开 url，requestCode 大于 0 且由 Activity 打开时等待返回结果
     */
    public void startIntent(Context context, String url, int requestCode) {
        // Goes through the public overload, so no title is set.
        Intent intent = buildIntent(context, url, requestCode);
        if (intent == null) {
            return;
        }
        // A result is awaited only for a positive code from an Activity; otherwise the intent
        // starts normally.
        if (requestCode > 0 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }
}
