/*
 * Plain record for one complaint item. Every field is a string, including counts such as good, bad
 * and replynum, so numeric use needs parsing first.
 */
package com.cn21.android.news.dao.entity;

/**
 * 描述 投诉文章实体
 */

public class ComplanintsEntity {
    public String id;
    public String title;
    public String topic;
    public String username;
    public String cid;
    public String good;
    public String ctime;
    public String url;
    public String desc;
    public String wbusername;
    public String contactperson;
    public String postadd;
    public String merchantname;
    public String replynum;
    public String bad;
    public String shuqiu;
    public String picture;
    /**
     * Starts false on each new instance.
     */
    public boolean isClicked = false;
}
