/*
 * Response wrapper that carries the single mark fetched by its mark id.
 */
package com.cn21.android.news.model;

/**
 * 根据markId获取相应的摘
 */
public class ArticleMarkRes extends BaseEntity {


    public ArticleMarkList markResult;


}
