/*
 * Builds right-side menu lists of six RightItem entries, each with an ID_ constant, a drawable, a
 * title and 0, in the order task, bottle, message, collect, search, offline.
 */
package com.cn21.android.news.activity.manage;

import com.cn21.android.news.R;
import com.cn21.android.news.entity.RightItem;

import java.util.ArrayList;

public class RightItemData {
  
  public static final int ID_MYTASK = 1;
  public static final int ID_BOTTLE = 2;
  public static final int ID_MSG = 3;
  public static final int ID_COLLECT = 4;
  public static final int ID_SEARCH = 5;
  public static final int ID_OFFLINE = 6;

	/**
	 * Each call returns a new list, so callers may change it freely.
	 */
	public static ArrayList<RightItem> getUnloginRightItem() {
		ArrayList<RightItem> datas = new ArrayList<RightItem>();
		datas.add(new RightItem(ID_MYTASK, R.drawable.right_icon_task, "我的任务", 0));
        datas.add(new RightItem(ID_BOTTLE, R.drawable.right_item_bottle, "漂流瓶", 0));
		datas.add(new RightItem(ID_MSG, R.drawable.right_icon_msg, "消息", 0));
		datas.add(new RightItem(ID_COLLECT, R.drawable.right_icon_shouc, "我的收藏", 0));
		datas.add(new RightItem(ID_SEARCH, R.drawable.right_icon_search, "搜索", 0));
        datas.add(new RightItem(ID_OFFLINE, R.drawable.right_icon_offline, "离线阅读", 0));
		return datas;
	}
  
  /**
   * Yields entries identical to getUnloginRightItem, so a change to one menu has to be repeated in
   * the other to keep both alike.
   */
  public static ArrayList<RightItem> getLoginedRightItem () {
    ArrayList<RightItem> datas = new ArrayList<RightItem>();
    datas.add(new RightItem(ID_MYTASK, R.drawable.right_icon_task, "我的任务", 0));
    datas.add(new RightItem(ID_BOTTLE, R.drawable.right_item_bottle, "漂流瓶", 0));
	datas.add(new RightItem(ID_MSG, R.drawable.right_icon_msg, "消息", 0));
	datas.add(new RightItem(ID_COLLECT, R.drawable.right_icon_shouc, "我的收藏", 0));
	datas.add(new RightItem(ID_SEARCH, R.drawable.right_icon_search, "搜索", 0));
    datas.add(new RightItem(ID_OFFLINE, R.drawable.right_icon_offline, "离线阅读", 0));
	
	return datas;
  }
}
