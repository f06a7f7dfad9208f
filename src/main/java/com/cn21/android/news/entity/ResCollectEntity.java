/*
 * Wraps collected-article rows with a total count; Rows stays null until assigned.
 */
package com.cn21.android.news.entity;

import java.util.List;

/***
 * 收藏列表返回实体，含当前页号
 * 
 */
public class ResCollectEntity {
	public int Total;
	public List<CollectEntity> Rows;
	/** 当前页号 **/
	public int currentPage;
}
