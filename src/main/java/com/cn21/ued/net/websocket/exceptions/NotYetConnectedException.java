/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.cn21.ued.net.websocket.exceptions;

/**
 * 连接尚未建立(本地端口未绑定)。
 */
public class NotYetConnectedException extends RuntimeException {
    public NotYetConnectedException(String message) {
        super(message);
    }
}
