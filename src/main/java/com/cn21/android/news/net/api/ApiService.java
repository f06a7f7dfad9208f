/*
 * Declares the app server's HTTP endpoints as a Retrofit interface, which ApiClient turns into a
 * proxy whose methods each return an unsent Call. Callers run that Call with execute or enqueue,
 * for example with a ResponseCallback. Each method takes one string map: with @QueryMap its
 * entries become URL query parameters, and with @FieldMap under @FormUrlEncoded they are encoded
 * into a form body. Replies are parsed into the declared model type by the Gson converter that
 * ApiClient installs. Several paths are declared more than once, with a different HTTP verb or a
 * different model for the same reply.
 */
package com.cn21.android.news.net.api;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.cn21.android.news.manage.group.ChannelGroupList;
import com.cn21.android.news.model.AddFollowRes;
import com.cn21.android.news.model.ArticeMarkListRes;
import com.cn21.android.news.model.ArticleAuthorEntity;
import com.cn21.android.news.model.ArticleContentRes;
import com.cn21.android.news.model.ArticleMarkListEntity;
import com.cn21.android.news.model.ArticleMarkRes;
import com.cn21.android.news.model.ArticleRelatedInfoRes;
import com.cn21.android.news.model.ArticleVideoEntity;
import com.cn21.android.news.model.AuditTopicEntity;
import com.cn21.android.news.model.BankInfoEntity;
import com.cn21.android.news.model.BaseEntity;
import com.cn21.android.news.model.BlackBoardMemberListRes;
import com.cn21.android.news.model.ChatEntityRes;
import com.cn21.android.news.model.ChatSendEntity;
import com.cn21.android.news.model.CheckResourceEntity;
import com.cn21.android.news.model.CheckStatusEntity;
import com.cn21.android.news.model.CommentEntity2;
import com.cn21.android.news.model.CommentEntity;
import com.cn21.android.news.model.CommentListRes;
import com.cn21.android.news.model.ConcernRemarkListRes;
import com.cn21.android.news.model.CreateBlackBoardRes;
import com.cn21.android.news.model.CreditEntity;
import com.cn21.android.news.model.FlowConTokenEntity;
import com.cn21.android.news.model.FriendsInfoListEntity;
import com.cn21.android.news.model.GroupListEntity;
import com.cn21.android.news.model.GroupTopicListRes;
import com.cn21.android.news.model.HomeUserFollowEntity;
import com.cn21.android.news.model.HottestArticleListRes;
import com.cn21.android.news.model.IDCardInfoEntity;
import com.cn21.android.news.model.IDCardInfoV2Entity;
import com.cn21.android.news.model.IncomeDetailEntityRes;
import com.cn21.android.news.model.IncomeRecordEntityRes;
import com.cn21.android.news.model.InformationFlowEntity;
import com.cn21.android.news.model.InitTagsRes;
import com.cn21.android.news.model.KCoinEntity;
import com.cn21.android.news.model.ListIncomePvEntity;
import com.cn21.android.news.model.LoginEntity;
import com.cn21.android.news.model.MainArticleListRes;
import com.cn21.android.news.model.MessageListEntity;
import com.cn21.android.news.model.MyFollowListRes;
import com.cn21.android.news.model.PastSpecialListEntity;
import com.cn21.android.news.model.PayMethodEntity;
import com.cn21.android.news.model.PaymentEntity;
import com.cn21.android.news.model.PreviewEntity;
import com.cn21.android.news.model.ProfitEntity;
import com.cn21.android.news.model.ProfitTaskEntityRes;
import com.cn21.android.news.model.PublishEditorContentEntity;
import com.cn21.android.news.model.RankingUserRes;
import com.cn21.android.news.model.ReadTrackListRes;
import com.cn21.android.news.model.RecommendInfoListEntity;
import com.cn21.android.news.model.RegionTopicListRes;
import com.cn21.android.news.model.ResUserTask;
import com.cn21.android.news.model.StartAdEntity;
import com.cn21.android.news.model.StoreArticleListEntity;
import com.cn21.android.news.model.ToCashRecordEntity;
import com.cn21.android.news.model.TopicListRes;
import com.cn21.android.news.model.UrlInfoEntity;
import com.cn21.android.news.model.UserLoginResultEntity;
import com.cn21.android.news.model.VersionInfoDevelopEntity;

