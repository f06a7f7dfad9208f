/*
 * Wraps the reply list in a single field, Rows, which stays null until assigned.
 */
package com.cn21.android.news.entity;

import java.util.List;

/**
 * 回复列表的包装类
 */
public class BottleReplyListEntity {

    public List<BottleInfoReplyEntity> Rows;
}
