/*
 * Handshake data from the server side, adding the HTTP status code and its message.
 */
package com.cn21.ued.net.websocket.handshake;

public interface ServerHandshake extends Handshakedata {
    short getHttpStatus();

    String getHttpStatusMessage();
}
