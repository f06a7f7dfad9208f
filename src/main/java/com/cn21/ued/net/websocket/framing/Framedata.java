/*
 * Read-only view of a frame: its final-fragment flag, one of six opcodes, and its payload bytes.
 */
package com.cn21.ued.net.websocket.framing;

import java.nio.ByteBuffer;

/**
 * 一个 WebSocket 帧。
 */
public interface Framedata {

    enum Opcode {
        CONTINUOUS, TEXT, BINARY, PING, PONG, CLOSING
    }

    boolean isFin();

    Opcode getOpcode();

    ByteBuffer getPayloadData();
}
