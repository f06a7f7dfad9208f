/*
 * Paged response of recommended articles. lastOpenId starts as an empty string, and the list holds
 * ArticleItem entries.
 */
package com.cn21.android.news.model;

import java.util.ArrayList;

public class RecommendInfoListEntity extends BaseEntity{

    public String lastOpenId = "";
    public long lastModified;
    public int total;
    public ArrayList<ArticleItem> list;

    /**
     * 推荐列表中的一篇文章
     */
    public static class RecommendInfoEntity extends ArticleItem {
    }
}
