/*
 * Paged follow-list response holding groups and users, with a total and paging markers.
 */
package com.cn21.android.news.model;

import java.util.ArrayList;

public class BaseFollowEntity extends BaseEntity {
    public int total;
    public long lastModified;
    public String lastOpenId;
    public ArrayList<GroupEntity> list;
    public ArrayList<UserEntity> users;
}
