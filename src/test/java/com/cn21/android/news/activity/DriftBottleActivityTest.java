/*
 * Exercises the drift-bottle screen against the seeded server. The list must show only bottles
 * created under this device's push id, newest first. With no network and an empty cache, the
 * failure panel must appear. The pick button must open the info screen for a bottle thrown by
 * another device, then show the pick failure once the sea is empty. Each test seeds the server
 * before building the activity and polls with waitUntil, because results arrive off the main
 * thread.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListAdapter;

import com.cn21.PushServiceManager;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.dao.MyBottleListDao;
import com.cn21.android.news.entity.MyBottleEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的漂流瓶: 列出这台设备扔出的瓶子（服务端的, 最近的在前）, 别的设备的不列; 没网又没缓存时显示加载失败;
 * 捡一个: 第一下就捡到别的设备扔的瓶子并打开它, 海里没有了就显示捡瓶失败。
 */
@RunWith(RobolectricTestRunner.class)
public class DriftBottleActivityTest {

    @Test
    public void listsTheBottlesThisDeviceThrew() {
        Context context = RuntimeEnvironment.getApplication();
        // Bottles created under this id count as thrown by this device. The third bottle uses a
        // different id, so it must stay off the list.
        String device = PushServiceManager.getInstance().getDeviceId(context);
        ServerSeed.call("api/bottle/createBottle.do", "deviceId", device, "cmtContent", "第一只瓶子");
        ServerSeed.call("api/bottle/createBottle.do", "deviceId", device, "cmtContent", "第二只瓶子");
        ServerSeed.call("api/bottle/createBottle.do", "deviceId", "another-device", "cmtContent", "别人的瓶子");

        DriftBottleActivity activity = Robolectric.buildActivity(DriftBottleActivity.class).setup().get();
        ServerSeed.waitUntil("the bottle list", () -> titles(activity).size() == 2);

        // The bottles were created as 第一 then 第二, and the list shows them in reverse.
        assertEquals("[第二只瓶子, 第一只瓶子]", titles(activity).toString());
        assertEquals(View.GONE, activity.findViewById(R.id.LoadingMask).getVisibility());
    }

    @Test
    public void offlineWithoutCacheShowsTheFailurePanel() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the activity treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Emptying the local bottle cache leaves nothing to fall back on, so the failure panel
        // must show instead of cached rows.
        MyBottleListDao.get().clean();

        DriftBottleActivity activity = Robolectric.buildActivity(DriftBottleActivity.class).setup().get();
        ServerSeed.waitUntil("the cache read", () -> activity.findViewById(R.id.loadingFail).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, activity.findViewById(R.id.LoadingMask).getVisibility());
        assertEquals(0, titles(activity).size());
    }

    @Test
    public void picksUpABottleAnotherDeviceThrewOnTheFirstPress() {
        // Picks under a throwaway device id until the server returns a bottleId of 0 or less.
        // Without this drain, a bottle left by another test could be picked instead of the one
        // created below.
        while (ServerSeed.call("api/bottle/pickUpBottle.do", "deviceId", "beach").get("bottleId").getAsInt() > 0) {
            // 先把海里别的测试留下的瓶子捡光
        }
        // The id returned on creation must match the bottleId extra passed to the info screen.
        int thrown = ServerSeed.call("api/bottle/createBottle.do", "deviceId", "far-device", "cmtContent", "漂来的瓶子")
                .get("bottleId").getAsInt();
        DriftBottleActivity activity = Robolectric.buildActivity(DriftBottleActivity.class).setup().get();

        activity.findViewById(R.id.getBottleBtn).performClick();
        // peek does not consume the intent, so getNextStartedActivity on the next line still
        // returns it.
        ServerSeed.waitUntil("the bottle page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(BottleInfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(thrown, page.getIntExtra("bottleId", -1));

        // The only bottle has been taken, so a second press finds the sea empty and must show the
        // failure panel.
        activity.findViewById(R.id.getBottleBtn).performClick();
        ServerSeed.waitUntil("the failure panel", () -> activity.findViewById(R.id.bottle_get_fail_rly).getVisibility() == View.VISIBLE);
    }

    /**
     * Reads titles from the list adapter rather than from views, so no layout is needed. A missing
     * adapter or non-bottle items add nothing.
     */
    private static List<String> titles(DriftBottleActivity activity) {
        ListAdapter adapter = ((android.widget.ListView) activity.findViewById(R.id.mainListView)).getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof MyBottleEntity) {
                titles.add(((MyBottleEntity) item).bottleTitle);
            }
        }
        return titles;
    }
}
