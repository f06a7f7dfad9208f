package com.cn21.android.news.model;

import java.util.List;

/**
 * Response holding UV counts, subscriber count, a topic list and total.
 */
public class GroupTopicListRes extends BaseEntity {

    public int totalUv;
    public int yesterdayUv;
    public int totalSubscriberCount;
    public String lastOpenId;
    public List<GroupTopicListRes$GroupTopicEntity> list;
    public int total;
}
