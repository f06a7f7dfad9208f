/*
 * Drains Config.reportQueue into one list and hands it, tagged with the caller's type, to a Sink.
 * An empty drain sends nothing, and with a null sink the drained records are dropped.
 */
package com.cn21.ued.apm.sender;

import com.cn21.ued.apm.config.Config;
import com.cn21.ued.apm.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 取出 Config.reportQueue 中积累的记录，打成一个数据包交给 sink 上报。
 */
public class DataSender {

    public static final int packageDataType = 1;

    public interface Sink {
        void send(int type, List<Object> records);
    }

    private final Sink sink;

    public DataSender(Sink sink) {
        this.sink = sink;
    }

    public void sendPackageData(int type) {
        List<Object> records = new ArrayList<Object>();
        // Draining under the queue's lock matches UEDAgent.offer, so no record is added mid-drain;
        // the sink is then called outside the lock.
        synchronized (Config.reportQueue) {
            Object o;
            while ((o = Config.reportQueue.poll()) != null) {
                records.add(o);
            }
        }
        if (records.isEmpty()) return;
        Logger.debug("uxSDK", "sendPackageData type " + type + ", records " + records.size());
        if (sink != null) sink.send(type, records);
    }
}
