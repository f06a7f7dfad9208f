/*
 * Preview response with title, content and mark.
 */
package com.cn21.android.news.model;

public class PreviewEntity extends BaseEntity {
    public String title;
    public String content;
    public String mark;
}
