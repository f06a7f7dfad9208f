/*
 * Plain holder for the fields sent when publishing an article.
 */
package com.cn21.android.news.manage;

/**
 * 发布文章的参数
 */
public class PublishArticleParam {

    public String isOriginal;

    public String title;

    public String originalUrl;

    /** 分组ID */
    public int groupId;

    public String recommendReason;
}
