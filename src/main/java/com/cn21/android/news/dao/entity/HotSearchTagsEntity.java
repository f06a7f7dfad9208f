/*
 * Plain record of a hot tag: title, link URL and an isHot flag kept as a string.
 */
package com.cn21.android.news.dao.entity;

/**
 * 获取热词标签
 * （此接口返回的为频道标签与新闻标签的融合数据，只有标题和跳转链接）
 *
 */
public class HotSearchTagsEntity {
	public String title;
	public String articleUrl;
	public String isHot;
}
