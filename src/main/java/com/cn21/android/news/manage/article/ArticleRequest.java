/*
 * Drives the loading of one article's content and related info, checking the local cache before
 * the network, and submits like actions. Each load first asks ArticleCacheManager for a cached
 * copy. On a miss it fetches through the hosting activity's news API when the network is up, or
 * reports an error otherwise. Results reach the caller through the content or related callback,
 * with flags for network origin and refresh. Cached related info is shown at once and then
 * refreshed from the network, and a successful network reply is written back to the cache. Network
 * content is not cached here; the caller saves it with cacheContent. The like methods call
 * ScoreManager and, on success, post bus events and show a toast.
 */
package com.cn21.android.news.manage.article;

import android.content.Context;
import android.text.TextUtils;

import com.cn21.android.news.R;
import com.cn21.android.news.base.PayBaseActivity;
import com.cn21.android.news.manage.BaseManager;
import com.cn21.android.news.manage.ScoreManager;
import com.cn21.android.news.material.events.BusProvider;
import com.cn21.android.news.material.events.HomeEvent;
import com.cn21.android.news.material.events.LikeEvent;
import com.cn21.android.news.material.events.UpdateMarkListEvent;
import com.cn21.android.news.model.ArticleContentEntity;
import com.cn21.android.news.model.ArticleContentRes;
import com.cn21.android.news.model.ArticleMarkList;
import com.cn21.android.news.model.ArticleRelatedInfoRes;
import com.cn21.android.news.net.api.ResponseCallback;
import com.cn21.android.news.utils.ActionConstants;
import com.cn21.android.news.utils.LoginManager;
import com.cn21.android.news.utils.Logger;
import com.cn21.android.news.utils.NetworkUtil;
import com.cn21.android.news.utils.ParamSigner;
import com.cn21.android.news.utils.ToastUtils;
import com.cn21.android.news.utils.UserInfoUtil;

import retrofit2.Call;

import java.util.HashMap;
import java.util.Map;

/**
 * @项目描述 article界面请求控制类, (本地数据库-->网络)
 * 传递一个Article指定文章id，获取文章内容和相关信息
 */

public class ArticleRequest extends BaseManager {

    /**
     * Used for network checks, signing, resources and toasts. It is also cast to PayBaseActivity
     * for API calls, so it must be that activity type for any fetch.
     */
    private Context context;
    /*articleId: 内容id*/
    private String articleId;
    /*markId: mark id
      authorOpenid: 文章作者id*/
    private String markId;
    /**
     * The empty-string default is replaced by whatever the constructor receives, including null.
     */
    private String authorOpenid="";
    //请求的来源参数
    private String from;
    /**
     * Hold the most recently enqueued call of each kind; each fetch overwrites its reference.
     */
    private Call<ArticleContentRes> contentCall;
    private Call<ArticleRelatedInfoRes> relatedCall;

    /**
     * Each callback must be set before its matching load; loadContent, loadRelated and the fetches
     * do nothing while their callback is null.
     */
    private ArticleRequestCallback contentCallback;
    private ArticleRequestCallback relatedCallback;

    /**
     * 传递必要参数：上下文、MarkId、文章id、来源、作者openid
     * @param context
     * @param articleId
     * @param from
     */
    public  ArticleRequest(Context context, String markId, String articleId, String from
    ,String openId){
        this.context = context;
        this.articleId = articleId;
        this.authorOpenid = openId;
        this.from = from;
        this.markId = markId;
    }

    /**
     * 自定义回调参数
     * 接口回调数据：isFromNet:true-从网络拿的数据, false-从本地缓存拿的数据，然后updateUI
     */
    public interface ArticleRequestCallback <T>{
        /* isFromNet - 判断是从网络得到的Data，还是从data cache得到Data */
        void onSuccess(T data, boolean isFromNet, boolean isRefresh);

        /**
         * isRefresh is true when the failing request was a refresh of data already shown from the
         * cache.
         */
        void onError(int errorCode, String errorInfo, boolean isRefresh);
        /**
         * Called before each network request, with the same isRefresh flag that the later success
         * or error will carry.
         */
        void onLoading(boolean isRefresh);
    }

    //-----------------------------------下面获取文章部分---------------------------------

    /**
     * 设置文章的组回调
     * @param callback
     */
    public void setContentCallback(ArticleRequestCallback callback){
        contentCallback = callback;
    }

