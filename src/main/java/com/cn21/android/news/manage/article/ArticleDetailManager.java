/*
 * Fetches two things for one article id over Retrofit: the detail entity, and the article part of
 * the related-info response. Each is reported to its own callback as a result or onFailed. Both
 * requests use the same parameters, the article id and the current user's openid, signed through
 * SignUtil2.
 */
package com.cn21.android.news.manage.article;

import android.content.Context;

import com.cn21.android.news.model.ArticleDetailRes;
import com.cn21.android.news.model.ArticleDetailEntity;
import com.cn21.android.news.model.ArticleInfoEntity;
import com.cn21.android.news.model.ArticleRelatedInfoRes;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.utils.JsonUtils;
import com.cn21.android.news.utils.SignUtil2;
import com.cn21.android.news.utils.UserInfoUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 文章详情页(网页版)的数据: 文章内容(getArticleContent)和文章信息(relatedInfo 中的文章部分)。
 */
public class ArticleDetailManager {

    public interface DetailCallback {
        void onDetail(ArticleDetailEntity detail, boolean fromCache);

        void onFailed();
    }

    public interface InfoCallback {
        void onInfo(ArticleInfoEntity info);

        void onFailed();
    }

    private final Context context;
    private final String articleId;

    public ArticleDetailManager(Context context, String articleId) {
        this.context = context;
        this.articleId = articleId;
    }

    /**
     * A new map is built and signed on every call.
     */
    private Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("articleId", articleId);
        params.put("openid", UserInfoUtil.getOpenId());
        return SignUtil2.sign(context, params);
    }

    public retrofit2.Call<ArticleDetailRes> loadDetail(final DetailCallback callback) {
        // The enqueued Call is returned so the caller can cancel it; onDetail always gets
        // fromCache false here.
        retrofit2.Call<ArticleDetailRes> call = ApiClient.createService(ApiService.class).getArticleDetail(params());
        call.enqueue(new ResponseCallback<ArticleDetailRes>() {
            @Override
            public void onResponse(ArticleDetailRes res) {
                // A null body, a response whose succeed() is false, or a missing article all go to
                // onFailed.
                if (res != null && res.succeed() && res.article != null) {
                    callback.onDetail(res.article, false);
                } else {
                    callback.onFailed();
                }
            }

            @Override
            public void onFailure() {
                // Transport failures and server-side failures reach the same onFailed, so the
                // callback cannot tell them apart.
                callback.onFailed();
            }
        });
        return call;
    }

    public void loadInfo(final InfoCallback callback) {
        ApiClient.createService(ApiService.class).getRelatedArticleInfo(params())
                .enqueue(new ResponseCallback<ArticleRelatedInfoRes>() {
                    @Override
                    public void onResponse(ArticleRelatedInfoRes res) {
                        if (res != null && res.succeed() && res.article != null) {
                            // The related-info article is converted to ArticleInfoEntity by
                            // writing it to JSON and parsing it back through JsonUtils.
                            callback.onInfo(JsonUtils.fromJson(JsonUtils.toJson(res.article), ArticleInfoEntity.class));
                        } else {
                            callback.onFailed();
                        }
                    }

                    @Override
                    public void onFailure() {
                        callback.onFailed();
                    }
                });
    }
}
