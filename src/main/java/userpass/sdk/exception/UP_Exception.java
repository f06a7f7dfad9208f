/*
 * Unchecked, so throws clauses that name it don't force callers to catch it.
 */
package userpass.sdk.exception;

/**
 * 通行证中心返回了无法解读的应答。
 */
public class UP_Exception extends RuntimeException {

	public UP_Exception(String message) {
		super(message);
	}

	public UP_Exception(String message, Throwable cause) {
		super(message, cause);
	}
}
