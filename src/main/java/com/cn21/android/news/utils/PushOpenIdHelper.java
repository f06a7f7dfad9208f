/*
 * Sends this device's push openId to the server and keeps a local copy for each subscription.
 * submitPushOpenId first stores the openId under a key built from the subscription id and the
 * device id. It then builds the request parameters, signs them with SignUtil2 and enqueues the
 * call on ApiService. A successful reply only sets a preference flag, and a failure is only
 * logged. getSubscribeState reads back what saveSubscribeState wrote, so the two must build the
 * key the same way.
 */
package com.cn21.android.news.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 提交openId
 */
public class PushOpenIdHelper {

    private static final String TAG = PushOpenIdHelper.class.getSimpleName();

    /**
     * 提交openId
     */
    public static void submitPushOpenId(Context context, LoginAction action, long subscribeId, String openId, ApiService apiService) {
        // Passes a null userId, so the request carries no userId parameter.
        submitPushOpenId(context, action, null, subscribeId, openId, apiService);
    }

    public static void submitPushOpenId(final Context context, final LoginAction action, String userId, final long subscribeId, final String openId, ApiService apiService) {
        // When offline, or when openId is null or empty, nothing is stored or sent. Otherwise the
        // local state is written before the request, so it is kept even if the submission later
        // fails.
        if (!NetworkUtil.isNetworkAvailable(context) || TextUtils.isEmpty(openId)) {
            return;
        }

        //保存subscribeId与openId至本地
        saveSubscribeState(context, subscribeId, openId);

        // openId and deviceId are always sent; userId only when it is non-empty, and isLogin only
        // when action is one of the three enum values.
        Map<String, String> params = new HashMap<>();
        params.put("openId", openId);
        params.put("deviceId", DeviceUtil.getDeviceId(context));

        if (!TextUtils.isEmpty(userId))
            params.put("userId", userId);

        // LOG_OUT is sent as "1", LOG_IN as "2" and LAUNCH as "3". A null action matches none of
        // these equals checks, so no isLogin is sent.
        if (LoginAction.LOG_OUT.equals(action))
            params.put("isLogin", "1");
        else if (LoginAction.LOG_IN.equals(action))
            params.put("isLogin", "2");
        else if (LoginAction.LAUNCH.equals(action))
            params.put("isLogin", "3");

        Logger.debug("encryptParams = " + openId + "--" + params);
        // The signed map, not params, is what gets submitted.
        Map<String, String> encryptParams = SignUtil2.sign(context, params);
        Logger.debug("encryptParams = " + encryptParams);

        apiService
                .submitOpenid(encryptParams)
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((BaseEntity) response);
                    }

                    public void handleResponse(BaseEntity response) {
                        // Only a successful response sets this flag; onFailure leaves it as it
                        // was.
                        PrefsHelper.putBoolean2("key_commit_push_open_id", true);
                        Logger.verbose(TAG, "submitPushOpenIdAndDeviceId() - onCallBack -------------> submit successfully");
                    }

                    @Override
                    public void onFailure() {
                        Logger.verbose(TAG, "submitPushOpenIdAndDeviceId() - onCallBack -------------> submit failed.");
                    }
                });
    }

    /*读取本地保存的openId*/
    public static String getSubscribeState(Context context, long subscribeId) {
        // The key joins the fixed prefix, the subscription id and the device id; for example,
        // subscribeId 42 on device id abc gives KEY_SUBSCRIBE_STATE42abc. If the device id
        // changes, earlier entries are no longer found, and a missing entry returns null.
        StringBuilder keySb = new StringBuilder().append("KEY_SUBSCRIBE_STATE")
                .append(subscribeId)
                .append(DeviceUtil.getDeviceId(context));
        return PreferenceManager.getDefaultSharedPreferences(context).getString(keySb.toString(), null);
    }

    public static void saveSubscribeState(Context context, long subscribeId, String openId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        StringBuilder keySb = new StringBuilder().append("KEY_SUBSCRIBE_STATE")
                .append(subscribeId)
                .append(DeviceUtil.getDeviceId(context));
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(keySb.toString(), openId).apply();
        // Records when the openId was saved locally, which is before the server has answered.
        editor.putLong("KEY_LAST_SUBMIT_OPEN_ID_TIME_MILLIS", System.currentTimeMillis()).apply();
    }

    /**
     * Login state reported to the server as isLogin.
     */
    public enum LoginAction {
        LOG_OUT,
        LOG_IN,
        LAUNCH
    }

}
