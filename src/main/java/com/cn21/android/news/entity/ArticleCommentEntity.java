/*
 * Plain record for one article comment and its author, with vote state and nested replies.
 */
package com.cn21.android.news.entity;

import java.util.ArrayList;
import java.util.List;

public class ArticleCommentEntity {

    /**参与评论的用户**/
    public String userIconUrl;
    public String userNickName;
    public String createTime;
    public String reviewId;
    public String reviewContent;
    public String supportNum;
    public String againstNum;
    public int isRead;
    /**回复评论所用到的新闻字段**/
    public String contentUrl;
    public String contentTitle;
    /***    用于记录用户投票操作****/
    public boolean voteFlag = false;
    /**
     * Starts at 0 on each new instance, next to voteFlag, which starts false.
     */
    public int status = 0;
    /**回复 **/
    public List<ArticleCommentEntity> replyUsers = new ArrayList<ArticleCommentEntity>();
    /**
     * Both reply lists start empty rather than null, so callers can add to them without a null
     * check. replyUsers holds full comment entities; childList holds the smaller child form.
     */
    public List<ChildArticleCommentEntity> childList = new ArrayList<ChildArticleCommentEntity>();
    public String userLocation;
    public String parentReviewId;
    public String parentUserNickName;
    public String parentReviewContent;

}
