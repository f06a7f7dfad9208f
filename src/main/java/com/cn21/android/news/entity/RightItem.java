/*
 * Models one side menu entry; the constructor sets id, icon resource, name and hint count, leaving
 * the download progress at 0.
 */
package com.cn21.android.news.entity;

public class RightItem {
	public int id;
	public int iconRid;
	public String name;
	public boolean isShowLing;
	public float offlineDownProgress = 0.0f;
	/**
	 * 右侧菜单条目提示数量
	 */
	public int hintNum;
	public RightItem(int id, int iconRid, String name, int hintNum){
		this.id = id;
		this.iconRid = iconRid;
		this.name = name;
		this.hintNum = hintNum;
	}
}
