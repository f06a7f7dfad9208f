/*
 * Related-article list as returned by the server: its list type, total, items and a type code.
 */
package com.cn21.android.news.model;

import java.util.List;

/**
 * 相关文章,文章推荐列表相关联的文章
 */
public class ArticleRelatedRes
{
    public String listType;
    public   int total;

    /**
     * data中返回的list数据
     */
    public List<ArticleItem> list;

    public int type;

}
