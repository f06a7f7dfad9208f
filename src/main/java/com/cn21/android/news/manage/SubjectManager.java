/*
 * Loads the article list of one special by id. loadData tells the listener that loading started,
 * sends a signed request with the special id and the current user's openid, then reports either
 * the article list or a failure. The listener is read again when each callback fires, so whichever
 * listener is set at response time gets the result.
 */
package com.cn21.android.news.manage;

import android.content.Context;

import com.cn21.android.news.model.ArticleItem;
import com.cn21.android.news.model.MainArticleListRes;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.utils.AccountUtils;
import com.cn21.android.news.utils.SignUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 取一个专题(specialId)的文章。
 */
public class SubjectManager {

    public interface Listener {
        void onLoadStart();

        void onArticlesLoaded(List<ArticleItem> articles);

        void onLoadFailed();
    }

    private final Context context;
    private final int specialId;
    /**
     * May stay null; every notification checks it first.
     */
    private Listener listener;

    public SubjectManager(Context context, int specialId) {
        this.context = context;
        this.specialId = specialId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadData() {
        if (listener != null) {
            // Called synchronously, before the request is enqueued.
            listener.onLoadStart();
        }
        Map<String, String> params = new HashMap<>();
        params.put("specialId", String.valueOf(specialId));
        params.put("openid", AccountUtils.getOpenId());
        ApiClient.createService(ApiService.class).getSpecialArticleList(SignUtil2.sign(context, params))
                .enqueue(new ResponseCallback<MainArticleListRes>() {
                    @Override
                    public void onResponse(MainArticleListRes res) {
                        if (listener == null) return;
                        // A null body or a response whose succeed() is false counts as failure; a
                        // success with a null list still counts and is delivered as an empty list.
                        if (res != null && res.succeed()) {
                            listener.onArticlesLoaded(res.list == null ? new ArrayList<ArticleItem>() : res.list);
                        } else {
                            listener.onLoadFailed();
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (listener != null) {
                            listener.onLoadFailed();
                        }
                    }
                });
    }
}
