/*
 * Writable handshake data: header fields are set by name and the body is replaced as raw bytes.
 */
package com.cn21.ued.net.websocket.handshake;

public interface HandshakeBuilder extends Handshakedata {
    void put(String name, String value);

    void setContent(byte[] content);
}
