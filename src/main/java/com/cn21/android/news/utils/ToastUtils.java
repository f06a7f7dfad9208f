/*
 * Shows toasts; most methods are aliases that funnel into one short-duration or one long-duration
 * helper, plus resource-text and like-result variants.
 */
package com.cn21.android.news.utils;

import android.content.Context;
import android.widget.Toast;

import com.cn21.android.news.R;

public class ToastUtils {

    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();

    }

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String text) {
        showShortToast(context, text);
    }

    public static void showToast(Context context, String text) {
        showShortToast(context, text);
    }

    public static void showShort(Context context, String text) {
        showShortToast(context, text);
    }

    public static void showLong(Context context, String text) {
        showLongToast(context, text);
    }

    /** type 为结果类型（如成功与否），提示文字相同 */
    public static void showWithType(Context context, String text, int type) {
        showShortToast(context, text);
    }

    public static void showToastRes(Context context, int resId) {
        // getText keeps any styling defined in the string resource.
        Toast.makeText(context, context.getResources().getText(resId), Toast.LENGTH_SHORT).show();
    }


    public static void showLikeResult(Context context, String praiseAction, int score) {
        // A zero score shows "点赞成功" only when the action is exactly "点赞", and any other action
        // shows nothing. Otherwise the text is the action, " +", the score and the credits string,
        // so "点赞" with 5 gives "点赞 +5" followed by that string.
        if (score == 0) {
            if ("点赞".equals(praiseAction)) {
                Toast.makeText(context,"点赞成功", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        Toast.makeText(context, praiseAction + " +" + score + context.getResources().getString(R.string.credits) , Toast.LENGTH_SHORT).show();
    }


}
