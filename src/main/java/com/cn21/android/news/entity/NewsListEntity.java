package com.cn21.android.news.entity;

import com.cn21.android.news.dao.entity.ChannelListNewsEntity;

import java.util.List;

/**
 * 
 * 返回数据通用实体
 * 
 * 包括 返回码 每条数据 数据实体
 *
 */
public class NewsListEntity {
	public int Total;
	/**
	 * Rows has no default and is null until assigned.
	 */
	public List<ChannelListNewsEntity> Rows;
	/** 当前页号 **/
	public int currentPage;

}
