/*
 * Plain record for one top item; articleType starts at 11 unless set otherwise.
 */
package com.cn21.android.news.entity;

/**
 * 显示在顶部的消息数据实体
 * 
 */
public class FocusListEntity {
	public String thumbImgUrl;
	public String articleUrl;
	public String title;
	public String regionIds;
	public int articleType = 11;    // 默认消息属于该类型

}
