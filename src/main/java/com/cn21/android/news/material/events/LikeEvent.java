/*
 * Like on an item, with its list position, mark id, type and liked state.
 */
package com.cn21.android.news.material.events;

public class LikeEvent {

	public int position;
	public boolean isZan;
	public String markId;
	/**
	 * 1首页点赞2收藏夹点赞
	 */
	public int type;
	/**
	 * 是否点赞，0为否 1 为是
	 */
	public int isLiked;

}
