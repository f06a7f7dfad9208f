/*
 * Loads one pending article's content for the audit detail screen and keeps it in memory. A later
 * loadArticle call, including one after restoreInstanceState supplies a saved copy, then reports
 * the kept content without a network request. Results arrive through the single Callback with a
 * status code and a success flag.
 */
package com.cn21.android.news.manage.core;

import android.os.Bundle;

import com.cn21.android.news.activity.AuditArticleDetailActivity;
import com.cn21.android.news.model.AuditArticleContentEntity;
import com.cn21.android.news.model.AuditArticleContentRes;
import com.cn21.android.news.model.AuditArticleEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.SignUtil2;

import java.util.HashMap;
import java.util.Map;

/**
 * 取一篇待审文章的内容交给审核详情页。
 */
public class AuditArticleDetailPresenter {

    /** 内容的回调; status 为服务器的 ret, 请求失败为 -1 */
    public interface Callback {
        void onContentLoaded(AuditArticleContentEntity content, int status, boolean loadSuccess);
    }

    private final AuditArticleDetailActivity activity;
    private final AuditArticleEntity article;
    private Callback callback;
    /**
     * Kept content, set by a successful response or by a state restore; nothing here clears it.
     */
    private AuditArticleContentEntity content;

    public AuditArticleDetailPresenter(AuditArticleDetailActivity activity, AuditArticleEntity article) {
        this.activity = activity;
        this.article = article;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * savedInstanceState must be non-null. A missing entry, or anything under the key that is not
     * an AuditArticleContentEntity, leaves content unchanged.
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        Object saved = savedInstanceState.getSerializable("key_audit_article_content");
        if (saved instanceof AuditArticleContentEntity) {
            content = (AuditArticleContentEntity) saved;
        }
    }

    public void loadArticle() {
        if (content != null) {
            // The kept-content path reports status 0 and success true, synchronously.
            if (callback != null) callback.onContentLoaded(content, 0, true);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("openid", AccountUtils.getOpenId());
        params.put("articleId", article.articleId);
        // A null tpId or submitId is sent as an empty string; articleId is sent as it is.
        params.put("tpId", article.tpId == null ? "" : article.tpId);
        params.put("submitId", article.submitId == null ? "" : article.submitId);
        ApiClient.createService(ApiService.class).getAuditArticleContent(SignUtil2.sign(activity, params))
                .enqueue(new ResponseCallback<AuditArticleContentRes>() {
                    @Override
                    public void onResponse(AuditArticleContentRes res) {
                        // The response is dropped when no callback is set or the activity is
                        // finishing, so a closed screen receives nothing and content stays unset.
                        if (callback == null || activity.isFinishing()) return;
                        if (res != null && res.succeed() && res.article != null) {
                            content = res.article;
                            callback.onContentLoaded(content, res.ret, true);
                        } else {
                            // The failure carries the server ret when a body arrived, for example
                            // a non-succeeding reply or one without an article, and -1 when the
                            // body was null.
                            callback.onContentLoaded(null, res == null ? -1 : res.ret, false);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (callback != null && !activity.isFinishing()) {
                            callback.onContentLoaded(null, -1, false);
                        }
                    }
                });
    }
}
