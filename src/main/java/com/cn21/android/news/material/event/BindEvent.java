package com.cn21.android.news.material.event;

/**
 * 绑定手机事件
 */
public class BindEvent {
	public int from; //发起绑定的页面
	public int action; //绑定后要做的操作
	public int result; //0 成功
	public int type;
}
