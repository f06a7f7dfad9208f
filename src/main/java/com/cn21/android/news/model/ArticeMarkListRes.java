/*
 * Response wrapper, on top of BaseEntity, holding a list of ArticleMarkList entries.
 */
package com.cn21.android.news.model;

import java.util.List;

public class ArticeMarkListRes extends BaseEntity {

    public List<ArticleMarkList> list;

}
