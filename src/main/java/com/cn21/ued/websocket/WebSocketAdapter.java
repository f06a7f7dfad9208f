/*
 * Gives default WebSocketListener behaviour, so subclasses override only what they need. Handshake
 * callbacks never throw, and the request hook returns a new HandshakeImpl. Frame and pong
 * callbacks do nothing, while a ping is answered by sending a pong on the same connection. The
 * policy request returns a cross-domain XML document that allows any domain on the connection's
 * local port.
 */
package com.cn21.ued.websocket;

import com.cn21.ued.net.websocket.request.HandshakeRequest;
import com.cn21.ued.net.websocket.exceptions.InvalidHandshakeException;
import com.cn21.ued.net.websocket.exceptions.NotYetConnectedException;
import com.cn21.ued.net.websocket.framing.Framedata;
import com.cn21.ued.net.websocket.framing.PongFrame;
import com.cn21.ued.net.websocket.handshake.ClientHandshake;
import com.cn21.ued.net.websocket.handshake.HandshakeBuilder;
import com.cn21.ued.net.websocket.handshake.HandshakeImpl;
import com.cn21.ued.net.websocket.handshake.ServerHandshake;

import java.net.InetSocketAddress;

/**
 * WebSocketListener的抽象类，提供网络通信基础方法
 */
public abstract class WebSocketAdapter implements WebSocketListener {

    @Override
    public HandshakeBuilder onHandshakeRequest(WebSocket conn, HandshakeRequest request, ClientHandshake draft) throws InvalidHandshakeException {
        // Returning without throwing accepts the request, with a new HandshakeImpl as the builder.
        return new HandshakeImpl();
    }

    @Override
    public void onHandshakeResponse(WebSocket conn, ClientHandshake request, ServerHandshake response) throws InvalidHandshakeException {
    }

    @Override
    public void onClientHandshake(WebSocket conn, ClientHandshake request) throws InvalidHandshakeException {
    }

    @Override
    public void onFrameReceived(WebSocket conn, Framedata frame) {

    }

    /**
     * 收到ping帧，返回pong帧
     */
    @Override
    public void onPingFrame(WebSocket connection, Framedata framedata) {
        PongFrame resp = new PongFrame(framedata);
        // The opcode is set to PONG explicitly before the frame is sent back on the connection
        // that delivered the ping.
        resp.setOpcode(Framedata.Opcode.PONG);
        connection.send(resp);
    }

    @Override
    public void onPongFrame(WebSocket connection, Framedata framedata) {

    }

    /**
     * 返回网络app的安全策略
     */
    @Override
    public String getFlashPolicy(WebSocket conn) throws InvalidHandshakeException {
        InetSocketAddress adr = conn.getLocalSocketAddress();
        // With no local address there is no port to put in the policy, so the method throws
        // instead.
        if (null == adr) {
            throw new NotYetConnectedException("socket not bound");
        }
        StringBuffer sb = new StringBuffer( 90 );
        sb.append("<cross-domain-policy><allow-access-from domain=\"*\" to-ports=\"");
        sb.append( adr.getPort() );
        // The text ends with a NUL character after the closing tag. For example, port 8887 gives
        // to-ports="8887" followed by the tag close and NUL.
        sb.append("\" /></cross-domain-policy>\0");
        return sb.toString();
    }
}
