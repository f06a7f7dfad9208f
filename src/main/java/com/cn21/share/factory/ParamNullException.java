/*
 * An unchecked exception that carries only a message, so callers need not declare or catch it.
 */
package com.cn21.share.factory;

/**
 * ShareBean 中必需的参数(appid、appkey 等)为空。
 */
public class ParamNullException extends RuntimeException {

	public ParamNullException(String message) {
		super(message);
	}
}
