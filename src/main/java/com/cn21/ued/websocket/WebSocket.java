/*
 * Defines the connection contract used by the listener code: its ready states, client or server
 * role, frame sending, and the bound local address.
 */
package com.cn21.ued.websocket;

import com.cn21.ued.net.websocket.framing.Framedata;

import java.net.InetSocketAddress;

public interface WebSocket {
    /**
     * 连接状态
     * 未建立连接，连接中，已建立连接，关闭中，已关闭
     */
    public enum ReadyState {
        NOT_YET_CONNECTED, CONNECTING, OPEN, CLOSING, CLOSED
    }

    /**
     * 角色，客户端，服务端
     */
    public enum Role {
        CLIENT, SERVER
    }

    /**
     * 发送帧
     */
    void send(Framedata framedata);
    InetSocketAddress getLocalSocketAddress();

}
