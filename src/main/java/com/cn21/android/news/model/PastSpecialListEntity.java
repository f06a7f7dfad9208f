/*
 * Response wrapper that adds one page of past topics to BaseEntity.
 */
package com.cn21.android.news.model;

import java.util.List;

/**
 * 过往专题列表的一页
 */
public class PastSpecialListEntity extends BaseEntity {

    public List<PastSpecialItem> list;
}
