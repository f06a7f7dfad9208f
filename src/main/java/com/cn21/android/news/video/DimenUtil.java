/*
 * Converts dp values to pixels using the screen density.
 */
package com.cn21.android.news.video;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DimenUtil {

    /**
     * dp 换算为像素，四舍五入
     */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 makes the int cast round. For example, 10 dp at density 2.75 gives 27.5 + 0.5
        // = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
