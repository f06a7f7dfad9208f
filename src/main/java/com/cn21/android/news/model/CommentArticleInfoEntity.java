/*
 * Summary of the article a comment list belongs to: id, title, read count, thumbnails, kind and
 * weight.
 */
package com.cn21.android.news.model;

import java.util.List;

public class CommentArticleInfoEntity {
    public String id;
    public String title;
    public int readNum;
    public List<String> thumbPicList;
    public int articleType; //0-短文，1-图文，2-视频
    public int weight;
}
