/*
 * Plain holder for an article's summary data: author and other users, counters, publish time,
 * original and group details, and related articles. It has no ORMLite annotations or JSON helper
 * fields, so nothing in it maps to a table column.
 */
package com.cn21.android.news.model;

import java.util.ArrayList;

public class ArticleInfoEntity {

    public int picFlag;
    public String id;
    public String title;
    public String tags;
    public String contentUrl;
    public UserEntity user;
    public int total;
    public ArrayList<UserEntity> otherUsers;
    public long publishTime;
    public int readNum;
    public String firstPicUrl;
    public int shareNum;
    public int commentNum;
    public int digNum;
    public int isOriginal;
    public String originalUrl;
    public int articleType;
    public RelatedArticlesEntity relatedArticles;
    public int weight;
    public String userAlias;
    public int groupId;
    public String groupName;
    public int isStore;
}
