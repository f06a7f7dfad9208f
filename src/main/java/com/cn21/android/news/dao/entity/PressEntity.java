/*
 * Plain record for one press entry; isSelected starts false on each instance.
 */
package com.cn21.android.news.dao.entity;

/***
 * 获取新闻媒体列表（订阅列表）
 * 
 */
public class PressEntity {
	public String title;
	public String id;
	public String classId;
	public boolean isSelected = false;
}
