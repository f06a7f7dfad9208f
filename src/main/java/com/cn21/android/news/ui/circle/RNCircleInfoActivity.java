/*
 * Opens the React Native screen registered as RNCircleApp, passing listId and to as string extras
 * for that component to read.
 */
package com.cn21.android.news.ui.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cn21.android.news.R;
import com.cn21.android.news.reactnative.MyReactActivity;

public class RNCircleInfoActivity extends MyReactActivity {

    @Override
    public String getMainComponentName() {
        return "RNCircleApp";
    }

    /**
     * 打开圈子ReactNative页面
     */
    public static void start(Context context, String listId, String to) {
        Intent packageIntent = new Intent(context, RNCircleInfoActivity.class);
        packageIntent.putExtra("listId", listId);
        packageIntent.putExtra("to", to);

        // From an Activity the push-right slide animation is applied. Any other Context has no
        // task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to start the activity.
        if (context instanceof Activity) {
            context.startActivity(packageIntent);
            ((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        } else {
            packageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(packageIntent);
        }
    }

}
