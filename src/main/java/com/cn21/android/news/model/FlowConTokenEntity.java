/*
 * Token response holding the token, its status and mode, expiry and modification times, flow
 * balance and order id.
 */
package com.cn21.android.news.model;

public class FlowConTokenEntity extends BaseEntity {
    public String token;
    public int tokenStatus;
    public int tokenMode;
    public long expireTime;
    public long lastModified;
    public int flowBalance;
    public String orderId;

    @Override
    public boolean succeed() {
        // Both conditions must hold, e.g. a response that passes the inherited check but has
        // tokenStatus 1 still returns false.
        return super.succeed() && tokenStatus == 2;
    }
}
