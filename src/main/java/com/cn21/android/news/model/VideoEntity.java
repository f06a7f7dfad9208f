package com.cn21.android.news.model;

/**
 * 视频对象
 */

public class VideoEntity {

    /**
     * Plain holder; both fields default to null, and this class does not check url.
     */
    public String title; //视频标题
    public String url; //视频播放链接
}
