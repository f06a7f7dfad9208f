/*
 * Holds the string keys for user action types, such as sign-in, online time, praising or burying
 * an article, reading, sharing and author recognition. Each key is a plain string value that other
 * code can pass around to name an action.
 */
package com.cn21.android.news.utils;

public class ActionConstants {

    /**
     * The fields are public static but not final, so they are not compile-time constants, cannot
     * be used as switch case labels, and could be reassigned at runtime.
     */
    public static String SIGN_ACCUMULATE_NEW = "sign_accumulate_new";//签到
    public static  String ONLINE_ACCUMULATE = "online_accumulate";//在线时长
    public static  String INFORMATION_PRAISE = "information_praise";//点赞
    public static  String CANCEL_INFO_PRAISE = "cancel_info_praise";//取消点赞
    public static String REVIEW_PRAISE = "review_praise";//点赞评论
    public static String INFORMATION_READ = "information_read";//阅读文章
    public static String SHARE_SOCIALCIRCLE = "share_socialcircle";//文章分享
    public static String REVIEW_BE_PRAISED = "review_be_praised";//评论被赞
    public static String RECOMMEND_TO_CLIENT = "recommend_to_client";
    public static String ORIGINAL_RECOMMEND_TO_CLIENT = "orginal_recommend_to_client";
    public static String INFORMATION_RECOMMEND_PRAISED = "information_recommend_praised";
    public static String ARTICLE_BURY = "article_bury";
    public static String CANCEL_ARTICLE_BURY = "cancel_article_bury";
    public static String INFORMATION_RECOMMEND_SHARED = "information_recommend_shared";
    public static  String RECOGNIZED_AUTHOR = "recognized_author";//认证为作者
    public static String RECOGNIZED_GOLDWRITER = "recognized_goldwriter";
    public static String RECOGNIZED_GOLDPROMOTER = "recognized_goldpromoter";
    public static String DISTRIBUTION_ARTICLE_MONEY = "distribution_article_money";//文章被分发得金币
    public static String LOGIN_FLAG = "login_flag";//登录标记
}
