/*
 * Renders the React Native component ShareToApp. launch passes listId, listType and markId as
 * intent extras.
 */
package com.cn21.android.news.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cn21.android.news.R;
import com.cn21.android.news.reactnative.MyReactActivity;

/**
 * ReactNative 分享页面
 */
public class RNShareToActivity extends MyReactActivity {
    @Override
    public String getMainComponentName() {
        return "ShareToApp";
    }

    public static void launch(Context context, String listId, int listType, String markId){
        Intent intent = new Intent(context, RNShareToActivity.class);
        intent.putExtra("listId", listId);
        intent.putExtra("listType", listType);
        intent.putExtra("markId", markId);

        // An Activity starts it with a slide transition. A plain Context must add
        // FLAG_ACTIVITY_NEW_TASK, since Android requires it outside an Activity.
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
