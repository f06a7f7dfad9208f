/*
 * Red-dot signal: location holds one of the position constants and showType holds SHOW_RED_POINT
 * or HIDE_RED_POINT; BusProvider.setRedPoint also forwards location as MaterialEvent2.type.
 */
package com.cn21.android.news.material.events;

/**
 * 红点事件
 *
 */

public class RedPointEvent {

	public static final int OTHER_TYPE = 0x00;//其他事件红点
	public static final int ALL_MESSAGE = 0X01;//所有消息红点
	public static final int MESSAGE_COMMENT_POINT = 0X02;//评论点
	public static final int MESSAGE_NOTIFICATION_POINT = 0X03;//系统通知点
	public static final int MESSAGE_CHAT_POINT = 0X04;//聊天点
	public static final int MAIN_MY = 0X06;//好友动态中的我tab红点
	public static final int MY_FRAGMENT_SETTING = 0X05;//我的页面设置
	public static final int MY_CREDIT_POINT = 0X10;//我的信用分
	public static final int MY_PROFIT_POINT = 0X07;//我的收益
	public static final int MY_ACTIVITY_POINT = 0X08;//我的活动
	public static final int MY_TASK_POINT = 0X09;//我的任务
	public static final int BLACK_BOARD_POINT = 0X12;//黑板报红点
	public static final int RECOMMEND_FRIENDS = 0X11;//推荐好友
	/**
	 * These reuse 0x01 and 0x02, the same values as ALL_MESSAGE and MESSAGE_COMMENT_POINT, so they
	 * only make sense in showType.
	 */
	public static final int SHOW_RED_POINT = 0X01;
	public static final int HIDE_RED_POINT = 0X02;

	public int showType;
	public int location;

}
