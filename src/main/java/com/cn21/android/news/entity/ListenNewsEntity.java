/*
 * Plain record for one broadcast list entry, identified by listIds together with listType.
 */
package com.cn21.android.news.entity;

/**
 * 获取播报新闻列表
 * 
 */
public class ListenNewsEntity {
	// listType：0-顶头，1-总编，2-专题
	public String thumbImgUrl;
	//说明：当listType为0的时候，此字段传-1，表征首头专题列表。其他的以现有规则传
	public String listIds;
	public int listType;
	public String title;
}
