/*
 * Response type that adds only a total count to the fields of BaseEntity.
 */
package com.cn21.android.news.model;

public class HotArticleListEntity extends BaseEntity {

    public int total;
}
