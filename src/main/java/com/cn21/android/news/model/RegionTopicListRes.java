/*
 * Response for a region's topics, with a title, a background picture URL, a memo and the topic
 * list.
 */
package com.cn21.android.news.model;

import java.util.List;

public class RegionTopicListRes extends BaseEntity{
    public String title;
    public String backPicUrl;
    public String memo;
    public List<BlackBoardEntity> list;
}
