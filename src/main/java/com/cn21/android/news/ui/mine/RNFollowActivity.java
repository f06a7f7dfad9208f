/*
 * Renders the React Native component FollowApp and provides a launcher that passes the target
 * user's open id as the targetOpenId extra.
 */
package com.cn21.android.news.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cn21.android.news.R;
import com.cn21.android.news.reactnative.MyReactActivity;

/**
 * ReactNative 关注页面
 */
public class RNFollowActivity extends MyReactActivity {
    @Override
    public String getMainComponentName() {
        return "FollowApp";
    }

    /**
     * Alias that calls launch.
     */
    public static void start(Context context, String targetOpenId) { launch(context, targetOpenId); }

    public static void launch(Context context, String targetOpenId){
        Intent intent = new Intent(context, RNFollowActivity.class);
        intent.putExtra("targetOpenId", targetOpenId);
        // From an Activity it starts normally, with a slide-in animation and no result. Any other
        // Context needs FLAG_ACTIVITY_NEW_TASK, which Android requires outside an Activity.
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.activity_notmove);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
