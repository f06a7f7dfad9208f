/*
 * Pages through an article's recommenders, keeping every loaded page in one list. Page 1 clears
 * the list, later pages append, and loadedPage advances only on success, so after a failed page
 * another loadNextPage call retries that same page.
 */
package com.cn21.android.news.manage.loader;

import android.content.Context;

import com.cn21.android.news.model.ArticleAuthorEntity;
import com.cn21.android.news.model.UserEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.utils.SignUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按页加载一篇文章的推荐人（每页 20 人）。load() 从第一页重新加载，loadNextPage() 追加下一页；
 * 回调给出目前已加载的全部推荐人。
 */
public class AuthorLoader {

    public static final int PAGE_SIZE = 20;

    public interface Listener {

        /**
         * authors is the live internal list, not a copy, and total is its current size rather than
         * a server count.
         */
        void onLoadSuccess(List<UserEntity> authors, int page, int total);

        void onLoadFailed(int page);
    }

    private final Context context;
    private final String articleId;
    private final List<UserEntity> authors = new ArrayList<>();
    /** 已加载的页数 */
    private int loadedPage = 0;
    private Listener listener;

    public AuthorLoader(Context context, String articleId) {
        this.context = context;
        this.articleId = articleId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Restarts from page 1; earlier entries stay until that response succeeds.
     */
    public void load() {
        loadPage(1);
    }

    public void loadNextPage() {
        // After pages 1 and 2 succeed, loadedPage is 2 and this call requests page 3.
        loadPage(loadedPage + 1);
    }

    private void loadPage(final int page) {
        Map<String, String> params = new HashMap<>();
        params.put("articleId", articleId);
        params.put("pageNo", String.valueOf(page));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        ApiClient.createService(ApiService.class).getArticleRecommenders(SignUtil2.sign(context, params))
                .enqueue(new ResponseCallback<ArticleAuthorEntity>() {
                    @Override
                    public void onResponse(ArticleAuthorEntity entity) {
                        // A null or non-succeeding body is handled like a network failure and
                        // reports onLoadFailed with the same page.
                        if (entity == null || !entity.succeed()) {
                            onFailure();
                            return;
                        }
                        // page is the value captured when the request was made, so a late page-1
                        // reply still clears the list.
                        if (page == 1) {
                            authors.clear();
                        }
                        if (entity.list != null) {
                            authors.addAll(entity.list);
                        }
                        // Set even when entity.list is null, so an empty page still counts as
                        // loaded.
                        loadedPage = page;
                        if (listener != null) {
                            listener.onLoadSuccess(authors, page, authors.size());
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (listener != null) {
                            listener.onLoadFailed(page);
                        }
                    }
                });
    }
}
