/*
 * Builds an explicit intent to the target class and copies each NameValuePair in as a String
 * extra. It then starts the activity, optionally for a result, and applies the slide-in-right
 * transition while the caller stays still.
 */
package com.cn21.android.news.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cn21.android.news.R;

import org.apache.http.NameValuePair;

/**
 * 打开页面：参数以字符串 extra 传入，页面从右侧滑入
 */
public class IntentHelper {

    public static void startActivity(Activity from, Class<?> to, NameValuePair... extras) {
        from.startActivity(buildIntent(from, to, extras));
        // overridePendingTransition must follow startActivity so that it applies to this
        // transition.
        from.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
    }

    /**
     * Same as startActivity.
     */
    public static void start(Activity from, Class<?> to, NameValuePair... extras) {
        startActivity(from, to, extras);
    }

    public static void startForResult(Activity from, Class<?> to, int requestCode, NameValuePair... extras) {
        startActivityForResult(from, buildIntent(from, to, extras), requestCode);
    }

    public static void startActivityForResult(Activity from, Intent intent, int requestCode) {
        from.startActivityForResult(intent, requestCode);
        from.overridePendingTransition(R.anim.slide_in_right, R.anim.activity_notmove);
    }

    private static Intent buildIntent(Context from, Class<?> to, NameValuePair... extras) {
        Intent intent = new Intent(from, to);
        // An explicit null array adds no extras; a duplicate name keeps the last value, since
        // putExtra overwrites.
        if (extras != null) {
            for (NameValuePair pair : extras) {
                intent.putExtra(pair.getName(), pair.getValue());
            }
        }
        return intent;
    }
}
