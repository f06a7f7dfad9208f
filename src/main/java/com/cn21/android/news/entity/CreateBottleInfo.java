/*
 * Plain record of a created bottle: thumbnail URL, title and numeric id.
 */
package com.cn21.android.news.entity;

public class CreateBottleInfo {

    public String thumbImgUrl;
    public String title;
    public int id;

}
