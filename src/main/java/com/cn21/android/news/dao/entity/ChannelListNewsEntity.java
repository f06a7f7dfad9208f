/*
 * Plain holder for one entry in a channel news list. It groups article fields and placement
 * fields, nearly all as strings, plus two extra fields at the end.
 */
package com.cn21.android.news.dao.entity;

import java.util.List;

/**
 * 获取频道新闻列表
 *
 */
public class ChannelListNewsEntity {
	/**newsInfo **/
	public String articleUrl;
	public String articleId;
	public String title;
	public String summary;
	public String publishTime;
	public String isHot;
	public String articleType;
	public String reviewNum;
	public String sourceId;
	public String sourceName;
	/**
	 * Holds several thumbnail URLs, separate from the single thumbImgUrl string further down; it
	 * stays null until assigned.
	 */
	public List<String> thumbImgUrlList;
	public String showBigPic;
	public String shareImgUrl;
	public String shareArticleUrl;
	/**setInfo **/
	public String isRecommend;
	public String isSpecial;
	public String columnName;
	public String columnId;
	public String topTime;
	public String from;
	public String thumbImgUrl;
	public String tags;
	public String weight;
	public String regionId;
	
	public int displayType;		//附加，用来标识新闻item类型
	/**
	 * Starts false on every new instance, so an item counts as unclicked until code sets it.
	 */
	public boolean isClicked = false;
}
