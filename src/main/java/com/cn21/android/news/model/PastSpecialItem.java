/*
 * Plain holder of a past topic's numeric id and title, without BaseEntity.
 */
package com.cn21.android.news.model;

/**
 * 过往专题列表中的一个专题
 */
public class PastSpecialItem {

    public int id; //专题id
    public String title;
}
