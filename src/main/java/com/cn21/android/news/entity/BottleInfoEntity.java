/*
 * Plain record for one bottle: thumbnail, content URL, title, creation time, total count and
 * numeric id.
 */
package com.cn21.android.news.entity;

public class BottleInfoEntity {

    public String thumbImgUrl;
    public String contentUrl;
    public String title;
    public String createTime;
    public int totalNum;
    public int id;
}
