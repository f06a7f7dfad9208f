/*
 * Starts another Activity from the given one and then calls overridePendingTransition so the
 * switch plays a chosen enter and exit animation. Three methods use the fixed push_right_in and
 * activity_notmove pair, and one takes the two animation resource ids from the caller. The
 * transition call comes right after startActivity because it applies to the start that was just
 * requested.
 */
package com.cn21.android.news.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cn21.android.news.R;

/**
 * 用于指定Activity之间的跳转
 */
public class ActivityNavigator {
    public static void startActivityWithAnim(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.activity_notmove);
    }

    public static void startActivityWithCustomAnim(Activity activity, Intent intent, int inAnimId, int outAnimId) {
        activity.startActivity(intent);
        activity.overridePendingTransition(inAnimId, outAnimId);
    }

    /**
     * 以默认动画跳转到指定的Activity
     */
    public static void startActivityByClass(Activity activity, Class<?> clazz) {
        Intent intent = new Intent();
        intent.setClass(activity, clazz);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.activity_notmove);
    }

    /**
     * 携带Bundle参数，以默认动画跳转到指定的Activity
     */
    public static void startActivityWithBundle(Activity activity, Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(activity, clazz);
        // Every key of the bundle is added to the intent's extras, so the target Activity reads
        // them from getIntent().getExtras().
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.activity_notmove);
    }
}
