package com.cn21.android.news.entity;

/**
 * 描述 关键词本地保存表关键词列表以,分隔
 */
public class KeywordsEntity {
    /***
     * 是否有更新
     */
    public boolean hasUpdate = false;
    /**
     * 最新id -- 最新的关键词获取请求返回的最新id
     */
    public int lastId = -1;

    /**
     * 关键词列表--关键词返回列表
     */
    public String keywords;

}
