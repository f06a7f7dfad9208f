/*
 * One page of a user-list query: paging counters, random code, keywords and the users on this
 * page.
 */
package com.cn21.android.news.model;

import java.util.List;

/**
 * 查询用户列表返回值
 */
public class UserListRes extends BaseEntity {
    public int total;
    public int pageNum;
    public int pageSize;
    public String randCode;

    public List<UserEntity> users;

    public int pageCount;
    public String keywords;
}
