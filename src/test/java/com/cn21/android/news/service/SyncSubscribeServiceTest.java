/*
 * Checks that the subscribe sync service merges local subscriptions with the server's. The server
 * first holds presses 311 and 312, subscribed from another device. Locally, 312 is stored with its
 * server subscribe id and then deleted, and 321 is added with subscribe id 0. After one direct
 * onHandleIntent call, the local rows must be 321 then 311, both with ids. The server must hold
 * only 311 and 321, 321's local id must match the server's, and the last broadcast must be the
 * completion action.
 */
package com.cn21.android.news.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.dao.SubscribeDAO;
import com.cn21.android.news.dao.entity.SubscriptionDetailEntity;
import com.cn21.android.news.utils.DefaultShared;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 订阅同步: 取回服务端的订阅, 把本机新订阅的交给服务端并记下订阅号, 把本机取消的交给服务端删除。
 */
@RunWith(RobolectricTestRunner.class)
public class SyncSubscribeServiceTest {

    @Test
    public void mergesTheServersSubscriptionsWithTheOnesMadeAndDroppedHere() {
        String me = ServerSeed.newUser("13900002501");
        // The user id is the openid without its first character, e.g. "x123" gives "123".
        String userId = me.substring(1);
        // 首次启动在后台清掉存着的登录信息：等它清完再存登录
        ServerSeed.waitUntil("the first-start wipe", () -> !DefaultShared.getBoolean("is_first_use", true));
        // The service reads the current user from this key, so it is written only after the wipe
        // above has run.
        DefaultShared.putString("UP_USER_ID", userId);
        // 另一台设备上已订阅晨报、晚报
        JsonArray made = ServerSeed.call("api/subscribe/syncUserPress.do", "userId", userId,
                "pressIds", "311,312", "deviceId", "other-phone").getAsJsonArray("rows");
        // Row 0 is taken as press 311's and row 1 as 312's, matching the order they were sent in
        // pressIds.
        int morning = made.get(0).getAsJsonObject().get("subscribeId").getAsInt();
        int evening = made.get(1).getAsJsonObject().get("subscribeId").getAsInt();

        // 本机: 晚报已取消（服务端知道它, 只标记删除）, 新订阅了科技周刊
        SubscribeDAO dao = SubscribeDAO.getInstance();
        dao.InsertSubscriptionDetailEntity(press(312, evening, "城市晚报", "132"));
        // Deleting after inserting with a real subscribe id leaves 312 known to the server but
        // dropped here, which the sync must pass on as a removal.
        dao.deleteSubscriptionEntityById(312);
        // Subscribe id 0 marks 321 as not yet on the server, so the sync has to create it and
        // store the id it gets back.
        dao.InsertSubscriptionDetailEntity(press(321, 0, "科技周刊", "133"));

        SyncSubscribeService service = Robolectric.buildService(SyncSubscribeService.class).create().get();
        // onHandleIntent is called directly, so the whole sync runs on the test thread and is
        // finished before the assertions.
        service.onHandleIntent(new Intent(RuntimeEnvironment.getApplication(), SyncSubscribeService.class));

        // 服务端列出的晚报没有被取回来
        assertNull(dao.GetSubscriptionDetailEntity(312));
        List<String> local = new ArrayList<>();
        for (SubscriptionDetailEntity e : dao.getSubscriptionEntities()) {
            local.add(e.title + ":" + (e.subscribeId > 0));
        }
        // The exact list fixes both the order of local rows and that each remaining row has a
        // positive subscribe id.
        assertEquals(Arrays.asList("科技周刊:true", "城市晨报:true"), local);
        // Press 311 must keep the subscribe id the server first gave it, not receive a new one.
        assertEquals(morning, dao.GetSubscriptionDetailEntity(311).subscribeId);

        List<Integer> held = new ArrayList<>();
        for (JsonElement row : ServerSeed.call("api/subscribe/getUserPressList.do", "userId", userId,
                "pageNo", "1", "pageSize", "10").getAsJsonArray("Rows")) {
            held.add(row.getAsJsonObject().get("pressId").getAsInt());
        }
        assertEquals(Arrays.asList(311, 321), held);
        // Syncing 321 again on the server returns its subscribe id there, which must equal the one
        // stored locally.
        assertEquals(dao.GetSubscriptionDetailEntity(321).subscribeId, ServerSeed.call("api/subscribe/syncUserPress.do",
                "userId", userId, "pressIds", "321").getAsJsonArray("rows").get(0).getAsJsonObject()
                .get("subscribeId").getAsInt());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The completion broadcast must be the last one the application sent.
        assertEquals("Action_Sync_Subscribe_Complete", sent.get(sent.size() - 1).getAction());
    }

    /**
     * Builds a local subscription row. deviceId is "0" for every row made here.
     */
    private static SubscriptionDetailEntity press(int pressId, int subscribeId, String title, String listIds) {
        SubscriptionDetailEntity e = new SubscriptionDetailEntity();
        e.pressId = pressId;
        e.subscribeId = subscribeId;
        e.title = title;
        e.listIds = listIds;
        e.deviceId = "0";
        return e;
    }
}
