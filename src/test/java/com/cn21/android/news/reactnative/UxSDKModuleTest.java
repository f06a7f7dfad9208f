/*
 * Checks that UxSDKModule.trackCustomKVEvent queues one "event" record per non-empty event id. A
 * DataSender with a collecting Sink flushes the queue once beforehand to discard earlier records.
 * After three calls, a second flush returns exactly the two records, as JSON strings in call
 * order.
 */
package com.cn21.android.news.reactnative;

import static org.junit.Assert.assertEquals;

import com.cn21.ued.apm.sender.DataSender;
import com.facebook.react.bridge.ReactApplicationContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * 脚本页面经 UxSDKModule 报自定义事件: 每个事件号成一条"event"记录排进上报队列, 由发送方成包取走; 空事件号不记。
 */
@RunWith(RobolectricTestRunner.class)
public class UxSDKModuleTest {

    @Test
    public void eachEventIdFromTheScriptIsQueuedForTheNextReport() throws Exception {
        final List<Object> sent = new ArrayList<Object>();
        // The sink receives the records of each flushed package as a list, and keeps them all for
        // the checks.
        DataSender sender = new DataSender(new DataSender.Sink() {
            @Override
            public void send(int type, List<Object> records) {
                sent.addAll(records);
            }
        });
        sender.sendPackageData(DataSender.packageDataType); // 先取走之前排着的
        // Forgets whatever the first flush returned, so only this test's records are counted.
        sent.clear();

        UxSDKModule ux = new UxSDKModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        ux.trackCustomKVEvent("rn_circle_create_click");
        // An empty event id is not recorded, so three calls produce two records.
        ux.trackCustomKVEvent("");
        ux.trackCustomKVEvent("rn_circle_share_click");
        sender.sendPackageData(DataSender.packageDataType);

        assertEquals(2, sent.size());
        // Each record is a JSON string carrying the record type and the event id.
        JSONObject first = new JSONObject((String) sent.get(0));
        assertEquals("event", first.getString("type"));
        assertEquals("rn_circle_create_click", first.getString("eventId"));
        assertEquals("rn_circle_share_click", new JSONObject((String) sent.get(1)).getString("eventId"));
    }
}