import java.util.Map;

/**
 * @Package: com.cn21.android.news.net.api
 * @ClassName: ApiService
 * @Description: API请求接口
 */

public interface ApiService {

    /**
     * 用户登录
     */
    @FormUrlEncoded
    @POST(value = "/api/v5/user/login.do")
    Call<UserLoginResultEntity> login(
            @FieldMap Map<String, String> params);

    /** ---- 支付相关 ---- */
    @POST(value = "api/payment/goodsList.do")
    Call<KCoinEntity> getGoodsList(
            @QueryMap Map<String, String> params);

    /**
     * A leading slash makes Retrofit resolve the path from the host root, replacing any path in
     * the base URL, while a path without one is appended to it. With a base URL whose path is
     * /app/, this method requests /api/payment/createPayOrder.do, whereas the relative
     * api/payment/createPayOrder.do would become /app/api/payment/createPayOrder.do. The map is
     * sent as a GET query string.
     */
    @GET(value = "/api/payment/createPayOrder.do")
    Call<PaymentEntity> createPayOrder(
            @QueryMap Map<String, String> params);

    //获取身份信息
    @GET(value = "api/userCenter/getIdentityInfo.do")
    Call<IDCardInfoEntity> getIdentityInfo(
            @QueryMap Map<String, String> params);

    //查询可提现支付方式
    @GET(value = "api/payment/allowWithdraw.do")
    Call<PayMethodEntity> getWithdrawMethods(
            @QueryMap Map<String, String> params);

    //创建提现订单接口
    @GET(value = "api/payment/withdrawV4.do")
    Call<BaseEntity> withdraw(
            @QueryMap Map<String, String> params);

    @POST(value = "/api/v5/user/verifyToken.do")
    Call<BaseEntity> verifyToken(
            @QueryMap Map<String, String> params);

    /**
     * Retrofit rejects a null key or value in the map with IllegalArgumentException when the
     * request is built. For an enqueued call, that exception is delivered to the callback's
     * onFailure instead of being thrown to the caller.
     */
    @GET(value = "api/v5/user/verifyCode.do")
    Call<BaseEntity> verifyCode(
            @QueryMap Map<String, String> params);

