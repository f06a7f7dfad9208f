/*
 * Response wrapper holding a page of mark entries and their total count.
 */
package com.cn21.android.news.model;

import java.util.List;

public class ArticleDetailMarkListEntity extends BaseEntity
{

    public int total;

    public List<ArticleMarkList> list;


}
