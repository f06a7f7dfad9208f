/*
 * Response wrapper that adds one page of saved articles to BaseEntity.
 */
package com.cn21.android.news.model;

import java.util.List;

/**
 * 收藏文章列表的一页
 */
public class StoreArticleListEntity extends BaseEntity {

    public List<StoreArticleItem> list;
}
