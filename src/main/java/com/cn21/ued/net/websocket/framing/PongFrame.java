/*
 * Builds a pong frame from a received frame, copying its fin flag and sharing its payload bytes;
 * the opcode starts as PONG and can be changed.
 */
package com.cn21.ued.net.websocket.framing;

import java.nio.ByteBuffer;

/**
 * 回应 ping 的 pong 帧，带回 ping 的负载。
 */
public class PongFrame implements Framedata {

    private Opcode opcode = Opcode.PONG;
    private final boolean fin;
    private final ByteBuffer payload;

    public PongFrame(Framedata ping) {
        this.fin = ping.isFin();
        ByteBuffer data = ping.getPayloadData();
        // duplicate() shares the bytes but has its own position and limit, so reading the pong
        // payload leaves the ping's buffer position untouched; a null payload becomes an empty
        // buffer.
        this.payload = data == null ? ByteBuffer.allocate(0) : data.duplicate();
    }

    public void setOpcode(Opcode opcode) {
        this.opcode = opcode;
    }

    @Override
    public boolean isFin() {
        return fin;
    }

    @Override
    public Opcode getOpcode() {
        return opcode;
    }

    @Override
    public ByteBuffer getPayloadData() {
        return payload;
    }
}
