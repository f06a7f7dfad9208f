/*
 * Image descriptor: type, url, the current index and total count from the server, and the picture
 * list.
 */
package com.cn21.android.news.model;

import java.util.ArrayList;

public class ImageBean {
    public String imgType;//v1:大图，v2:小图
    public String picUrl;//图片链接
    public int curPosition;//后台返回的当前展示的下标
    public int total;//总数
    public ArrayList<ArticlePicEntity> picList;
}