    //绑定|修改 手机号
    @GET(value = "api/v5/user/setPhone.do")
    Call<BaseEntity> setPhone(
            @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST(value = "api/payment/revenuePay.do")
    Call<BaseEntity> revenuePay(
            @FieldMap Map<String, String> params);

    /**
     * This path starts with a slash, so it resolves from the host root, while getIncomeAccount
     * below is relative to the base URL path. The two reach the same directory only when the base
     * URL has no path of its own.
     */
    @GET(value = "/api/payment/listincomepv.do")
    Call<ListIncomePvEntity> listIncomePv(
            @QueryMap Map<String, String> params);

    /**
     * A relative path is appended to the base URL: the one ApiClient reads from AppConfig when it
     * builds its shared Retrofit, or the fixed default URL when the service comes from
     * createServiceWithDefaultBaseUrl.
     */
    @GET(value = "api/payment/incomeaccount.do")
    Call<ProfitEntity> getIncomeAccount(
            @QueryMap Map<String, String> params);

    //获取 flowGate token
    @GET(value = "api/flowGate/getToken.do")
    Call<FlowConTokenEntity> getFlowGateToken(
            @QueryMap Map<String, String> params);

    //提现记录
    @GET(value = "api/payment/listwdorderV1.do")
    Call<ToCashRecordEntity> listWithdrawOrders(
            @QueryMap Map<String, String> params);

    //每日收益记录
    @GET(value = "api/payment/listdayincome.do")
    Call<IncomeRecordEntityRes> listDailyIncome(
            @QueryMap Map<String, String> params);

    //收益明细
    @GET(value = "api/payment/listincomedetail.do")
    Call<IncomeDetailEntityRes> listIncomeDetail(
            @QueryMap Map<String, String> params);

    // 获取开户银行信息接口
    @GET(value = "api/payment/bankCardInfo.do")
    Call<BankInfoEntity> getBankCardInfo(
            @QueryMap Map<String, String> params);

    // 取消默认账户
    @FormUrlEncoded
    @POST(value = "api/v5/user/cleanDefault.do")
    Call<BaseEntity> cleanDefault(
            @FieldMap Map<String, String> params);

    // 设置默认账户
    @GET(value = "api/v5/user/setDefault.do")
    Call<BaseEntity> setDefault(
            @QueryMap Map<String, String> params);

    /**
     *  运营位广告
     */
    @GET(value = "api/v5/article/getOperating.do")
    Call<StartAdEntity> getOperatingAd(
            @QueryMap Map<String, String> params);

    /**
     * 提交积分
     */
    @GET(value = "api/score/submitScore.do")
    Call<ResUserTask> submitScore(
            @QueryMap Map<String, String> params);

    /**
     * 提交 openid
     */
    @GET(value = "api/message/submitOpenid.do")
    Call<BaseEntity> submitOpenid(
            @QueryMap Map<String, String> params);

    /**
     * 领取任务奖励
     */
    @GET(value = "api/challenge/receiveTaskMoney.do")
    Call<BaseEntity> receiveTaskMoney(
            @QueryMap Map<String, String> params);


    /** ---------------- 文章相关 ----------------*/

    /**
     * 根据地址获取网址的详细信息
     */
    @GET(value = "/api/v5/article/fetch.do")
    Call<UrlInfoEntity> fetchArticleUrlInfo(
            @QueryMap Map<String, String> params);

    /**
     * 更新用户信息
     */
    @GET(value = "/api/v5/user/update.do")
    Call<BaseEntity> updateUser(
            @QueryMap Map<String, String> params);

    /**
     * 更新用户关系
     */
    @FormUrlEncoded
    @POST(value = "api/v5/user/relation/update.do")
    Call<BaseEntity> updateRelation(
            @FieldMap Map<String, String> params);

    /**
     * 获取 Feed 列表
     */
    @GET(value = "api/v5/feed/list.do")
    Call<InformationFlowEntity> getFeedList(
            @QueryMap Map<String, String> params);

    /**
     * 获取联系人 Feed
     */
    @GET(value = "api/v5/feed/contacts.do")
    Call<InformationFlowEntity> getFeedContacts(
            @QueryMap Map<String, String> params);

    /**
     * Marklist 相关接口
     * 获取 Marklist 下的 Mark
     */
    @GET(value = "api/v5/marklist/marks.do")
    Call<ArticleMarkListEntity> getMarkList(
            @QueryMap Map<String, String> params);

    //  Marklist更新接口
    @GET(value = "api/v5/marklist/update.do")
    Call<BaseEntity> updateMarkList(
            @QueryMap Map<String, String> params);


    //  Mark移动接口
    @GET(value = "api/v5/mark/move.do")
    Call<BaseEntity> moveMark(
            @QueryMap Map<String, String> params);

    // Marklist订阅接口
    @GET(value = "api/v5/marklist/subscribe.do")
    Call<BaseEntity> subscribeMarkList(
            @QueryMap Map<String, String> params);

    // Marklist退订接口
    @GET(value = "api/v5/marklist/unsubscribe.do")
    Call<BaseEntity> unsubscribeMarkList(
            @QueryMap Map<String, String> params);


    // Marklist删除接口
    @GET(value = "api/v5/marklist/delete.do")
    Call<BaseEntity> deleteMarkList(
            @QueryMap Map<String, String> params);

    // Marklist更新push开关接口
    @GET(value = "api/v5/marklist/pushSwitch.do")
    Call<BaseEntity> setMarkListPushSwitch(
            @QueryMap Map<String, String> params);

    /**
     * Mark 相关接口
     */
    // Mark 删除接口
    @POST(value = "api/v5/mark/delete.do")
    Call<BaseEntity> deleteMark(
            @QueryMap Map<String, String> params);

    /**
     * Same path as deleteMark above but sent as GET. Both put the map in the query string, so they
     * differ only in the verb the server receives and in deleteMark's empty POST body.
     */
    @GET(value = "api/v5/mark/delete.do")
    Call<BaseEntity> deleteMarkByGet(
            @QueryMap Map<String, String> params);
    /**
     * 检查状态
     */
    @GET(value = "api/userCenter/checkStatus.do")
    Call<CheckStatusEntity> checkStatus(
            @QueryMap Map<String, String> params);


    /**
     * 获取收藏列表
     */
    @POST(value = "api/v5/mark/list.do")
    Call<ArticeMarkListRes> listMarks(
            @QueryMap Map<String, String> params);


    /** ---- 上传文章相关 ---- */
    @FormUrlEncoded
    @POST(value = "/api/v5/publish/publishArticle.do")
    Call<PublishEditorContentEntity> publishArticle(
            @FieldMap Map<String, String> params);

    /**
     * A relative path, whereas publishArticle and getPublishArticleInfo start with a slash, so the
     * publish endpoints share a directory only when the base URL has no path.
     */
    @FormUrlEncoded
    @POST(value = "api/v5/publish/reportError.do")
    Call<BaseEntity> reportPublishError(
            @FieldMap Map<String, String> params);

    /**
     * Parses the reply into the same PublishEditorContentEntity model that publishArticle returns,
     * so code reading an article's publish info and code handling a publish result work with one
     * type.
     */
    @GET(value = "/api/v5/publish/getArticleInfo.do")
    Call<PublishEditorContentEntity> getPublishArticleInfo(
            @QueryMap Map<String, String> params);

    /**
     * 获取文章相关信息
     */
    @GET(value = "api/v5/article/relatedInfo.do")
    Call<ArticleRelatedInfoRes> getRelatedArticleInfo(
            @QueryMap Map<String, String> params);
    /**
     * 获取文章Content
     */
    @GET(value = "api/v5/publish/getArticleContent.do")
    Call<ArticleContentRes> getArticleContent(
            @QueryMap Map<String, String> params);

    /**
     * 获取文章Content（网页版详情页的字段）
     */
    @GET(value = "api/v5/publish/getArticleContent.do")
    Call<com.cn21.android.news.model.ArticleDetailRes> getArticleDetail(
            @QueryMap Map<String, String> params);

    /**
     * 新增收藏接口
     */
    @FormUrlEncoded
    @POST(value = "api/v5/mark/add.do")
    Call<ArticleMarkRes> addMark(
            @FieldMap Map<String, String> params);


    /**
     * 获取收藏信息
     */
    @FormUrlEncoded
    @POST(value = "api/v5/mark/get.do")
    Call<ArticleMarkRes> getMark(
            @FieldMap Map<String, String> params);

    /**
     * 获取文章推荐人
     */
    @GET(value = "api/v3/publish/getArticleRecommenders.do")
    Call<ArticleAuthorEntity> getArticleRecommenders(
            @QueryMap Map<String, String> params);

    /**
     * 获取文章视频
     */
    @POST(value = "/api/v5/article/fetchArticleVideo.do")
    Call<ArticleVideoEntity> fetchArticleVideo(
            @QueryMap Map<String, String> params);

    /**
     * 文章预览
     */
    @POST(value = "api/v5/article/preview.do")
    Call<PreviewEntity> previewArticle(
            @QueryMap Map<String, String> params);

    /**
     * These POST declarations carry their map only in the query string, with an empty body, and
     * resolve from the host root because of the leading slash.
     */
    @POST(value = "/api/v5/user/relation/pushSwitch.do")
    Call<BaseEntity> setRelationPushSwitch(
            @QueryMap Map<String, String> params);

    /**
     * Unlike the relative marklist paths declared earlier, this one resolves from the host root
     * and ignores any path in the base URL.
     */
    @POST(value = "/api/v5/marklist/setSticky.do")
    Call<BaseEntity> setMarkListSticky(
            @QueryMap Map<String, String> params);

    /**
     * Same endpoint as setMarkListPushSwitch, which sends the map as a GET to the relative path.
     * This variant POSTs it from the host root, still as query parameters, so use the one that
     * matches the verb and path the server expects.
     */
    @POST(value = "/api/v5/marklist/pushSwitch.do")
    Call<BaseEntity> setMarkListPushSwitchPost(
            @QueryMap Map<String, String> params);

    /**
     * POST counterpart of unsubscribeMarkList with the same query-string parameters; the two
     * differ in verb and in how the path resolves against the base URL.
     */
    @POST(value = "/api/v5/marklist/unsubscribe.do")
    Call<BaseEntity> unsubscribeMarkListPost(
            @QueryMap Map<String, String> params);

    /**
     * Each returned Call can be executed or enqueued only once; Retrofit throws
     * IllegalStateException on a second run, so use clone to send the same request again.
     */
    @GET(value = "api/userCenter/getConcernRemark.do")
    Call<ConcernRemarkListRes> getConcernRemarkList(
            @QueryMap Map<String, String> params);

    /**
     * followUser is a GET from the host root whose reply is parsed as HomeUserFollowEntity.
     * unfollowUser below is a POST whose reply is parsed as FriendsInfoListEntity, the model
     * getUserList also uses, so the two replies are handled as different types.
     */
    @GET(value = "/api/v5/user/follow.do")
    Call<HomeUserFollowEntity> followUser(
            @QueryMap Map<String, String> params);

    @POST(value = "/api/v5/user/notFollow.do")
    Call<FriendsInfoListEntity> unfollowUser(
            @QueryMap Map<String, String> params);

    /** ---- 个人信息 ---- */
    @FormUrlEncoded
    @POST(value = "api/v5/user/secretlyLogin.do")
    Call<LoginEntity> secretLogin(
            @FieldMap Map<String, String> params);
    /**
     * 初始化标签
     */
    @GET(value = "api/userCenter/initTags.do")
    Call<InitTagsRes> initTags(
            @QueryMap Map<String, String> params);

    /** ---- 日志上报 ---- */
    @GET(value = "api/analysis/log.do")
    Call<BaseEntity> logAnalysis(
            @QueryMap Map<String, String> params);


    /** ---- 获取资源更新情况 ---- */
    @FormUrlEncoded
    @POST(value = "onekit/api/updateResource")
    Call<CheckResourceEntity> updateResource(
            @FieldMap Map<String, String> params);
    /** ---- 获取用户列表 ---- */
    @GET(value = "api/userCenter/getUserList.do")
    Call<FriendsInfoListEntity> getUserList(
            @QueryMap Map<String, String> params);

    /** ---- 获取用户列表（以 UserListRes 解析） ---- */
    @GET(value = "api/userCenter/getUserList.do")
    Call<com.cn21.android.news.model.UserListRes> getUserListRes(
            @QueryMap Map<String, String> params);

    /** ---- 上传通讯录 ---- */
    @FormUrlEncoded
    @POST(value = "api/userCenter/contacts/upload.do")
    Call<BaseEntity> uploadContacts(
            @FieldMap Map<String, String> params);

    /** ---- 投诉---- */
    @GET(value = "api/userCenter/complain.do")
    Call<BaseEntity> complain(
            @QueryMap Map<String, String> params);

    /*********************************评论列表***************************************/
    @GET(value = "api/comment/list.do")
    Call<CommentListRes> getCommentList(
            @QueryMap Map<String, String> params);

    /*********************************点赞接口****************************************/
    @GET(value = "api/comment/vote.do")
    Call<BaseEntity> voteComment(
            @QueryMap Map<String, String> params);

    /****************************** 评论文章**********************************************/
    @FormUrlEncoded
    @POST(value = "api/comment/add.do")
    Call<CommentEntity> addComment(
            @FieldMap Map<String, String> params);

    /*********************************回复评论***************************************/
    @FormUrlEncoded
    @POST(value = "api/comment/reply.do")
    Call<CommentEntity> replyComment(
            @FieldMap Map<String, String> params);

    /** 评论页（CommentActivity）用的名字：评论文章、点赞评论 */
    @FormUrlEncoded
    @POST(value = "api/comment/add.do")
    Call<CommentEntity> postComment(
            @FieldMap Map<String, String> params);

    /**
     * Identical in path, verb, parameters and model to voteComment, so both build the same
     * request; postComment matches addComment in the same way.
     */
    @GET(value = "api/comment/vote.do")
    Call<BaseEntity> supportComment(
            @QueryMap Map<String, String> params);

    /** ---- 消息通知 ---- */
    @GET(value = "api/userCenter/getMessageListV3.do")
    Call<MessageListEntity> getMessageList(
            @QueryMap Map<String, String> params);

    /** ---- 私信通信 ---- */
    @GET(value = "api/userCenter/getMessageListV3.do")
    Call<ChatEntityRes> getChatMessageList(
            @QueryMap Map<String, String> params);

    /** ---- 发送私信 ---- */
    @GET(value = "api/v5/user/message/send.do")
    Call<ChatSendEntity> sendMessage(
            @QueryMap Map<String, String> params);

    /** ---- 修改消息状态 ---- */
    @GET(value = "api/userCenter/updateMsg.do")
    Call<BaseEntity> updateMessage(
            @QueryMap Map<String, String> params);

    /** ---- 删除消息 ---- */
    @POST(value = "api/v5/user/message/deleteMessage.do")
    Call<BaseEntity> deleteMessage(
            @QueryMap Map<String, String> params);

    /** ---- 删除对话 ---- */
    @POST(value = "api/v5/user/message/deleteDialogue.do")
    Call<BaseEntity> deleteDialogue(
            @QueryMap Map<String, String> params);

    /**
     * 获取我的黑板报列表
     */
    @GET(value = "api/v5/topic/myTopicList.do")
    Call<GroupTopicListRes> getGroupTopicList(
            @QueryMap Map<String, String> params);

    /**
     * 获取兴趣分组列表
     */
    @GET(value = "api/v5/group/list.do")
    Call<GroupListEntity> getGroupList(
            @QueryMap Map<String, String> params);

    /**
     * 关注兴趣分组
     */
    @FormUrlEncoded
    @POST(value = "api/v5/group/follow.do")
    Call<BaseEntity> followGroups(
            @FieldMap Map<String, String> params);

    /**
     * 获取分组文章列表
     */
    @GET(value = "api/v5/group/articleList.do")
    Call<MainArticleListRes> getGroupArticles(
            @QueryMap Map<String, String> params);

    /**
     * 创建黑板报
     */
    @FormUrlEncoded
    @POST(value = "api/v5/topic/create.do")
    Call<CreateBlackBoardRes> createBlackBoard(
            @FieldMap Map<String, String> params);

    /**
     * 修改黑板报
     */
    @FormUrlEncoded
    @POST(value = "api/v5/topic/update.do")
    Call<CreateBlackBoardRes> updateBlackBoard(
            @FieldMap Map<String, String> params);

    /**
     * 获取黑板报成员
     */
    @GET(value = "api/v5/topic/members.do")
    Call<BlackBoardMemberListRes> getTopicMembers(
            @QueryMap Map<String, String> params);

    /**
     * 修改黑板报成员权限
     */
    @FormUrlEncoded
    @POST(value = "api/v5/topic/updateMemberPerm.do")
    Call<BaseEntity> updateMemberPerm(
            @FieldMap Map<String, String> params);

    /**
     * 获取推荐黑板报
     */
    @GET(value = "api/v5/topic/recommendList.do")
    Call<TopicListRes> getTopicList(
            @QueryMap Map<String, String> params);

    /**
     * 按关键词搜索文章
     */
    @GET(value = "api/v5/search/articleList.do")
    Call<com.cn21.android.news.model.ArticleListRes> searchArticles(
            @QueryMap Map<String, String> params);

    /**
     * 按关键词搜索黑板报
     */
    @GET(value = "api/v5/search/topicList.do")
    Call<TopicListRes> searchTopics(
            @QueryMap Map<String, String> params);

    /**
     * 获取待审文章的内容(含投稿人)
     */
    @GET(value = "api/v5/topic/auditArticleContent.do")
    Call<com.cn21.android.news.model.AuditArticleContentRes> getAuditArticleContent(
            @QueryMap Map<String, String> params);

    /**
     * 获取地区黑板报
     */
    @GET(value = "api/v5/topic/regionList.do")
    Call<RegionTopicListRes> getRegionTopicList(
            @QueryMap Map<String, String> params);

    /**
     * 发布时推荐的标签和话题
     */
    @GET(value = "api/v5/tag/recommendList.do")
    Call<com.cn21.android.news.model.TagListRes> getRecommendTags(
            @QueryMap Map<String, String> params);

    /**
     * 按关键词搜标签和话题(分页)
     */
    @GET(value = "api/v5/tag/search.do")
    Call<com.cn21.android.news.model.TagListRes> searchTags(
            @QueryMap Map<String, String> params);

    /**
     * 获取黑板报详情(含是否管理员和第一页文章)
     */
    @GET(value = "api/v5/topic/detail.do")
    Call<com.cn21.android.news.model.BlackBoardDetailEntityRes> getBlackBoardDetail(
            @QueryMap Map<String, String> params);

    /**
     * 获取黑板报文章列表
     */
    @GET(value = "api/v5/topic/articleList.do")
    Call<MainArticleListRes> getTopicArticleList(
            @QueryMap Map<String, String> params);

    /**
     * 获取可投稿到黑板报的文章
     */
    @GET(value = "api/v5/user/articleList.do")
    Call<RecommendInfoListEntity> getArticleList(
            @QueryMap Map<String, String> params);

    /**
     * 获取标签文章列表
     */
    @GET(value = "api/v5/tag/articleList.do")
    Call<MainArticleListRes> getTagArticleList(
            @QueryMap Map<String, String> params);

    /**
     * 获取最热文章
     */
    @GET(value = "api/v5/article/hottest.do")
    Call<HottestArticleListRes> getHottestArticleList(
            @QueryMap Map<String, String> params);

    /**
     * 获取一个专题的文章
     */
    @GET(value = "api/v5/special/articleList.do")
    Call<MainArticleListRes> getSpecialArticleList(
            @QueryMap Map<String, String> params);

    /**
     * 获取往期专题
     */
    @GET(value = "api/v5/special/pastList.do")
    Call<PastSpecialListEntity> getPastSpecialList(
            @QueryMap Map<String, String> params);

    /**
     * 获取特别关注列表
     */
    @GET(value = "api/v5/user/specialFollowList.do")
    Call<MyFollowListRes> getSpecialFollowList(
            @QueryMap Map<String, String> params);

    /**
     * 特别关注（status 1）/ 取消特别关注（status 0）
     */
    @GET(value = "api/v5/user/specialFollow.do")
    Call<BaseEntity> specialFollow(
            @QueryMap Map<String, String> params);

    /**
     * 获取可添加关注的用户
     */
    @GET(value = "api/v5/user/addFollowList.do")
    Call<AddFollowRes> getAddFollowList(
            @QueryMap Map<String, String> params);

    /**
     * 获取用户排行榜
     */
    @GET(value = "api/v5/user/ranking.do")
    Call<RankingUserRes> getUserRanking(
            @QueryMap Map<String, String> params);

    /**
     * 获取文章推荐人
     */
    @GET(value = "api/v3/publish/getRecommendAuthors.do")
    Call<ArticleAuthorEntity> getRecommendAuthors(
            @QueryMap Map<String, String> params);

    /**
     * 获取阅读足迹
     */
    @GET(value = "api/v5/user/readTrack.do")
    Call<ReadTrackListRes> getReadTrackList(
            @QueryMap Map<String, String> params);

    /**
     * 获取收益任务列表
     */
    @GET(value = "api/challenge/taskList.do")
    Call<ProfitTaskEntityRes> getProfitTasks(
            @QueryMap Map<String, String> params);

    /**
     * 获取积分信息
     */
    @GET(value = "api/score/creditInfo.do")
    Call<CreditEntity> getCreditInfo(
            @QueryMap Map<String, String> params);

    /**
     * 提交实名认证信息
     */
    @FormUrlEncoded
    @POST(value = "api/userCenter/submitIdentityInfo.do")
    Call<IDCardInfoV2Entity> submitIdentityInfo(
            @FieldMap Map<String, String> params);

    /**
     * 提交意见反馈
     */
    @FormUrlEncoded
    @POST(value = "api/userCenter/feedback.do")
    Call<String> postFeedback(
            @FieldMap Map<String, String> params);

    /**
     * 检查开发版更新
     */
    @GET(value = "api/app/checkDevelopVersion.do")
    Call<VersionInfoDevelopEntity> checkDevelopVersion(
            @QueryMap Map<String, String> params);

    /**
     * 审核投稿到黑板报的文章
     */
    @FormUrlEncoded
    @POST(value = "api/v5/topic/audit.do")
    Call<AuditTopicEntity> auditArticle(
            @FieldMap Map<String, String> params);

    /**
     * 评论黑板报等对象（objType 区分对象类型）
     */
    @FormUrlEncoded
    @POST(value = "api/comment/add.do")
    Call<CommentEntity2> addObjComment(
            @FieldMap Map<String, String> params);

    /**
     * 回复黑板报等对象的评论
     */
    @FormUrlEncoded
    @POST(value = "api/comment/reply.do")
    Call<CommentEntity2> replyObjComment(
            @FieldMap Map<String, String> params);

    /**
     * 订阅 / 取消订阅黑板报
     */
    @GET(value = "api/v5/topic/subscribe.do")
    Call<BaseEntity> subscribeTopic(
            @QueryMap Map<String, String> params);

    /**
     * 订阅 / 取消订阅兴趣分组
     */
    @GET(value = "api/v5/group/subscribe.do")
    Call<BaseEntity> subscribeGroup(
            @QueryMap Map<String, String> params);

    /**
     * 获取频道分组（我的频道与其他频道）
     */
    @GET(value = "api/v5/group/channelList.do")
    Call<ChannelGroupList> getChannelGroups(
            @QueryMap Map<String, String> params);

    /**
     * 投稿文章到黑板报
     */
    @FormUrlEncoded
    @POST(value = "api/v5/topic/submitArticle.do")
    Call<BaseEntity> submitToBlackBoard(
            @FieldMap Map<String, String> params);

    /**
     * 获取收藏文章列表
     */
    @GET(value = "api/v5/store/list.do")
    Call<StoreArticleListEntity> getStoreList(
            @QueryMap Map<String, String> params);

    /**
     * 收藏 / 取消收藏文章
     */
    @FormUrlEncoded
    @POST(value = "api/v5/store/update.do")
    Call<BaseEntity> updateStoreState(
            @FieldMap Map<String, String> params);
}
