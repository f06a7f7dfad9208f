/*
 * Plain record for one complaint's full content. Every field is a string, including userid and
 * contactway.
 */
package com.cn21.android.news.entity;

public class ComplaintContent {
    public String id; 
    public String title;
    public String topic;
    public String userid;
    public String username;
    public String ctime;
    public String desc;
    public String merchantname;
    public String shuqiu;
    public String picture;
    public String contactway;

}
