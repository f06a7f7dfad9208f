/*
 * Event object carrying only the id of a shared article.
 */
package com.cn21.android.news.model;

public class ShareEvent {
    //文章Id
    public String articleId;
}
