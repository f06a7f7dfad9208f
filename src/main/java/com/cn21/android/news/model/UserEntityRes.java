/*
 * Response wrapping a single user.
 */
package com.cn21.android.news.model;

public class UserEntityRes extends BaseEntity {
	public UserEntity user;
}
