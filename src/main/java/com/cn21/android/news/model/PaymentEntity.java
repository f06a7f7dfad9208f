/*
 * Payment parameters returned by the server: app and partner ids, prepay id, package alias, nonce,
 * timestamp, signature and an order string.
 */
package com.cn21.android.news.model;

public class PaymentEntity extends BaseEntity {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String packageAlias;
    public String noncestr;
    public String timestamp;
    public String sign;
    public String orderString;
}
