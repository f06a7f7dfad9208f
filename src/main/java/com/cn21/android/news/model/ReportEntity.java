/*
 * Plain payload for share reporting, without BaseEntity response fields.
 */
package com.cn21.android.news.model;

/**
 * 分享结果上报的对象：被分享的文章 id 及是否活动分享
 */
public class ReportEntity {

    public String objId;
    public boolean isActivityShare;
}
