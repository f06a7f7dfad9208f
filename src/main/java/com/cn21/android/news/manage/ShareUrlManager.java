/*
 * Requests information about a shared URL from the news API through one lazily created instance.
 * fetchUrlInfo builds signed parameters and queues the call. The result arrives asynchronously in
 * the given callback.
 */
package com.cn21.android.news.manage;

import android.content.Context;
import android.text.TextUtils;

import com.cn21.android.news.base.PayBaseActivity;
import com.cn21.android.news.model.UrlInfoEntity;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.UserInfoUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ShareUrlManager {

    private static final byte[] LOCK = new byte[0];
    private static volatile ShareUrlManager instance;

    private ShareUrlManager() {

    }

    public static ShareUrlManager getInstance() {

        // Double-checked locking: the volatile field publishes the finished instance to other
        // threads, and the second check inside the lock stops a second construction.
        if (instance == null) {

            synchronized (LOCK) {

                if (instance == null) {

                    instance = new ShareUrlManager();
                }
            }
        }
        return instance;
    }

    public synchronized void fetchUrlInfo(final Context context, String url, String articleId, ResponseCallback<UrlInfoEntity> callback) {

        Map<String, String> params = new HashMap<>();

        String realUrl;
        try {
            // The URL is percent-encoded before signing; if UTF-8 were unsupported, the parameter
            // would be sent empty.
            realUrl = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            realUrl = "";
            e.printStackTrace();
        }

        params.put("url", realUrl);
        params.put("openid", UserInfoUtil.getOpenId());

        if (!TextUtils.isEmpty(articleId)) {
            params.put("articleId", articleId);
        }

        // Signing happens after every parameter, including the optional articleId, is in the map.
        // context must be a PayBaseActivity because its API object sends the request; any other
        // context throws ClassCastException.
        Map<String, String> newParams = SignUtil2.signParams(context, params);

        ((PayBaseActivity) context).getmNewsApi().fetchArticleUrlInfo(newParams).enqueue(callback);
    }
}
