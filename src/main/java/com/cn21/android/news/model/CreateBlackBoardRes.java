/*
 * Response body with a single tpid string added to BaseEntity.
 */
package com.cn21.android.news.model;

public class CreateBlackBoardRes extends BaseEntity {
    public String tpid;
}
