package com.cn21.android.news.model;

/**
 * Topic entry adding a yesterdayUv count to the BlackBoardEntity fields.
 */
public class GroupTopicListRes$GroupTopicEntity extends BlackBoardEntity{
    public int yesterdayUv;
}
