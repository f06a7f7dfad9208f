/*
 * A mark as it appears in a user's mark list: the list fields, counters, the creator as a
 * UserEntity, and nested types for the marked article, passage positions and comments. Position
 * copies the shape of ArticleMarkPosition. MarkEntity differs from ArticleMark: its isSpecial is
 * an int, publishTime is a long, and thumbnails are plain URL strings.
 */
package com.cn21.android.news.model;

import java.io.Serializable;
import java.util.List;

public class ArticleUserMarksEntity implements Serializable {
    /**
     * Tag id, as in ArticleMarkList.tagId.
     */
    public int tagId;
    /**
     * 状态
     */
    public int status;
    /**
     * 用户摘列表Id
     */
    public String listId;
    /**
     * 用户摘列表名称
     */
    public String listName;
    /**
     * 摘列表类型
     */
    public int listType;
    /**
     * 该位置摘Id
     */
    public String markId;
    /**
     * 该位置摘类型
     */
    public String style;
    /**
     * 摘者信息
     */
    public UserEntity creator;
    /**
     * 时间
     */
    public long createTime;
    /**
     * 点赞数
     */
    public int likeNum;
    /**
     * 踩的数量
     */
    public int dislikeNum;
    /**
     * 浏览数
     */
    public int readNum;
    /**
     * 转载数
     */
    public int forwardNum;
    /**
     * 评论数
     */
    public int commentNum;
    /**
     * 转发数
     */
    public int shareNum;
    /**
     * 是否已经点赞
     */
    public  int isLiked;
    /**
     * 摘描述
     */
    public String comment;
    /**
     * 摘对象Id
     */
    public String objId;

    /**
     * 摘对象类型
     */
    public int objType;

    /**
     * 文章摘要
     */
    public MarkEntity entity;

    /**
     * 摘位置列表
     */
    public List<Position> positions;
    /**
     * 评论列表
     */
    public List<CommentEntity> comments;

    /**
     * Same three fields as ArticleMarkPosition, declared here as a nested type.
     */
    public static class Position implements Serializable {
        public int sentence;
        public int paragraph;
        public String content;
    }

    /**
     * Marked-article summary; the author is a UserEntity rather than an ArticleMarkCreator.
     */
    public static class MarkEntity implements Serializable {
        public String id;
        public int groupId;
        public int isSpecial;
        public int articleType;
        public long publishTime;
        public UserEntity user;
        public String title;
        public String summary;
        public String contentUrl;
        public String originalUrl;
        /**
         * Thumbnail URLs only, without the width and height that ArticleThumbPic carries.
         */
        public List<String> thumbPicList;
        public int picFlag;
        public String sourceName;
    }

}
