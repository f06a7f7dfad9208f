/*
 * Fetches link details for the publish page. It calls onLoading first, passes the url and article
 * id to ShareUrlManager, and turns its reply into PublishUrlCallback calls.
 */
package com.cn21.android.news.manage;

import android.content.Context;

import com.cn21.android.news.model.UrlInfoEntity;

/**
 * 发布页获取链接信息，请求由 {@link ShareUrlManager} 发出（使用当前登录用户的 openid）。
 */
public class PublishUrlManager {

    public interface PublishUrlCallback {

        void onLoading();

        /**
         * @param isFromCache 是否为缓存结果
         */
        void onResult(UrlInfoEntity entity, boolean isFromCache);

        /**
         * @param errorCode 1 请求失败，2 服务器返回空数据
         */
        void onError(int errorCode, UrlInfoEntity entity);
    }

    private final Context context;

    private final String articleId;

    /**
     * @param articleId 转发已有文章时的文章 id，可为空
     */
    public PublishUrlManager(Context context, String openId, String articleId) {
        this.context = context;
        this.articleId = articleId;
    }

    public void fetchUrlInfo(String url, final PublishUrlCallback callback) {
        // Called directly, so callback must not be null.
        callback.onLoading();
        ShareUrlManager.getInstance().fetchUrlInfo(context, url, articleId, new ResponseCallback<UrlInfoEntity>() {
            @Override
            public void onResult(UrlInfoEntity entity) {
                if (entity != null) {
                    // Results here always come from the request, so isFromCache is false.
                    callback.onResult(entity, false);
                } else {
                    // An empty result is error 2 and a failed request is error 1; neither passes
                    // an entity.
                    callback.onError(2, null);
                }
            }

            @Override
            public void onFailure() {
                callback.onError(1, null);
            }
        });
    }
}
