/*
 * Flow-control status posted through BusProvider.flowCon; receivers compare type with OPEN, CLOSE
 * or EXCEPTION.
 */
package com.cn21.android.news.material.events;

/**
 * 流量控制事件
 *
 */
public class FlowConEvent {

	public static int OPEN = 1;
	public static int CLOSE = 2;
	public static int EXCEPTION = -1;

	public int type;//1为打开流量控制，2为关闭流量控制
	public String msg;

}
