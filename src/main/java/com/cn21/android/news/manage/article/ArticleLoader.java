/*
 * Loads an article's content and its related info for one article id, each reported through its
 * own listener. Each load first asks ArticleCacheManager: a content hit stops there, while a
 * related-info hit is delivered and then refreshed from the network. On a miss, the network is
 * used only if available; otherwise error -9090 is reported. refresh skips the cache, and server
 * errors pass on the server's ret and msg. like and unlike set like flags on a related-info object
 * and store it back in the cache; like also submits a score action.
 */
package com.cn21.android.news.manage.article;

import android.content.Context;
import android.text.TextUtils;

import com.cn21.android.news.manage.ScoreManager;
import com.cn21.android.news.model.ArticleContentEntity;
import com.cn21.android.news.model.ArticleContentRes;
import com.cn21.android.news.model.ArticleRelatedInfoRes;
import com.cn21.android.news.net.api.ApiClient;
import com.cn21.android.news.net.api.ApiService;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.utils.ActionConstants;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.ParamSigner;
import com.cn21.android.news.utils.UserInfoUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 文章详情页的数据: 文章内容和相关信息(点赞、收藏、评论数等)。
 * 先读本地缓存, 没有缓存再从网络取; 相关信息读到缓存后仍会从网络刷新。
 * 错误码: -9090 无缓存且无网络, -9091 请求失败, -9092 服务器返回为空。
 */
public class ArticleLoader {

    public interface ArticleListener {
        void onArticleLoaded(ArticleContentEntity content, boolean fromCache, boolean refresh);

        void onError(int status, String error, boolean networkError);
    }

    public interface RelatedInfoListener {
        void onRelatedLoaded(ArticleRelatedInfoRes relatedInfo, boolean fromCache, boolean refresh);

        void onError(int status, String error, boolean networkError);
    }

    private final Context context;
    private final String articleId;
    /**
     * Source tag, sent with both requests and with the like score action only when non-empty.
     */
    private final String from;
    /**
     * Sent as authorOpenid, and only with related-info requests; null becomes an empty string.
     */
    private final String authorOpenId;
    /**
     * Listeners may be null or replaced at any time; each callback reads the current one when it
     * fires.
     */
    private ArticleListener articleListener;
    private RelatedInfoListener relatedInfoListener;

    public ArticleLoader(Context context, String articleId, String from, String authorOpenId) {
        this.context = context;
        this.articleId = articleId;
        this.from = from;
        this.authorOpenId = authorOpenId;
    }

    public void setArticleListener(ArticleListener listener) {
        articleListener = listener;
    }

    public void setRelatedInfoListener(RelatedInfoListener listener) {
        relatedInfoListener = listener;
    }

    public void loadArticle() {
        ArticleCacheManager.getInstance().loadContent(articleId, new ResultCallback<ArticleContentEntity>() {
            @Override
            public void onResult(ArticleContentEntity data) {
                if (data != null) {
                    if (articleListener != null) {
                        // Cache hit is reported as fromCache true and refresh false, and no
                        // network request follows.
                        articleListener.onArticleLoaded(data, true, false);
                    }
                } else if (NetworkUtil.isNetworkAvailable(context)) {
                    fetchArticle(false);
                } else if (articleListener != null) {
                    articleListener.onError(-9090, "网络不可用", true);
                }
            }
        });
    }

    public void loadRelatedInfo() {
        ArticleCacheManager.getInstance().loadRelated(articleId, new ResultCallback<ArticleRelatedInfoRes>() {
            @Override
            public void onResult(ArticleRelatedInfoRes data) {
                if (data != null) {
                    if (relatedInfoListener != null) {
                        relatedInfoListener.onRelatedLoaded(data, true, false);
                    }
                    // The cached result is shown first and then refreshed; this fetch runs without
                    // a network check, so its error can arrive after the cached data.
                    fetchRelatedInfo(true);
                } else if (NetworkUtil.isNetworkAvailable(context)) {
                    fetchRelatedInfo(false);
                } else if (relatedInfoListener != null) {
                    relatedInfoListener.onError(-9090, "网络不可用", true);
                }
            }
        });
    }

    /** 从网络重新取文章内容和相关信息 */
    public void refresh() {
        // Both fetches bypass the cache and the network check, and they report refresh true.
        fetchArticle(true);
        fetchRelatedInfo(true);
    }

