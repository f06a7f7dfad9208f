/*
 * Article detail payload, as received, with the reader's own state: like, store and unlike flags,
 * counters, author, other users and tags. It has no logic. publishTime is a String here, while
 * ArticleContentEntity stores it as a long, so moving data between the two needs a conversion.
 */
package com.cn21.android.news.model;

import java.io.Serializable;
import java.util.List;

public class ArticleInfoEntity2 implements Serializable {
    /**
     * Stored as ints rather than booleans, matching the other int flags in this payload such as
     * isOriginal and isUnLike.
     */
    public int isLike;
    public int isStore;
    public int digNum;
    public int total;
    public int commentNum;
    public int shareNum;
    public int readNum;
    public int favNum;

    public UserEntity user;
    public List<UserEntity> otherUsers;
    public List<TagEntity> tagList;

    /**
     * 文章id
     */
    public String id;
    /**
     * 频道id
     */
    public int groupId;
    /**
     * 频道名
     */
    public String groupName;
    /**
     * 权值
     */
    public int weight;

    /**
     * 文章内容的地址
     */
    public String contentUrl;

    /**
     * 文章的原始地址
     */
    public String originalUrl;
    /**
     * 文章标题
     */
    public String title;
    /**
     * 文章的摘要
     */
    public String summary;

    /**
     * 资讯作者别名
     */
    public String userAlias;
    /**
     * 资讯来源
     */
    public String sourceName;
    /**
     * 发布时间
     */
    public String publishTime;
    /**
     * 第一张图片链接
     */
    public String firstPicUrl;
    /**
     * 是否原创
     */
    public int isOriginal;

    /**
     * Tags as one string, kept separately from the structured tagList above.
     */
    public String tags;

    public int isSpecial;

    /**
     * A long timestamp, unlike publishTime, which is text.
     */
    public long articleTimeStamp;
    /**
     * 资讯类型
     */
    public int articleType;
    /**
     * 是否已踩
     */
    public int isUnLike;

    public int picFlag;

}
