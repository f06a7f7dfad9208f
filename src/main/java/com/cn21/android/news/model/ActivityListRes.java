/*
 * Response body that adds a list of activity entries to BaseEntity.
 */
package com.cn21.android.news.model;

import java.util.List;

public class ActivityListRes extends BaseEntity {

    public List<ActivityEntity> list;
}
