/*
 * Plain record for one item in a list of collected comments. It pairs the comment content with
 * article details such as title, URL, share links and review count.
 */
package com.cn21.android.news.dao.entity;

/**
 * 获取收藏评论列表
 */


public  class UserComColEntity {
    public  String token;
    public String createTime;
    public String contentId;
    public String contentTitle;
    public String reviewNum;
    public String  articleType;
    public String sourceName;
    public String thumbImgUrl;
    public String articleUrl;
    public String reviewContent ;
    public String shareImgUrl;
    public String shareArticleUrl;
    public String topTime;

}
