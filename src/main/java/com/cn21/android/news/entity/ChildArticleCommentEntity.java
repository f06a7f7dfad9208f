/*
 * Plain record for one reply under a comment, linked to its parent through reviewParentId; its
 * vote counts are strings.
 */
package com.cn21.android.news.entity;

public class ChildArticleCommentEntity {
    /**回复用户ID**/
    public String reviewParentId;

    public String userIconUrl;
    public String userNickName;
    public String createTime;
    public String supportNum;
    public String againstNum;

    public String reviewContent;
}
