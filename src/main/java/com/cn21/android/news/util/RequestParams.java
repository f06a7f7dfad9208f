/*
 * Delegates to ParamSigner.sign and returns the map it produces from the given parameters.
 */
package com.cn21.android.news.util;

import android.content.Context;

import com.cn21.android.news.utils.ParamSigner;

import java.util.Map;

/**
 * 提交前给表单参数加上公共参数与签名
 */
public class RequestParams {

    public static Map<String, String> build(Context context, Map<String, String> params) {
        return ParamSigner.sign(context, params);
    }
}
