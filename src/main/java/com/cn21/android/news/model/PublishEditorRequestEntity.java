/*
 * Request body for publishing an article or saving it to the recycle bin, chosen by publishStatus.
 */
package com.cn21.android.news.model;

/**
 * 发布文章实体请求
 */
public class PublishEditorRequestEntity {
    public String articleId;// 文章id
    public String title;// 文章标题，保存为回收站时，也必须存在
    public String content;// 文章内容，保存为回收站时，也必须存在，html源码
    public int publishStatus;// 发布状态，0表示发布了，1表示保存为回收站
    // 发布标志位，指定发布的文章是否进入发现
    public int flag;
}
