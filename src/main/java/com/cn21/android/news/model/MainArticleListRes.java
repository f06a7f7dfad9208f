/*
 * Response for a main article list, with the group, its tag, the articles, a total and an update
 * count.
 */
package com.cn21.android.news.model;

import java.util.List;

public class MainArticleListRes extends BaseEntity{
    public GroupEntity group;

    public int total;
    public int updateNum;

    public List<ArticleItem> list;

    public TagEntity tagObj;
}