    /**
     * 获取文章内容
     */
    public void loadContent(){
        Logger.info("TAG","getArticleContent()");
        if (contentCallback !=null) {
            // A cache hit ends here, with isFromNet false and no network request; only a miss goes
            // to the network.
            ArticleCacheManager.getInstance().loadContent(articleId, new ResultCallback<ArticleContentEntity>() {
                @Override
                public void onResult(ArticleContentEntity data) {
                    if (data != null) {
                        Logger.info("TAG","entity != null");
                        contentCallback.onSuccess(data, false, false);
                    } else if (NetworkUtil.isNetworkAvailable(context)){
                        Logger.info("TAG", "NetUtil.isNetworkAvailable(context)");
                        fetchContentFromNet(false);
                    } else {
                        //缓存为空且无网络 - 进行提示
                        Logger.info("TAG","网络不可用");
                        // -9090 marks an empty cache with no network. It is distinct from -9091,
                        // used for a failed call, and -9092, used for an empty response.
                        contentCallback.onError(-9090, "网络不可用", false);
                    }
                }
            });
        }
    }

    /**
     * 保存到数据库中
     * @param data
     */
    public void cacheContent(ArticleContentEntity data){
        // Delegates to updateContent, which skips null entities and skips read-mode or type 2
        // entities without content; otherwise it replaces any existing row in the background.
        ArticleCacheManager.getInstance().updateContent(data);
    }

