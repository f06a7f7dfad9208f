/*
 * Opens the ReactNative listing detail screen. getMainComponentName selects ListingInfoApp as the
 * component, and launch passes listId as an extra.
 */
package com.cn21.android.news.ui.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cn21.android.news.R;
import com.cn21.android.news.reactnative.MyReactActivity;

/**
 * ReactNative 榜单详情页面
 */
public class RNListingInfoActivity extends MyReactActivity {

    @Override
    public String getMainComponentName() {
        return "ListingInfoApp";
    }

    public static void launch(Context context, String listId) {
        Intent intent = new Intent(context, RNListingInfoActivity.class);
        intent.putExtra("listId", listId);

        // Only an Activity can apply the slide transition; any other context needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity and gets no custom transition.
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
