/*
 * Response for a user's page, with the user, a topic count and a paged article list that has
 * lastOpenId and total.
 */
package com.cn21.android.news.model;

import java.util.ArrayList;

public class UserInfoEntity extends BaseEntity{
    public UserEntity user;
    public long lastModified;
    public int topicCount;

    public String lastOpenId;
    public int total;

    public ArrayList<ArticleItem> list;
}
