/*
 * Loads, page by page, the articles a user has recommended, and deletes them on the server.
 * loadFirstPage and loadNextPage go through loadData, which adds each successful page to one list
 * and hands that whole list to LoadListener; the page counter moves only on success. deleteArticle
 * only calls the server and reports through ArticleManagerListener; the caller then calls
 * removeArticle to drop the item from the local list. Either listener may be null, in which case
 * its events are skipped.
 */
package com.cn21.android.news.manage;

import android.content.Context;

import com.cn21.android.news.model.ArticleItem;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.RecommendInfoListEntity;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.params.RequestParams;
import com.cn21.android.news.utils.SignUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 一个用户推荐过的文章：按页加载（每页 PAGE_SIZE 篇，回调给出已加载的全部文章），删除一篇。
 */
public class ArticleManager {

    public static final int PAGE_SIZE = 20;
    public static final int ERROR_TYPE_SERVER = 1;
    public static final int ERROR_TYPE_NETWORK = 2;

    /** 加载的回调；page 为这次加载的页号，1 为第一页 */
    public interface LoadListener {
        void onRefreshStart(int page);

        void onArticlesLoaded(ArrayList<ArticleItem> articles, int page, int pageIndex);

        /** 请求失败 */
        void onLoadFailed(int page);

        /** 服务器返回了错误 */
        void onLoadComplete(int page);
    }

    private final Context context;
    private final String userId;
    /**
     * All loaded pages in order; cleared when page 1 succeeds.
     */
    private final ArrayList<ArticleItem> articles = new ArrayList<>();
    /**
     * Last page that loaded successfully; 0 before any.
     */
    private int loadedPage = 0;
    private LoadListener loadListener;
    private ArticleManagerListener deleteListener;

    public ArticleManager(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }

    public void setLoadListener(LoadListener listener) {
        loadListener = listener;
    }

    public void setDeleteListener(ArticleManagerListener listener) {
        deleteListener = listener;
    }

    public void loadFirstPage() {
        loadData(1);
    }

    public void loadNextPage() {
        // With pages 1 and 2 loaded (up to 40 articles), this asks for page 3; a failure leaves
        // loadedPage unchanged, so calling again retries the same page.
        loadData(loadedPage + 1);
    }

    public void loadData(final int page) {
        if (loadListener != null) {
            loadListener.onRefreshStart(page);
        }
        Map<String, String> params = new HashMap<>();
        params.put("openid", userId);
        // The same user id is sent as both the requester and the target.
        params.put("targetOpenid", userId);
        params.put("pageNo", String.valueOf(page));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        ApiClient.createService(ApiService.class).getArticleList(SignUtil2.sign(context, params))
                .enqueue(new ResponseCallback<RecommendInfoListEntity>() {
                    @Override
                    public void onResponse(RecommendInfoListEntity entity) {
                        // A null or unsuccessful reply is reported through onLoadComplete, and
                        // articles and loadedPage stay unchanged.
                        if (entity == null || !entity.succeed()) {
                            if (loadListener != null) {
                                loadListener.onLoadComplete(page);
                            }
                            return;
                        }
                        // Clearing only on success keeps the old list in place if a refresh fails.
                        if (page == 1) {
                            articles.clear();
                        }
                        if (entity.list != null) {
                            articles.addAll(entity.list);
                        }
                        loadedPage = page;
                        if (loadListener != null) {
                            // Passes the manager's own list, not a copy, so later loads and
                            // removeArticle change what the listener received; the last argument
                            // is the zero-based page index.
                            loadListener.onArticlesLoaded(articles, page, page - 1);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (loadListener != null) {
                            loadListener.onLoadFailed(page);
                        }
                    }
                });
    }

    /** 删除 position 处的文章；成功后由调用者 removeArticle */
    public void deleteArticle(ArticleItem article, final int position) {
        if (deleteListener != null) {
            deleteListener.onDeleteStart(position);
        }
        // position is not sent in the request; it is only passed back to the listener.
        Map<String, String> params = RequestParams.buildMarkIdsParams(userId, article.id);
        ApiClient.createService(ApiService.class).deleteMarkByGet(SignUtil2.sign(context, params))
                .enqueue(new ResponseCallback<BaseEntity>() {
                    @Override
                    public void onResponse(BaseEntity entity) {
                        if (deleteListener == null) {
                            return;
                        }
                        if (entity != null && entity.succeed()) {
                            deleteListener.onDeleteSuccess(position);
                        } else {
                            // msg is the server's message, or null when the reply was null.
                            deleteListener.onDeleteFailed(position, ERROR_TYPE_SERVER, entity == null ? null : entity.msg);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (deleteListener != null) {
                            deleteListener.onDeleteFailed(position, ERROR_TYPE_NETWORK, null);
                        }
                    }
                });
    }

    public void removeArticle(int position) {
        // Out-of-range positions are ignored.
        if (position >= 0 && position < articles.size()) {
            articles.remove(position);
        }
    }
}
