/*
 * Response to submitting interests or profile, carrying the assigned openid.
 */
package com.cn21.android.news.model;

/**
 * 提交兴趣/性别年龄后的结果，服务端为设备分配的 openid
 */
public class InitTagsRes extends BaseEntity {

    public String openid;
}
