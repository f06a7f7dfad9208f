package com.cn21.android.news.dao.entity;

/**
 * 描述 文章本地保存
 */
public class ArticalEntity {

    /****
     * 创建时间（本地保存后的时间） 新闻唯一标示ID 文章正文
     */
    public String createTime;
    /**
     * All three fields are strings, including createTime.
     */
    public String articalIndex;
    public String content;
}
