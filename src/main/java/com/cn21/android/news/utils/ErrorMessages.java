/*
 * Returns the user-facing texts for a missing network and for a service failure, both read from
 * string resources.
 */
package com.cn21.android.news.utils;

import android.content.Context;

import com.cn21.android.news.R;

/**
 * 错误信息处理类
 */

public class ErrorMessages {
    /**
     * 获取网络不可用提示文字
     *
     * @param context：上下文
     */
    public static String getNetUnavailableMsg(Context context) {
        // String.format with no arguments still parses the resource text, so a lone % in it would
        // throw and %% becomes %.
        String errorMsg = String.format(context.getResources()
                .getString(R.string.net_not_available));
        return errorMsg;
    }
    /**
     * 获取服务异常提示文字
     *
     * @param context：上下文
     */
    public static String getServiceFailMsg(Context context) {
        String errorMsg = String.format(context.getResources()
                .getString(R.string.service_fail_msg));
        return errorMsg;
    }
}
