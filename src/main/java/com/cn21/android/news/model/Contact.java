package com.cn21.android.news.model;

/**
 * p is an array, so one contact may hold several numbers.
 */
public class Contact {
    public int contact_id; //联系人ID
    public String n; //联系人姓名
    public String[] p; //电话号码
}
