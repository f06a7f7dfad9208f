/*
 * Serializable summary of the article that a mark points to: channel, ids, text, URLs, source,
 * picture flag, creator, video URL and thumbnails. Unlike the other models here, isSpecial and
 * publishTime are kept as strings.
 */
package com.cn21.android.news.model;

import java.io.Serializable;
import java.util.List;

/**
 * 文章摘模型
 */
public class ArticleMark implements Serializable {
    /**
     * 频道id
     */
    public int groupId;
    /**
     * 频道名
     */
    public String groupName;
    /**
     * 文章id
     */
    public String id;
    /**
     * 是否专题文章
     */
    public String isSpecial;
    /**
     * 文章的类型
     */
    public int articleType;
    /**
     * 文章标题
     */
    public String title;
    /**
     * 文章摘要
     */
    public String summary;
    /**
     * 文章内容的url
     */
    public String contentUrl;
    /**
     * 文章的原始url
     */
    public String originalUrl;
    /**
     * 文章的发布时间
     */
    public String publishTime;
    /**
     * 文章的第一张图片的url
     */
    public String firstPicUrl;
    /**
     * 文章的来源
     */
    public String sourceName;

    /**
     * 文章是否是图集文章，非0，该文章是图集文章
     */
    public int picFlag;

    /**
     * The author of the marked article, using the same creator type as mark owners and commenters.
     */
    public ArticleMarkCreator user;


    /**
     * 文章的视频url
     */
    public String videoUrl;

    /**
     * 文章的缩略图列表
     */
    public List<ArticleThumbPic> articleThumbPicList;


}
