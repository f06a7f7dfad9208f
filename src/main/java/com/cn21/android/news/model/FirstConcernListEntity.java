/*
 * Response holding user and group lists plus the integers randGroup and randUser.
 */
package com.cn21.android.news.model;

import java.util.List;

public class FirstConcernListEntity extends BaseEntity {

    public int randGroup;
    public int randUser;
    public List<UserEntity> users;
    public List<GroupListEntity.GroupEntity> groups;
}
