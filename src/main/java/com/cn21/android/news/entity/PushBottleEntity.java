/*
 * Serializable record for a pushed bottle. createTime and expireTime are longs, unlike the string
 * times used in the other records.
 */
package com.cn21.android.news.entity;

import java.io.Serializable;

public class PushBottleEntity implements Serializable {

    private static final long serialVersionUID = -7308647084530133530L;

    public long createTime;
    public long expireTime;
    public int relayId;
    public String title;
    public int type;
    public int bottleId;
}
