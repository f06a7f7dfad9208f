/*
 * Holds just one markId string.
 */
package com.cn21.android.news.model;

public class DeleteMarkDataEntity {
    public String markId;
}
