/*
 * Serializable loading state for one picture; both flags start false and src stays null until it
 * is set.
 */
package com.cn21.android.news.model;

import java.io.Serializable;

public class ArticleDetailPicStateEntity implements Serializable
{

    /**
     * 表示当前页面没有显示的时候，是否有过该图片的下载请求
     */
    public boolean isScrollRequest= false;
    /**
     * 图片是否正在加载
     */
    public boolean isLoading= false;
    /**
     * js回调的图片src
     */
    public String src;

}
