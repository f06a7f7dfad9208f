/*
 * Response that can carry a single user and a list of users.
 */
package com.cn21.android.news.model;

import java.util.List;

public class UserLoginResultEntity extends BaseEntity {
    public UserLoginEntity user;
    public List<UserLoginEntity> list;
}
