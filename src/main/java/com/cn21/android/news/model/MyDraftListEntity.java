/*
 * Response holding the user's draft articles.
 */
package com.cn21.android.news.model;

import java.util.ArrayList;

public class MyDraftListEntity extends BaseEntity {
    public ArrayList<ArticleItem> list;
}
