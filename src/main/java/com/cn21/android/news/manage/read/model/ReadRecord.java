/*
 * Plain mutable record of one article read, split into the in-app text view and the original web
 * page, plus load timing. It computes nothing; callers fill and read the public fields.
 */
package com.cn21.android.news.manage.read.model;

/**
 * 一次文章阅读的统计：正文（text）与原网页（url）各自的阅读长度、总长度、起止时间与时长，以及加载耗时
 */
public class ReadRecord {

    public String id; //文章id
    public String from; //来源
    public int hasReadMode; //1 有阅读模式
    public int articleType; //1 外链文章

    public long textStartTime;
    public long textEndTime;
    public int textReadLen;
    public int textTotalLen;
    public long textReadDuration;

    public long urlStartTime;
    public long urlEndTime;
    public int urlReadLen;
    public int urlTotalLen;
    public long urlReadDuration;

    public long loadStartTime;
    public long loadEndTime;
    public long loadDuration;
    public long urlLoadEndTime;
    public long urlLoadDuration;

    //上报字段
    public String objValue;
    /**
     * Report fields, kept apart from the raw per-view fields above.
     */
    public int readLen;
    public int totalLen;
    public long readTime;
    public long loadTime;
}
