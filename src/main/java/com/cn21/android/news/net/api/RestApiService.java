package com.cn21.android.news.net.api;

import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.DiscoveryFamousPersonRes;
import com.cn21.android.news.model.FirstConcernListEntity;
import com.cn21.android.news.model.PublishArticleEntity;
import com.cn21.android.news.model.SaveAccountEntity;
import com.cn21.android.news.model.ToCashAccountEntity;
import com.cn21.android.news.model.UrlInfoEntity;
import com.cn21.android.news.model.UserListRes;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.QueryMap;

/**
 * 异步回调形式（Retrofit 1）的接口，由 {@link RestApiClient} 创建
 */
public interface RestApiService {

    /**
     * 根据地址获取网址的详细信息
     */
    @GET("/api/v5/article/fetch.do")
    void getUrlInfo(@QueryMap Map<String, String> params, Callback<UrlInfoEntity> callback);

    /**
     * 发布文章
     */
    @FormUrlEncoded
    @POST("/api/v5/publish/publishArticle.do")
    void publishArticle(@FieldMap Map<String, Object> params, Callback<PublishArticleEntity> callback);

    /**
     * 获取用户列表
     */
    @GET("/api/userCenter/getUserList.do")
    void getUserList(@QueryMap Map<String, String> params, Callback<UserListRes> callback);

    /**
     * 获取推荐关注的用户
     */
    @GET("/api/v5/user/recommendFollowList.do")
    void getRecommendFollowList(@QueryMap Map<String, String> params, Callback<FirstConcernListEntity> callback);

    /**
     * 批量关注
     */
    @FormUrlEncoded
    @POST("/api/v5/user/followBatch.do")
    void followBatch(@FieldMap Map<String, String> params, Callback<BaseEntity> callback);

    /**
     * 获取名人的文章
     */
    @GET("/api/v5/user/famousArticles.do")
    void getFamousPersonArticles(@QueryMap Map<String, String> params, Callback<DiscoveryFamousPersonRes> callback);

    /**
     * 获取短信验证码
     */
    @GET("/api/v5/user/getValidateCode.do")
    void getValidateCode(@QueryMap Map<String, String> params, Callback<BaseEntity> callback);

    /**
     * 获取提现账号列表
     */
    @GET("/api/payment/wdAccountList.do")
    void getWdAccountList(@QueryMap Map<String, String> params, Callback<ToCashAccountEntity> callback);

    /**
     * 保存提现账号
     */
    @FormUrlEncoded
    @POST("/api/payment/saveWdAccount.do")
    void saveWdAccount(@FieldMap Map<String, String> params, Callback<SaveAccountEntity> callback);

    /**
     * 提交实名认证
     */
    @FormUrlEncoded
    @POST("/api/userCenter/submitAuth.do")
    void submitAuth(@FieldMap Map<String, String> params, Callback<BaseEntity> callback);
}
