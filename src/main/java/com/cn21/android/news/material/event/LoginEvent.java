package com.cn21.android.news.material.event;

/**
 * 登录状态变化事件
 */
public class LoginEvent {
	public int loginState; //1 登录成功
	public int type; //0 退出，1 登录成功
	public int state; //1 登录成功，2 第三方登录成功，3 第三方登录失败，5 查询失败，6 取消，7 第三方token获取成功
	public boolean isBindPhone; //是否已绑定手机
	public String message;
}
