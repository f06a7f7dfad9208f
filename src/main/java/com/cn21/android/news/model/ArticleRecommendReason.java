/*
 * Reason shown with a recommended article, with the nickname and openid of the person it refers to
 * and an expanded flag.
 */
package com.cn21.android.news.model;

import java.io.Serializable;

public class ArticleRecommendReason implements Serializable {

    public boolean isExpand;

    public String recommendReason;
    /**
     * 被推荐人的昵称
     */
    public String nickName;
    /**
     * 被推荐人的openid
     */
    public String openid;
}
