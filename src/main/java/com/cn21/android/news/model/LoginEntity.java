/*
 * Login response carrying the user information object.
 */
package com.cn21.android.news.model;

import com.cn21.android.news.material.events.UserInfoEvent;

public class LoginEntity extends BaseEntity {

    public UserInfoEvent user;

}
