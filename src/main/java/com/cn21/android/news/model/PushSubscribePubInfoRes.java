/*
 * Holds an error code, message and openId, which parseJson fills from a JSON response string.
 */
package com.cn21.android.news.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class PushSubscribePubInfoRes {

    private static final long serialVersionUID = 8661434232275893422L;

    public int errorCode;
    public String errorMsg;

    // openId，用于向用户推送订阅消息
    public String openId;


    /**
     * Returns null for empty input or for text that is not a JSON object. Otherwise optInt and
     * optString give 0 and an empty string when a key is absent. openId is read only for code 0 or
     * a code in the listed range, and stays null for any other code.
     */
    public static PushSubscribePubInfoRes parseJson(String jsonStr) {
        PushSubscribePubInfoRes res = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject obj = new JSONObject(jsonStr);
                res = new PushSubscribePubInfoRes();
                res.errorCode = obj.optInt("errorCode");
                res.errorMsg = obj.optString("errorMsg");
                if (res.errorCode == 0 ||
                        (res.errorCode >= 79700000 && res.errorCode <= 79700004)) {
                    // 0：返回结果成功
                    // 79700000 ~ 79700004：同样读取openId
                    res.openId = obj.optString("openId");
                }
            } catch (Exception e) {
                e.printStackTrace();
                res = null;
            }
        }
        return res;
    }
}
