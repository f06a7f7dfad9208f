/*
 * Looks up server information for a link the user wants to publish, and publishes an article, both
 * through the REST client with outcomes reported to listener callbacks. Link lookups go through
 * requestPublishUrl. It first checks one cached entry kept as JSON in preferences, then queries
 * the server and stores a successful reply, replacing the previous entry. publishUrl allows the
 * cache and refreshPublishUrl skips it. In both flows, error code 1 means the request failed and
 * code 2 means the reply was missing or not successful.
 */
package com.cn21.android.news.manage;

import android.content.Context;
import android.text.TextUtils;

import com.cn21.android.news.net.api.RestApiClient;
import com.cn21.android.news.model.PublishArticleEntity;
import com.cn21.android.news.model.UrlInfoEntity;
import com.cn21.android.news.utils.JsonUtil;
import com.cn21.android.news.utils.PreferenceUtil;
import com.cn21.android.news.utils.PublishStatusUtil;
import com.cn21.android.news.utils.RequestParamUtil;
import com.cn21.android.news.utils.TimeUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PublishUrlMan {
    private String TAG = PublishUrlMan.class.getSimpleName();

    /**
     * Sent as the openid parameter on every request, and also used to reject cached entries saved
     * for another user.
     */
    String openId;
    private Context context;

    public PublishUrlMan(Context context, String openId) {
        this.context = context;
        this.openId = openId;
    }

    /**
     * Returns null when nothing is stored, when the JSON does not parse, when TimeUtil.isExpired
     * reports the save time as expired, or when the entry was saved for a different link or
     * openId.
     */
    private UrlInfoEntity findCachedUrlInfo(String publishUrl) {
        String jsonStr = PreferenceUtil.getString("key_publish_url_info", "");
        UrlInfoEntity urlInfo = null;

        if (!TextUtils.isEmpty(jsonStr)) {
            urlInfo = JsonUtil.fromJson(jsonStr, UrlInfoEntity.class);
            if (urlInfo != null) {
                if (TimeUtil.isExpired(urlInfo.lastModifed)) {
                    return null;
                }

                if (publishUrl.equals(urlInfo.publishUrl) && openId.equals(urlInfo.openId)) {
                    return urlInfo;
                } else {
                    return null;
                }
            }
        }

        return urlInfo;
    }

    /**
     * Only one entry is kept under this key, so caching a second link overwrites the first.
     */
    private void cacheUrlInfo(UrlInfoEntity urlInfo) {
        PreferenceUtil.putString("key_publish_url_info", JsonUtil.toJson(urlInfo));
    }

    private void requestPublishUrl(final String url, final UrlInfoListener callback, final boolean forceRefresh) {
        // A cache hit is used only when a callback exists; with a null callback the server is
        // still queried, which refreshes the cache.
        if (!forceRefresh) {
            UrlInfoEntity urlInfo = findCachedUrlInfo(url);
            if (urlInfo != null && callback != null) {
                // The false flag tells the listener the data came from the cache; in this case
                // onStart is never called.
                callback.onSuccess(urlInfo, false);
                return;
            }
        }

        if (callback != null) {
            callback.onStart();
        }
        // 请求服务器
        Map<String, String> param = new HashMap<>();
        param.put("url", url);
        param.put("openid", openId);
        RequestParamUtil.appendCommonParams(context, param);

        RestApiClient.create().getUrlInfo(param, new Callback() {
            @Override
            public void success(Object o, Response response) {
                handleUrlResult((UrlInfoEntity) o, response);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (callback != null) {
                    callback.onError(1, null);
                }
            }

            // The reply is stamped with the requested link, the current time and the openId before
            // caching, because findCachedUrlInfo matches on exactly these fields. Without the
            // stamp, later lookups could not match or check the entry's age.
            public void handleUrlResult(UrlInfoEntity urlInfo, Response response) {
                if (urlInfo != null) {
                    if (urlInfo.succeed()) {
                        urlInfo.publishUrl = url;
                        urlInfo.lastModifed = System.currentTimeMillis();
                        urlInfo.openId = openId;
                        cacheUrlInfo(urlInfo);

                        if (callback != null) {
                            callback.onSuccess(urlInfo, true);
                        }
                    } else if (callback != null) {
                        // The unsuccessful entity is passed along so the listener can inspect it,
                        // and it is not cached.
                        callback.onError(2, urlInfo);
                    }
                } else if (callback != null) {
                    callback.onError(2, null);
                }
            }
        });
    }

    public void publishArticle(final PublishArticleParam param, final PublishArticleListener callback) {
        Map<String, String> map = new HashMap<>();
        map.put("articleType", "1");
        map.put("isOriginal", param.isOriginal);
        map.put("title", param.title);
        map.put("originalUrl", param.originalUrl);
        map.put("openid", openId);
        // groupId is turned into text because every value in this map is a String.
        map.put("groupId", String.valueOf(param.groupId));  // 分组ID
        if (!TextUtils.isEmpty(param.recommendReason)) {
            map.put("recommendReason", param.recommendReason);
        }

        // The String map is copied into a String-to-Object map, which is the type
        // buildRequestParams takes, before the common parameters are added.
        Map<String, Object> param2 = RequestParamUtil.buildRequestParams(context, new HashMap<String, Object>(map));
        RestApiClient.create().publishArticle(param2, new Callback() {
            @Override
            public void success(Object o, Response response) {
                handleArticleResult((PublishArticleEntity) o, response);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (callback != null) {
                    callback.onError(1, null);
                }
            }

            public void handleArticleResult(PublishArticleEntity articleEntity, Response response) {
                if (articleEntity != null) {
                    if (articleEntity.succeed()) {
                        // The published status is recorded before the listener is notified, and
                        // only on success, so failures leave it unchanged.
                        PublishStatusUtil.onArticlePublished();
                        if (callback != null) {
                            callback.onSuccess(articleEntity);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(2, articleEntity);
                        }
                    }
                } else if (callback != null) {
                    callback.onError(2, null);
                }
            }
        });
    }

    /**
     * 获取发布链接，优先使用缓存
     */
    public void publishUrl(final String url, final UrlInfoListener callback) {
        // Cache first: a matching, unexpired entry answers at once without a network call.
        requestPublishUrl(url, callback, false);
    }

    /**
     * 强制刷新发布链接
     */
    public void refreshPublishUrl(final String url, final UrlInfoListener callback) {
        // Always queries the server, and a successful result replaces the cached entry.
        requestPublishUrl(url, callback, true);
    }
}