    /**
     * Unsigned base map; each fetch adds its own keys before signing.
     */
    private Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("articleId", articleId);
        params.put("openid", UserInfoUtil.getOpenId());
        return params;
    }

    private void fetchArticle(final boolean refresh) {
        Map<String, String> signed = ParamSigner.sign(context, params());
        if (!TextUtils.isEmpty(from)) {
            // from is added to the map returned by the signer, after signing.
            signed.put("from", from);
        }
        ApiClient.createService(ApiService.class).getArticleContent(signed)
                .enqueue(new ResponseCallback<ArticleContentRes>() {
                    @Override
                    public void onResponse(ArticleContentRes res) {
                        if (articleListener == null) {
                            return;
                        }
                        // Success needs a non-null body, succeed() true and an article. A body
                        // that fails this passes on the server's ret and msg with networkError
                        // false, and a null body gives -9092.
                        if (res != null && res.succeed() && res.article != null) {
                            articleListener.onArticleLoaded(res.article, false, refresh);
                        } else if (res != null) {
                            articleListener.onError(res.ret, res.msg, false);
                        } else {
                            articleListener.onError(-9092, "服务器返回异常", false);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (articleListener != null) {
                            // Transport failure gives -9091 with networkError true.
                            articleListener.onError(-9091, "连接服务器异常", true);
                        }
                    }
                });
    }

    private void fetchRelatedInfo(final boolean refresh) {
        Map<String, String> params = params();
        params.put("authorOpenid", authorOpenId == null ? "" : authorOpenId);
        // articleTimeStamp is the current time in milliseconds, so each request carries a
        // different value.
        params.put("articleTimeStamp", String.valueOf(System.currentTimeMillis()));
        Map<String, String> signed = ParamSigner.sign(context, params);
        if (!TextUtils.isEmpty(from)) {
            signed.put("from", from);
        }
        ApiClient.createService(ApiService.class).getRelatedArticleInfo(signed)
                .enqueue(new ResponseCallback<ArticleRelatedInfoRes>() {
                    @Override
                    public void onResponse(ArticleRelatedInfoRes res) {
                        if (relatedInfoListener == null) {
                            return;
                        }
                        if (res != null && res.succeed() && res.article != null) {
                            relatedInfoListener.onRelatedLoaded(res, false, refresh);
                            // The cache is updated only after the listener has the fresh result,
                            // and never when no listener is set, because of the early return
                            // above.
                            ArticleCacheManager.getInstance().updateRelated(res);
                        } else if (res != null) {
                            relatedInfoListener.onError(res.ret, res.msg, false);
                        } else {
                            relatedInfoListener.onError(-9092, "服务器返回异常", false);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (relatedInfoListener != null) {
                            relatedInfoListener.onError(-9091, "连接服务器异常", true);
                        }
                    }
                });
    }

    public void clearArticleCache() {
        // Removes only the cached content for this article id; cached related info is kept.
        ArticleCacheManager.getInstance().deleteContent(articleId);
    }

    public void clearRelatedInfoCache() {
        // Removes only the cached related info; cached content is kept.
        ArticleCacheManager.getInstance().deleteRelated(articleId);
    }

    public void saveArticle(ArticleContentEntity content) {
        ArticleCacheManager.getInstance().updateContent(content);
    }

    /** 点赞或取消点赞: 提交积分动作, 并把本地缓存的点赞状态改掉 */
    public void like(boolean isLike, ArticleRelatedInfoRes info) {
        // The article id is passed with objType 3. The score result is not used, and the local
        // flag below is set without waiting for the request.
        ScoreManager.doScore(context, isLike ? ActionConstants.INFORMATION_PRAISE : ActionConstants.CANCEL_INFO_PRAISE,
                3, articleId, from, new ScoreManager.ScoreCallback() {
                    @Override
                    public void callBackResult(int scoreType, int scoreNum, String scoreOrError) {
                    }
                });
        // The cache changes only when info and its article are present; isLike is stored as 1 or
        // 0.
        if (info != null && info.article != null) {
            info.article.isLike = isLike ? 1 : 0;
            ArticleCacheManager.getInstance().refreshRelated(info);
        }
    }

    /** 点踩或取消: 只记在本地缓存的相关信息里 */
    public void unlike(boolean isUnlike, ArticleRelatedInfoRes info) {
        // No request is sent; isUnLike is set to 1 or 0 and the object is saved through
        // refreshRelated.
        if (info != null && info.article != null) {
            info.article.isUnLike = isUnlike ? 1 : 0;
            ArticleCacheManager.getInstance().refreshRelated(info);
        }
    }
}
