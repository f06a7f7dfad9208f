/*
 * Checked exception declared by the handshake callbacks of WebSocketListener; it carries only a
 * message.
 */
package com.cn21.ued.net.websocket.exceptions;

public class InvalidHandshakeException extends Exception {
    public InvalidHandshakeException(String message) {
        super(message);
    }
}
