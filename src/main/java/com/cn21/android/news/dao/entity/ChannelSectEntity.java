/*
 * Plain record with three string fields: content, creation time and setType.
 */
package com.cn21.android.news.dao.entity;

/**
 * 获取频道头部广告
 * 
 */
public class ChannelSectEntity {
	public String content;
	public String createTime;
	public String setType;
}
