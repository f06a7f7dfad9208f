/*
 * Plain record with number, key, name and an int status field.
 */
package com.cn21.android.news.entity;

public class QunItemEntity {
	public String number;
	public String key;
	public String name;
	public int status; // 1.普通  2.默认组
}
