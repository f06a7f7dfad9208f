/*
 * Opens the React Native screen registered as DiscountApp, passing listId as a string and listType
 * and from as int extras for that component to read.
 */
package com.cn21.android.news.ui.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cn21.android.news.R;
import com.cn21.android.news.reactnative.MyReactActivity;

public class RNDiscountActivity extends MyReactActivity {

    @Override
    public String getMainComponentName() {
        return "DiscountApp";
    }

    /**
     * 打开 DiscountApp RN 页面
     */
    public static void start(Context context, final String listId, final int listType, final int from) {
        Intent packageIntent = new Intent(context, RNDiscountActivity.class);
        packageIntent.putExtra("listId", listId);
        packageIntent.putExtra("listType", listType);
        packageIntent.putExtra("from", from);

        // From an Activity the launch is animated with the push-right transition. A non-Activity
        // Context needs FLAG_ACTIVITY_NEW_TASK, and no transition is set in that case.
        if (context instanceof Activity) {
            context.startActivity(packageIntent);
            ((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        } else {
            packageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(packageIntent);
        }
    }

}
