package com.cn21.android.news.material.event;

/**
 * 实名认证结果事件
 */
public class AuthEvent {
	/**
	 * 自动认证
	 */
	public static final int TYPE_AUTO_AUTH = 0;
	/**
	 * 分步（手动）认证
	 */
	public static final int TYPE_STEP_AUTH = 2;

	public int type;
	/**
	 * 认证结果：0 成功，-1 失败，-99999 异常，2 认证中
	 */
	public int code;
	public String message;
}
