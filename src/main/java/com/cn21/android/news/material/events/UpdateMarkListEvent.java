/*
 * Result of changing a favourites list's like or subscribe state; posted through
 * postUpdateMarkListEvent.
 */
package com.cn21.android.news.material.events;

/**
 * 更新收藏夹列表
 *
 */
public class UpdateMarkListEvent {

	public boolean isLike;
	public boolean isSubscribe;
	public String markId;
	public boolean isSuccess;
	public int discount;
}
