/*
 * Plain record of a hot word with its title, link and isHot string.
 */
package com.cn21.android.news.dao.entity;

public class HotWordEntity {

    public String title;
    public String titleUrl;
    public String isHot;
}
