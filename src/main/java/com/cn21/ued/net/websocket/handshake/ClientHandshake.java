/*
 * Handshake data from the client side, adding the requested resource descriptor to fields and
 * content.
 */
package com.cn21.ued.net.websocket.handshake;

public interface ClientHandshake extends Handshakedata {
    String getResourceDescriptor();
}
