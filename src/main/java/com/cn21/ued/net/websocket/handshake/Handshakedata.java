/*
 * Read side of a handshake: header fields by name, presence checks and the raw body.
 */
package com.cn21.ued.net.websocket.handshake;

public interface Handshakedata {
    String getFieldValue(String name);

    boolean hasFieldValue(String name);

    byte[] getContent();
}
