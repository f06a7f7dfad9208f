/*
 * Builds a signed parameter map for one user action (openid, action, object type and id, optional
 * source), posts it through the Retrofit ApiService, and turns the outcome into a single
 * ScoreCallback call with a code, score and message. A failed request and a null response body
 * both become RESULT_FAIL with score 0 and a null message. setUserFlag is separate from the
 * request path and only writes a boolean into the private score_flags SharedPreferences file.
 */
package com.cn21.android.news.manage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.model.ResUserTask;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.SignUtil2;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户行为积分：点赞、阅读、分享等行为提交到服务器，结果以 ScoreCallback 回调。
 */
public class ScoreManager {

    /** 请求失败 */
    public static final int RESULT_FAIL = 1;

    /**
     * Name of the SharedPreferences file, used only by setUserFlag.
     */
    private static final String PREFS_NAME = "score_flags";

    public interface ScoreCallback {

        /**
         * @param code  服务器返回的 ret（0 成功），请求失败时为 RESULT_FAIL
         * @param score 本次获得的积分
         * @param msg   服务器提示，请求失败时为 null
         */
        void callBackResult(int code, int score, String msg);
    }

    /**
     * 提交积分
     *
     * @param action   行为
     * @param objType  对象类型
     * @param objId    对象id（文章、评论等）
     * @param from     来源，为空时不传
     */
    public static void doScore(Context context, String action, int objType, String objId, String from,
                               final ScoreCallback callback) {
        // A null objId is sent as an empty string, and from is left out when null or empty, so the
        // signed map holds four or five keys.
        Map<String, String> params = new HashMap<>();
        params.put("openid", AccountUtils.getOpenId());
        params.put("action", action);
        params.put("objType", String.valueOf(objType));
        params.put("objId", objId == null ? "" : objId);
        if (!TextUtils.isEmpty(from)) {
            params.put("from", from);
        }
        ApiClient.createService(ApiService.class).submitScore(SignUtil2.sign(context, params))
                .enqueue(new ResponseCallback<ResUserTask>() {
                    @Override
                    public void onResponse(ResUserTask res) {
                        // A null callback is allowed; the response is then dropped.
                        if (callback == null) {
                            return;
                        }
                        if (res == null) {
                            callback.callBackResult(RESULT_FAIL, 0, null);
                        } else {
                            // Server fields pass through unchanged, so code is the server's ret
                            // rather than RESULT_FAIL.
                            callback.callBackResult(res.ret, res.score, res.msg);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (callback != null) {
                            callback.callBackResult(RESULT_FAIL, 0, null);
                        }
                    }
                });
    }

    /**
     * 提交对某个对象的积分（不带来源）
     */
    public static void doScoreWithObject(Context context, String action, int objType, String objId,
                                         ScoreCallback callback) {
        // Passing null as from makes doScore leave the from key out.
        doScore(context, action, objType, objId, null, callback);
    }

    /**
     * 记录用户标记（如登录标记）
     */
    public static void setUserFlag(String flag, boolean value) {
        SharedPreferences prefs = AppApplication.getAppContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, and its boolean result is ignored.
        prefs.edit().putBoolean(flag, value).commit();
    }
}
