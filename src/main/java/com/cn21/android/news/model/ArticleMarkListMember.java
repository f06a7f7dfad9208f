/*
 * One member of a mark column, with contribution figures, join type, permission and push settings;
 * createTime is a string here, not a long.
 */
package com.cn21.android.news.model;

/**
 * 专栏成员
 */
public class ArticleMarkListMember {

    public int contribution;

    public String createTime;

    public String iconUrl;

    public int joinType;

    public String listId;

    public String nickName;

    public String openid;

    public int permission;

    public int pushSwitch;

    public int status;

    public int totalContribution;

    public int userId;
}
