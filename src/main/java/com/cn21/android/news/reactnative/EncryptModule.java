/*
 * Builds a signed query string for the JavaScript side and returns it through a React Native
 * promise. encryptParams fills a map of default pairs via SignUtil2.sign and URL-encodes it with
 * formatMap. It then passes either the caller's map or a map holding only the current openid to
 * encryptSign, which joins the pairs, strips the leading ampersand and hands the text to
 * SignUtil.encrypt. The promise resolves with "encryptParams=" plus that result followed by the
 * default pairs, or rejects with any exception raised along the way.
 */
package com.cn21.android.news.reactnative;

import android.content.Context;

import com.cn21.android.news.utils.DebugLog;
import com.cn21.android.news.utils.SignUtil;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.UserInfoUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class EncryptModule extends ReactContextBaseJavaModule {

    /**
     * Also returned by getName, so JavaScript reaches this module by the class's simple name.
     */
    private static String TAG = EncryptModule.class.getSimpleName();

    private Context mContext;

    public EncryptModule(ReactApplicationContext context) {
        super(context);
        mContext = context;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void encryptParams(ReadableMap params, Promise promise) {
        HashMap<String, String> defaultParams = new HashMap<String, String>();
        SignUtil2.sign(mContext, defaultParams);
        String defaultGetParams = null;
        try {
            defaultGetParams = formatMap(defaultParams);
            HashMap<String, Object> resultMap;
            // A null map from JavaScript falls back to signing only the openid; otherwise every
            // key the caller sent is signed and no openid is added.
            if(params == null) {
                resultMap = new HashMap<String, Object>();
                resultMap.put("openid", UserInfoUtil.getOpenId());
            } else {
                resultMap = params.toHashMap();
            }
            // Example: with default pairs {a=1} and encrypted text E, the result is
            // "encryptParams=E&a=1"; formatMap's leading "&" joins the two parts.
            String encryptParams = "encryptParams=" + encryptSign(resultMap) + defaultGetParams;
            promise.resolve(encryptParams);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    /**
     * Each pair gets a leading "&" and a URL-encoded value, with null values encoded as empty and
     * keys left as they are. Pairs come out in HashMap iteration order, so the order is not fixed.
     */
    private String formatMap(Map<String, String> map) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for(Map.Entry<String, String> entry : map.entrySet()) {
            sb.append("&").append(entry.getKey()).append("=")
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Values of any type become text by concatenation with "" before encoding; numbers from
     * toHashMap arrive as doubles, so {id:5} yields "id=5.0". An empty map gives an empty string
     * to encrypt.
     */
    private String encryptSign(HashMap<String, Object> paramsMap) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for(Map.Entry<String, Object> entry : paramsMap.entrySet()) {
            sb.append("&")
                    .append(entry.getKey())
                    .append("=")
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue()
                            + "", "UTF-8"));
            DebugLog.info(TAG, "key: " + entry.getKey() + " value: " + entry.getValue());
        }
        // drop the leading "&"
        StringBuilder paramsStr = sb.length() < 1 ? sb : new StringBuilder(sb.substring(1));
        String sign = SignUtil.encrypt(paramsStr.toString(), SignUtil.KEY);
        return sign;
    }
}
