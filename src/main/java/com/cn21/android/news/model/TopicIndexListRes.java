/*
 * Response with a topic list, its total and a second list, rcmdTopics.
 */
package com.cn21.android.news.model;

import java.util.List;

public class TopicIndexListRes extends BaseEntity {

    public List<BlackBoardEntity> list;
    public int total;
    public List<BlackBoardEntity> rcmdTopics;
}
