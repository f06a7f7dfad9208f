/*
 * Exposes only the resource descriptor of a handshake request.
 */
package com.cn21.ued.net.websocket.request;

/**
 * 客户端发起的握手请求。
 */
public interface HandshakeRequest {
    String getResourceDescriptor();
}
