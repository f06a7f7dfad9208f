/*
 * Holds the title, id, content URL, summary and picture URL of a saved article.
 */
package com.cn21.android.news.model;

public class SaveArticleResultsEntity {
    public String title;        //标题
    public String id;           //文章id
    public String contentUrl;   //文章url
    public String summary;      //文章摘要
    public String picUrl;       //图片链接

    public SaveArticleResultsEntity() {

    }
}
