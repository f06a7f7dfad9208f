/*
 * Sends user action statistics (shares, card clicks, QR-code shares and reading records) to the
 * logAnalysis endpoint through a lazily created singleton. Share and card reports go through
 * sendReport. It builds a parameter map with openid, a timestamp, operation codes and the local
 * IP, signs it with SignUtil2 and enqueues the request, then turns the response into a boolean for
 * a ReportCallback. reportReading builds its own map with the reading figures and ignores the
 * outcome.
 */
package com.cn21.android.news.utils;

import android.content.Context;
import android.text.TextUtils;

import com.cn21.android.news.manage.read.model.ReadRecord;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ReadStatUploader {

    private static String TAG = ReadStatUploader.class.getSimpleName();

    /**
     * volatile makes the double-checked locking in getInstance see a fully built instance; the
     * lock is only taken while instance is still null.
     */
    private volatile static ReadStatUploader instance;

    public static ReadStatUploader getInstance() {
        if (instance == null) {
            synchronized (ReadStatUploader.class) {
                if (instance == null) {
                    instance = new ReadStatUploader();
                }
            }
        }
        return instance;
    }

    /**
     * A share report uses opType 3 and objType 1; opResult is 0 when the share succeeded and 1
     * otherwise.
     */
    public void reportShare(Context context, String objValue, String shareChannel, final boolean isSuccess) {
        sendReport(context, 3, 1, objValue, "", 0,
                isSuccess ? 0 : 1, shareChannel, new ReportCallback() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        // This isSuccess is the callback parameter, not the method's argument: it
                        // shadows it and tells whether the server accepted the report; only then
                        // is the login last-modified state cleared.
                        if (isSuccess) {
                            LoginManager.clearLastModified();
                        }
                    }
                });

    }

    public interface ReportCallback {
        void onResult(boolean isSuccess);
    }

    /**
     * 卡片点击统计
     */
    public void reportCard(Context context, int objType, String objValue, String from, final boolean isSuccess) {
        // A card click uses opType 1 with the caller's objType; the server outcome is only logged.
        sendReport(context, 1, objType, objValue, from, 0,
                isSuccess ? 0 : 1, "", new ReportCallback() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        Logger.info(TAG, "cardReport isSuccess ---> " + isSuccess);
                    }
                });
    }

    //QrCodeShareReport
    public void reportQrCodeShare(Context context, int objType, String objValue, String shareChannel, final boolean isSuccess) {
        // A QR-code share uses opType 3 like reportShare, but with the caller's objType, and it
        // only logs the outcome.
        sendReport(context, 3, objType, objValue, "", 0,
                isSuccess ? 0 : 1, shareChannel, new ReportCallback() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        Logger.info(TAG, "qrCodeShareReport isSuccess ---> " + isSuccess);
                    }
                });
    }

    public void reportShareWithCallback(Context context, String objValue, String shareChannel, final boolean isSuccess,
                                        final ShareUtils.ShareCallback callback) {
        // The callback gets onShared only when the server accepts the report; a server rejection
        // or a network failure leads to onCancelled, even if the share itself succeeded.
        sendReport(context, 3, 1, objValue, "", 0,
                isSuccess ? 0 : 1, shareChannel, new ReportCallback() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        if (isSuccess) {
                            LoginManager.clearLastModified();
                            if (callback != null) {
                                callback.onShared();
                            }
                        } else {
                            if (callback != null) {
                                callback.onCancelled();
                            }
                        }
                    }
                });
    }

    /**
     * The callback receives exactly one result per request: true only for a non-null response
     * whose succeed() is true, false for any other response or a network failure. It may be null,
     * in which case the result is dropped.
     */
    private void sendReport(Context context, int opType, int objType, String objValue,
                            String from, int duration, int opResult,
                            String shareChannel, final ReportCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("openid", UserInfoUtil.getOpenId());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        // reqTime is the current time as 14 digits, from year to seconds, in the device's time
        // zone.
        map.put("reqTime", String.valueOf(sdf.format(System.currentTimeMillis())));
        map.put("opType", String.valueOf(opType));
        map.put("objType", String.valueOf(objType));//对象类型
        map.put("objValue", objValue);
        map.put("duration", String.valueOf(duration));
        map.put("opResult", String.valueOf(opResult));//操作结果
        // shareChannel and from are left out of the map when they are null or empty, so the server
        // sees no key at all rather than an empty value.
        if (!TextUtils.isEmpty(shareChannel)) {
            map.put("shareChannel", shareChannel);//分享渠道
        }
        String ip = NetworkUtil.getLocalIp();
        if (!TextUtils.isEmpty(ip)) {
            map.put("userIp", ip);
        } else {
            map.put("userIp", "0.0.0.0");
        }

        if (!TextUtils.isEmpty(from)) {
            map.put("from", from);
        }

        ApiService service = ApiClient.createService(ApiService.class);
        // The whole map goes through SignUtil2.sign before sending, so any parameter added here
        // must be added before this call to be covered by the signature.
        service.logAnalysis(SignUtil2.sign(context, map)).enqueue(new ResponseCallback() {

            @Override
            public void onResponse(Object response) {
                handleResponse((BaseEntity) response);
            }

            public void handleResponse(BaseEntity response) {
                if (callback != null) {
                    if (response != null && response.succeed()) {
                        callback.onResult(true);
                    } else {
                        callback.onResult(false);
                    }
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onResult(false);
                }
            }

        });

    }

    /**
     * A reading report always uses opType 28, objType 1 and opResult 0, and carries the read
     * length, total length, read time and load time from record; record must be non-null.
     */
    public void reportReading(Context context, ReadRecord record) {
        Map<String, String> map = new HashMap<>();
        map.put("openid", UserInfoUtil.getOpenId());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        map.put("reqTime", String.valueOf(sdf.format(System.currentTimeMillis())));
        map.put("opType", String.valueOf(28));
        map.put("objType", "1");
        map.put("objValue", record.objValue);
        map.put("opResult", "0");
        map.put("readLen", String.valueOf(record.readLen));
        map.put("totalLen", String.valueOf(record.totalLen));
        map.put("readTime", String.valueOf(record.readTime));
        map.put("loadTime", String.valueOf(record.loadTime));
        if (!TextUtils.isEmpty(record.from)) {
            map.put("from", record.from);
        }
        String ip = NetworkUtil.getLocalIp();
        if (!TextUtils.isEmpty(ip)) {
            map.put("userIp", ip);
        } else {
            map.put("userIp", "0.0.0.0");
        }

        ApiService service = ApiClient.createService(ApiService.class);
        // Both the response and a failure are ignored, so a lost reading report is neither retried
        // nor noticed.
        service.logAnalysis(SignUtil2.sign(context, map)).enqueue(new ResponseCallback() {

            @Override
            public void onResponse(Object response) {
                handleResponse((BaseEntity) response);
            }

            public void handleResponse(BaseEntity response) {

            }

            @Override
            public void onFailure() {
            }
        });
    }

}
