/*
 * Size and URL of one thumbnail picture.
 */
package com.cn21.android.news.model;

import java.io.Serializable;

public class ArticleThumbPic implements Serializable {

    public String picUrl;

    public int picWidth;

    public int picHeight;
}
