/*
 * Result of deleting a favourites list and whether the user created it; posted through
 * postDeleteMarkListEvent.
 */
package com.cn21.android.news.material.events;

/**
 * 删除收藏夹
 *
 */

public class DeleteMarkListEvent {

	public boolean isCreator;
	public boolean isSuccess;
}
