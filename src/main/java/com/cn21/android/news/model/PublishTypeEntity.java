/*
 * Response listing groups, with a last-modified value and a default subscribe count.
 */
package com.cn21.android.news.model;

import java.util.ArrayList;

public class PublishTypeEntity extends BaseEntity {

    public ArrayList<GroupEntity> list;

    public long lastModified;

    public int defaultSubscribeNum;     //默认关注数


}
