/*
 * Plain record for a collected article: its id, type, URL, title, collect time and top time, all
 * strings.
 */
package com.cn21.android.news.dao.entity;

/**
 * 描述 收藏文章实体
 *
 */

public class CollectArticalEntity {
    public String articleId;
    public String articleType;
    public String articleUrl;
    public String collectTime;
    public String title;
    public String topTime;
}