    /**
     * 从网络获取文章内容
     */
    private void fetchContentFromNet(final boolean isRefresh){
        Logger.info("TAG","getArticleContentFromNet");
        if (contentCallback != null) {
            contentCallback.onLoading(isRefresh);
            Map<String, String> params = new HashMap<>();
            params.put("articleId", articleId);
            params.put("openid", UserInfoUtil.getOpenId());
            // from is added after signing, so it is sent with the request but is not among the
            // parameters given to ParamSigner.sign.
            Map<String, String> paramsSign = ParamSigner.sign(context,params);
            if (!TextUtils.isEmpty(from)) {
                paramsSign.put("from",from);
            }
            // This cast throws ClassCastException unless the context is a PayBaseActivity.
            contentCall = ((PayBaseActivity)context).getmNewsApi().getArticleContent(paramsSign);
            contentCall.enqueue(new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    handleContentResponse((ArticleContentRes) response,isRefresh);
                }

                @Override
                public void onFailure() {
                    contentCallback.onError(-9091, "连接服务器异常", isRefresh);
                }
            });
        }
    }

    //处理网络响应
    private void handleContentResponse(ArticleContentRes response,boolean isRefresh){
        // Success needs both the server's succeed flag and a non-null article. A reply that
        // succeeded without an article takes the error branch with the reply's own ret and msg.
        if (response != null && response.succeed() && response.article != null){
            contentCallback.onSuccess(response.article,true,isRefresh);
        } else if (response!=null){
            contentCallback.onError(response.ret,response.msg,isRefresh);
        } else{
            contentCallback.onError(-9092, "服务器返回异常", isRefresh);
        }
    }

    //-----------------------------------下面获取相关信息部分--------------------------------------
    /**
     * 设置相关信息的回调
     * @param callback
     */
    public void setRelatedCallback(ArticleRequestCallback callback){
        relatedCallback = callback;

    }

    /**
     * 获取相关信息
     */
    public void loadRelated(){
        if (relatedCallback != null) {
            ArticleCacheManager.getInstance().loadRelated(articleId, new ResultCallback<ArticleRelatedInfoRes>() {
                @Override
                public void onResult(ArticleRelatedInfoRes data) {
                    // 存在数据库
                    if (data != null) {
                        // Cached data is shown first and a refresh is always requested, so the
                        // callback can get onSuccess twice: first with isFromNet false, then with
                        // isFromNet true and isRefresh true.
                        relatedCallback.onSuccess(data, false, false);
                        //需要从网络中取相关信息
                        fetchRelatedFromNet(true);
                    } else if (NetworkUtil.isNetworkAvailable(context)) {
                        // With no cache this is a first load, so isRefresh is false.
                        fetchRelatedFromNet(false);
                    } else {
                        relatedCallback.onError(-9090, "网络不可用", false);
                    }
                }
            });
        }
    }

    /**
     * 从网络获取相关信息
     */
    public void fetchRelatedFromNet(final boolean isRefresh){
        if (relatedCallback!=null) {
            relatedCallback.onLoading(isRefresh);
            Map<String, String> params = new HashMap<>();
            params.put("articleId", articleId);
            params.put("markId", markId);
            params.put("openid", UserInfoUtil.getOpenId());
            params.put("authorOpenid", authorOpenid);
            // The current time in milliseconds is sent with each request, so two otherwise equal
            // requests still differ in their parameters.
            params.put("articleTimeStamp", String.valueOf(System.currentTimeMillis()));
            Map<String, String> paramsSign = ParamSigner.sign(context, params);
            if (!TextUtils.isEmpty(from)) {
                paramsSign.put("from", from);
            }
            //请求的相关信息
            relatedCall = ((PayBaseActivity)context).getmNewsApi().getRelatedArticleInfo(paramsSign);
            relatedCall.enqueue(new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    handleRelatedResponse((ArticleRelatedInfoRes)response,isRefresh);
                }

                @Override
                public void onFailure() {
                    relatedCallback.onError(-9091, "连接服务器异常", isRefresh);
                }
            });
        }
    }

    private void handleRelatedResponse(ArticleRelatedInfoRes response,boolean isRefresh){
        if (response != null && response.succeed() && response.article != null) {
            relatedCallback.onSuccess(response, true, isRefresh);
            //缓存到本地
            ArticleCacheManager.getInstance().updateRelated(response);
        } else if (response != null) {
            // 服务端返回错误
            relatedCallback.onError(response.ret, response.msg, isRefresh);
        } else {
            relatedCallback.onError(-9092, "服务器返回异常", isRefresh);
        }
    }


    //-----------------------------------喜欢接口-----------------------------------------
    /**
     * 喜欢接口:提交分数并发送点赞事件，更新本地缓存的点赞状态
     * @param isLike 是否点赞
     * @param info
     */
    private void likeInfor(final boolean isLike, final ArticleRelatedInfoRes info){
        // scoreType 0 is handled as success. Mark-list and like events are posted only when the
        // info has a mark, and the praise toast shows only for a logged-in user who liked. Any
        // other scoreType except 2 shows the returned text as a toast when that text is non-empty.
        ScoreManager.ScoreCallback cb = new ScoreManager.ScoreCallback() {
            @Override
            public void callBackResult(int scoreType, int scoreNum, String scoreOrError) {
                if (scoreType == 0) {
                    if (info != null && info.mark !=null) {
                        UpdateMarkListEvent updateEvent = new UpdateMarkListEvent();
                        updateEvent.isSuccess = true;
                        updateEvent.isLike = isLike;
                        updateEvent.markId = info.mark.markId;
                        BusProvider.postUpdateMarkListEvent(updateEvent);
                        //通知更改Like
                        LikeEvent likeEvent = new LikeEvent();
                        likeEvent.type = 0;
                        // LikeEvent type 0 identifies the change by markId, while types 1 and 2 in
                        // likeMarkWithPosition use a list position instead.
                        likeEvent.isLiked = !isLike ? 0 : 1;
                        likeEvent.markId = info.mark.markId;
                        BusProvider.postLikeEvent(likeEvent);
                    }

                    //需要显示成功弹框
                    if (LoginManager.isLoggedIn()) {
                        if (isLike) {
                            ToastUtils.showLikeResult(
                                    context,
                                    context.getResources().getString(R.string.praise),
                                    scoreNum);
                        }
                    }

                } else if (scoreType != 2 && !TextUtils.isEmpty(scoreOrError)) {
                    ToastUtils.showShortToast(context, scoreOrError);
                }
            }
        };
        // The score target is the mark id when the info has a mark, otherwise this request's
        // article id.
        ScoreManager.doScore(context, isLike ? ActionConstants.INFORMATION_PRAISE : ActionConstants.CANCEL_INFO_PRAISE,
                3, (info!=null && info.mark != null) ? info.mark.markId : articleId, from, cb);
        // The cached like flag is set and written through refreshRelated right after the score
        // request is made, whatever the score result; isUnLike is written as the info already
        // holds it.
        if (info!=null&&info.article!=null) {
            info.article.isLike = isLike ? 1 : 0;
            ArticleCacheManager.getInstance().refreshRelated(info);
        }

    }

    /**
     * 喜欢按钮-相关信息
     * @param isLike 是否点赞
     * @param info
     */
    public void likeArticle(boolean isLike, final ArticleRelatedInfoRes info){
        likeInfor(isLike,info);
    }

    /**
     * 喜欢按钮-列表中指定位置的mark
     * @param isLike 是否点赞
     * @param info
     */
    public void likeMarkWithPosition(boolean isLike,final ArticleMarkList info,final int position,final int type){
        //type : 1-列表点赞事件, 2-列表点赞事件并通知首页刷新
        ScoreManager.ScoreCallback cb = new ScoreManager.ScoreCallback() {
            @Override
            public void callBackResult(int scoreType, int scoreNum, String scoreOrError) {
                if (scoreType == 0) {

                    // Any type other than 1 or 2 posts no event. Type 2 also posts a HomeEvent
                    // with isNeedToReloadUpdate true and isNeedToReloadFollow false.
                    if (1 == type) {
                        LikeEvent likeEvent = new LikeEvent();
                        likeEvent.isLiked = isLike ? 1 : 0;
                        likeEvent.type = 1;
                        likeEvent.position = position;
                        BusProvider.postLikeEvent(likeEvent);
                    }else if (2 == type) {
                        //通知更改列表
                        LikeEvent likeEvent = new LikeEvent();
                        likeEvent.isLiked = isLike ? 1 : 0;
                        likeEvent.type = 2;
                        likeEvent.position = position;
                        BusProvider.postLikeEvent(likeEvent);
                        //发送HomeEvent, 通知刷新
                        HomeEvent homeEvent = new HomeEvent();
                        homeEvent.isNeedToReloadUpdate = true;
                        homeEvent.isNeedToReloadFollow = false;
                        BusProvider.postHomeEvent(homeEvent);
                    }

                    //需要显示成功弹框
                    if (LoginManager.isLoggedIn()) {
                        if (isLike) {
                            ToastUtils.showLikeResult(
                                    context,
                                    context.getResources().getString(R.string.praise),
                                    scoreNum);
                        }
                    }

                } else if (scoreType != 2 && !TextUtils.isEmpty(scoreOrError)) {
                    ToastUtils.showShortToast(context, scoreOrError);
                }
            }
        };
        // With a null info the article id is the score target. Nothing is written to the local
        // cache here.
        ScoreManager.doScore(context, isLike ? ActionConstants.INFORMATION_PRAISE : ActionConstants.CANCEL_INFO_PRAISE,
                3, (info!=null) ? info.markId : articleId, from, cb);

    }


    /**
     * 喜欢按钮-mark
     * @param isLike 是否点赞
     * @param info
     */
    public void likeMark(boolean isLike, final ArticleMarkList info){
        ScoreManager.ScoreCallback cb = new ScoreManager.ScoreCallback() {
            @Override
            public void callBackResult(int scoreType, int scoreNum, String scoreOrError) {
                if (scoreType == 0) {
                    if (info != null) {
                        //更新Like状态
                        UpdateMarkListEvent updateEvent = new UpdateMarkListEvent();
                        updateEvent.isSuccess = true;
                        updateEvent.isLike = isLike;
                        updateEvent.markId = info.markId;
                        BusProvider.postUpdateMarkListEvent(updateEvent);
                        //通知更改Like
                        LikeEvent likeEvent = new LikeEvent();
                        likeEvent.type = 0;
                        // Sets isZan alongside isLiked; the event in likeInfor leaves isZan unset.
                        likeEvent.isZan = isLike;
                        likeEvent.isLiked = isLike ? 1 : 0;
                        likeEvent.markId = info.markId;
                        BusProvider.postLikeEvent(likeEvent);
                    }

                    //需要显示成功弹框
                    if (LoginManager.isLoggedIn()) {
                        if (isLike) {
                            ToastUtils.showLikeResult(
                                    context,
                                    context.getResources().getString(R.string.praise),
                                    scoreNum);
                        }
                    }

                } else if (scoreType != 2 && !TextUtils.isEmpty(scoreOrError)) {
                    ToastUtils.showShortToast(context, scoreOrError);
                }
            }
        };
        ScoreManager.doScore(context, isLike ? ActionConstants.INFORMATION_PRAISE : ActionConstants.CANCEL_INFO_PRAISE,
                3, (info!=null) ? info.markId : articleId, from, cb);
    }


    /**
     * 移除数据库中的content缓存
     */
    public void removeContentCache(){
        // Deletion is queued in the background; errors are printed there and not reported back.
        ArticleCacheManager.getInstance().deleteContent(articleId);
    }

    /**
     * 移除数据库中的相关信息缓存
     */
    public void removeRelatedCache(){
        ArticleCacheManager.getInstance().deleteRelated(articleId);
    }




}
