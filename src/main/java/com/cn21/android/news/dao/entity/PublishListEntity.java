/*
 * Plain record for one published list item. isRead is its only numeric field; the rest, including
 * version and isSpecial, are strings.
 */
package com.cn21.android.news.dao.entity;

/**
 * 描述  获取我发布的新闻列表（推送的消息）
 */
public class PublishListEntity{
    public String thumbImgUrl;
    public String articleId;
    public String articleUrl;
    public String title;
    public String publishTime;
    public String isSpecial;
    public String articleType;
    public String version;
    public String shareArticleUrl;
    public String shareImgUrl;
    public int isRead;

}
