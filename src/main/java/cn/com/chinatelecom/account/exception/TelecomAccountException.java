/*
 * Checked exception carrying a message, and optionally the underlying cause, for a failed account
 * call.
 */
package cn.com.chinatelecom.account.exception;

/**
 * 天翼帐号接口调用失败(配置或网络错误)。
 */
public class TelecomAccountException extends Exception {

	public TelecomAccountException(String message) {
		super(message);
	}

	public TelecomAccountException(String message, Throwable cause) {
		super(message, cause);
	}
}
