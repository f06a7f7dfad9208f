/*
 * Paged topic response whose lastOpenId defaults to an empty string.
 */
package com.cn21.android.news.model;

import java.util.List;

public class TopicListRes extends BaseEntity {

    public String lastOpenId = "";
    public int total;
    public List<BlackBoardEntity> list;
}
