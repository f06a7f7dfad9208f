/*
 * Plain record for one article's detail: body content, times, title and links, all kept as
 * strings.
 */
package com.cn21.android.news.dao.entity;

/**
 * 获取文章详情
 * 
 */
public class NewsArticalEntity {
	public String content;
	public String leaderette;
	public String id;
	public String topTime;
	public String publishTime;
	public String articleType;
	public String createTime;
	public String title;
	public String originalLink;
	public String articleUrl;
	public String sourceStatus;
}
