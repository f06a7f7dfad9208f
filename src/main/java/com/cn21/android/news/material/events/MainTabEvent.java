/*
 * Tab switch signal posted through postMainTabEvent; tab stays -1 until a caller sets it.
 */
package com.cn21.android.news.material.events;

/**
 * 主页标签切换事件
 */

public class MainTabEvent {

	public int tab = -1;

}
