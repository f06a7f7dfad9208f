package com.cn21.android.news.model;

/**
 * 认证事件
 */

public class AuthEvent {

	/**
	 * 手动认证为0
	 */
	public static int AUTH_TYPE_MANUAL = 0;
	/**
	 * 自动认证为1
	 */
	public static int AUTH_TYPE_AUTO = 1;

	/**
	 * 认证失败
	 */
	public static final int AUTH_ERROR = -1;
	/**
	 * 认证异常
	 */
	public static final int AUTH_EXCEPTION = -99999;
	/**
	 * 认证成功
	 */
	public static final int AUTH_SUCCESS = 0;
	/**
	 * 正在认证中
	 */
	public static final int AUTH_ING = 2;
	/**
	 * 认证的方式，自动还是手动
	 */
	public int authType;

	/**
	 * 认证的结果
	 */
	public int authResult;
	/**
	 * 认证结果的文字描述
	 */
	public String authMsg;
}
