/*
 * Builds network-diagnosis report messages as JSON. Each Builder setter puts one named field into
 * a private JSONObject and returns the builder for chaining. build() copies those fields into a
 * new NetDiagnose, so the builder can keep changing or build again without touching messages
 * already built.
 */
package com.cn21.ued.apm.protocol.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络诊断上报消息。NetDiagnose 由 Builder 填写，未设置的字段不出现在 toJson() 中。
 */
public final class NetDiagProtocol {

    /**
     * Private, so the class serves only to group NetDiagnose and is never instantiated.
     */
    private NetDiagProtocol() {
    }

    public static final class NetDiagnose {

        private final JSONObject fields;

        private NetDiagnose(JSONObject fields) {
            this.fields = fields;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public JSONObject toJson() {
            // Returns the held object, not a copy, so a change made through it also shows in
            // toString().
            return fields;
        }

        @Override
        public String toString() {
            return fields.toString();
        }

        public static final class Builder {

            private final JSONObject fields = new JSONObject();

            /**
             * A value JSON refuses, such as NaN or infinity from the rate setters, becomes an
             * IllegalArgumentException whose message is the field name. A null string removes the
             * field, so it stays out of toJson().
             */
            private Builder set(String name, Object value) {
                try {
                    fields.put(name, value);
                } catch (JSONException e) {
                    throw new IllegalArgumentException(name, e);
                }
                return this;
            }

            public Builder setSessionId(String v) {
                return set("sessionId", v);
            }

            public Builder setAppId(int v) {
                return set("appId", v);
            }

            public Builder setChannelId(String v) {
                return set("channelId", v);
            }

            public Builder setDeviceId(String v) {
                return set("deviceId", v);
            }

            public Builder setCpuTimeUsage(long v) {
                return set("cpuTimeUsage", v);
            }

            public Builder setThreadCpuTimeUsage(long v) {
                return set("threadCpuTimeUsage", v);
            }

            /**
             * Stored as a JSON number; a NaN or infinite value is refused by set.
             */
            public Builder setMinCpuRate(double v) {
                return set("minCpuRate", v);
            }

            public Builder setMaxCpuRate(double v) {
                return set("maxCpuRate", v);
            }

            public Builder setTime(String v) {
                return set("time", v);
            }

            public Builder setType(int v) {
                return set("type", v);
            }

            public Builder setHost(String v) {
                return set("host", v);
            }

            public Builder setData(String v) {
                return set("data", v);
            }

            public NetDiagnose build() {
                try {
                    // Copying through toString() and parsing gives each message its own
                    // JSONObject; the parse is not expected to fail, since the text came from a
                    // JSONObject.
                    return new NetDiagnose(new JSONObject(fields.toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
