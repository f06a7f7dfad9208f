/*
 * Response wrapper holding a message, a code and one ComplaintContent in data.
 */
package com.cn21.android.news.entity;

public class ComplaintContentEntity {

    public String msg;
    public int code;
    public ComplaintContent data;
}
