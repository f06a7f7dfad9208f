package com.cn21.android.news.material.event;

/**
 * 页面跳转事件，如 TO_MAIN_HOT_PAGE 回到首页热门
 */
public class MaterialEvent {
	public String type;
}
