/*
 * Callbacks a WebSocket connection makes during the handshake and on frames. The handshake and
 * flash-policy callbacks may throw InvalidHandshakeException; the frame callbacks declare no
 * checked exceptions.
 */
package com.cn21.ued.websocket;

import com.cn21.ued.net.websocket.exceptions.InvalidHandshakeException;
import com.cn21.ued.net.websocket.framing.Framedata;
import com.cn21.ued.net.websocket.handshake.ClientHandshake;
import com.cn21.ued.net.websocket.handshake.HandshakeBuilder;
import com.cn21.ued.net.websocket.handshake.ServerHandshake;
import com.cn21.ued.net.websocket.request.HandshakeRequest;

/**
 * WebSocket 连接的握手与帧事件。
 */
public interface WebSocketListener {

    /**
     * The returned builder has put and setContent, so the implementer can set header fields and a
     * body on it.
     */
    HandshakeBuilder onHandshakeRequest(WebSocket conn, HandshakeRequest request, ClientHandshake draft) throws InvalidHandshakeException;

    void onHandshakeResponse(WebSocket conn, ClientHandshake request, ServerHandshake response) throws InvalidHandshakeException;

    void onClientHandshake(WebSocket conn, ClientHandshake request) throws InvalidHandshakeException;

    void onFrameReceived(WebSocket conn, Framedata frame);

    void onPingFrame(WebSocket conn, Framedata frame);

    void onPongFrame(WebSocket conn, Framedata frame);

    String getFlashPolicy(WebSocket conn) throws InvalidHandshakeException;
}
