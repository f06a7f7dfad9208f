/*
 * Keeps handshake header fields in a case-insensitive sorted map and the body as a byte array,
 * serving both reads and writes.
 */
package com.cn21.ued.net.websocket.handshake;

import java.util.Locale;
import java.util.TreeMap;

/**
 * 握手的头字段(名称不区分大小写)与正文。
 */
public class HandshakeImpl implements HandshakeBuilder {

    private final TreeMap<String, String> fields = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private byte[] content;

    @Override
    public void put(String name, String value) {
        // A name differing only in case replaces the value but keeps the spelling stored first.
        fields.put(name, value);
    }

    @Override
    public void setContent(byte[] content) {
        this.content = content;
    }

    @Override
    public String getFieldValue(String name) {
        String v = fields.get(name);
        // An absent field reads as an empty string, so only hasFieldValue tells it apart from an
        // empty value.
        return v == null ? "" : v;
    }

    @Override
    public boolean hasFieldValue(String name) {
        return fields.containsKey(name.toLowerCase(Locale.US)) || fields.containsKey(name);
    }

    @Override
    public byte[] getContent() {
        return content;
    }
}
