/*
 * Plain holder for one picture's id, source and four integer status flags.
 */
package com.cn21.android.news.model;

public class ArticleDetailPicJsEntity
{
    public String imageId;
    public String src;
    public int isGif;
    public int isKeyGif;
    public int isFail;
    public int isLoading;
}
