/*
 * Holds a subscription sync response: a status value plus rows, each pairing a subscription id
 * with a press id.
 */
package com.cn21.android.news.entity;

import java.io.Serializable;
import java.util.List;

public class ResSyncSubscribeList implements Serializable {

    private static final long serialVersionUID = -903083629279099375L;

    /** 状态值 */
    public int status;
    /** 返回订阅id数组*/
    public List<SyncSubscribe> rows;

    public static class SyncSubscribe {
        public int subscribeId;
        public int pressId;
    };

}
