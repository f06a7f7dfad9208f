/*
 * Process-wide static settings plus one queue of pending records. Only the queue is guarded, and
 * because reportQueue is final every caller locks the same object.
 */
package com.cn21.ued.apm.config;

import android.content.Context;

import java.util.LinkedList;
import java.util.Queue;

/**
 * UED 采集的全局配置与上报队列。
 * 采集方(UEDAgent、DiagnoseTask)把记录放入 reportQueue，发送方(DataSender)从中取出；
 * 读写队列时都要对 reportQueue 本身加锁。
 */
public class Config {

    public static Context appContext;
    public static int appId;
    public static String channelId;
    public static String deviceId;
    public static String userId;
    public static String sessionId;

    public static final Queue<Object> reportQueue = new LinkedList<Object>();
}
