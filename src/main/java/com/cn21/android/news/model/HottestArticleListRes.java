/*
 * Response wrapper that adds the page's hottest articles to BaseEntity.
 */
package com.cn21.android.news.model;

import java.util.List;

/**
 * 热文列表的一页
 */
public class HottestArticleListRes extends BaseEntity {

    public List<HottestArticleEntity> list;
}
