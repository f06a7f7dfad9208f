/*
 * Details fetched for a link: title, summary, timestamp, original URL, owner openId, article type
 * and the folders it is stored in. dataFrom holds DATA_FROM_NET or DATA_FROM_LOCAL, and that value
 * decides what lastModifed means.
 */
package com.cn21.android.news.model;

import java.io.Serializable;
import java.util.List;

/**
 * 获取链接的详情
 */
public class UrlInfoEntity extends BaseEntity {

    public static int DATA_FROM_NET = 1;   // 从网络获取
    public static int DATA_FROM_LOCAL = 2;   // 从本地获取
    /**
     * 来源类型：1从网络获取，2从本地获取
     */
    public int dataFrom;

    /**
     * 标题
     */
    public String title;

    /**
     * 摘要，描述
     */
    public String memo;

    /***
     * 如果是网络文章，更新时间，如果是本地文章，则为当前获取时间
     */
    public long lastModifed;

    /**
     * 链接原始地址
     */
    public String publishUrl;

    /**
     * 用户openid
     */
    public String openId;

    /***
     * 收藏的夹列表
     */
    public List<MarkDetailEntity> marklists;

    /***
     * 文章类型
     */
    public int articleType;

    /**
     * One folder entry in marklists, with id, name, type and an image URL. It implements
     * Serializable so entries can be serialized together with the list.
     */
    public static class MarkDetailEntity implements Serializable {
        /***
         * 板夹id
         */
        public String listId;
        /***
         * 板夹名称
         */
        public String listName;
        /***
         * 板夹类型
         */
        public int listType;
        public String imgUrl;
    }

}
