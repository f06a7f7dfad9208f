package com.cn21.android.news.model;

/**
 * 热文列表中的一篇文章，字段与栏目文章相同
 */
public class HottestArticleEntity extends ArticleItem {
}
