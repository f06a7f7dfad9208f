/*
 * Starts the ReactNative article list used to pick an article for publishing; getMainComponentName
 * selects MyArticleListApp.
 */
package com.cn21.android.news.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cn21.android.news.R;
import com.cn21.android.news.reactnative.MyReactActivity;

/**
 * ReactNative 我的文章列表（发布页选择文章）
 */
public class RNMyArticleListActivity extends MyReactActivity {
    @Override
    public String getMainComponentName() {
        return "MyArticleListApp";
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, RNMyArticleListActivity.class);
        // Only an Activity can apply the slide transition; from any other context the NEW_TASK
        // flag is needed to start the activity.
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
