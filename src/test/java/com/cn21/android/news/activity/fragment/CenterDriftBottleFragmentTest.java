/*
 * Checks the drift bottle fragment by adding it directly into the main page's content frame after
 * seeding bottles on the local server: two for this device's id and one for another device. The
 * list must show only this device's two bottles, newest first. A tap on the pull-to-refresh header
 * starts nothing, and a tap on the first bottle starts the detail page with that bottle's id and
 * marks the entry as clicked. The header's left button opens the side menu. The tab manager and
 * Volley singletons are reset around the test.
 */
package com.cn21.android.news.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.PushServiceManager;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.activity.BottleInfoActivity;
import com.cn21.android.news.activity.MainPageActivity;
import com.cn21.android.news.activity.manage.UIFragmentManager;
import com.cn21.android.news.entity.MyBottleEntity;
import com.cn21.android.news.net.volley.VolleyTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面里的"我的漂流瓶"页: 列出这台设备的瓶子(最近的在前); 点下拉刷新的表头不打开什么, 点一只打开它的详情;
 * 表头左键开关左侧菜单。
 */
@RunWith(RobolectricTestRunner.class)
public class CenterDriftBottleFragmentTest {

    @Before
    @After
    public void freshTabs() {
        // 选项卡管理器与 Volley 队列是单例: 不留别的测试里主界面的页面和请求
        ReflectionHelpers.setStaticField(UIFragmentManager.class, "instance", null);
        ReflectionHelpers.setStaticField(VolleyTool.class, "mInstance", null);
    }

    @Test
    public void listsThisDevicesBottlesAndOpensOne() {
        // The seeds use the device id this push manager reports for the application, which is the
        // id the list is expected to match.
        String device = PushServiceManager.getInstance().getDeviceId(RuntimeEnvironment.getApplication());
        ServerSeed.call("api/bottle/createBottle.do", "deviceId", device, "cmtContent", "寄往远方");
        String second = ServerSeed.call("api/bottle/createBottle.do", "deviceId", device, "cmtContent", "海上来信")
                .get("bottleId").getAsString();
        // A bottle from another device must not appear in the list.
        ServerSeed.call("api/bottle/createBottle.do", "deviceId", "other-device", "cmtContent", "别人的瓶子");

        MainPageActivity activity = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        // Empties the intents started while the main page set up, so later captures come only from
        // the list taps.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // pages opened on start
        }
        CenterDriftBottleFragment fragment = new CenterDriftBottleFragment();
        // The fragment is added directly rather than through the tab manager; idling the looper
        // runs the commit and creates its view.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
        ShadowLooper.idleMainLooper();

        ListView list = (ListView) fragment.getView().findViewById(R.id.mainListView);
        ServerSeed.waitUntil("my bottles", () -> titles(list).size() == 2);
        // Newest first: the bottle created second heads the list.
        assertEquals("[海上来信, 寄往远方]", titles(list).toString());
        assertEquals("我的漂流瓶", ((TextView) fragment.getView().findViewById(R.id.header_title)).getText().toString());

        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        int first = list.getHeaderViewsCount();
        list.performItemClick(null, first, first);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(BottleInfoActivity.class.getName(), info.getComponent().getClassName());
        // The bottle id arrives as an int extra, so the server's string id is parsed to compare;
        // -1 would mean the extra is absent.
        assertEquals(Integer.parseInt(second), info.getIntExtra("bottleId", -1));
        assertTrue(((MyBottleEntity) list.getAdapter().getItem(first)).isClicked);

        fragment.getView().findViewById(R.id.header_left).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSlidingMenu().isMenuShowing());
    }

    /**
     * Collects titles only from adapter items that are bottle entities, which skips header and
     * footer items; an adapter that is not set yet gives an empty list.
     */
    private static List<String> titles(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof MyBottleEntity) {
                titles.add(((MyBottleEntity) adapter.getItem(i)).bottleTitle);
            }
        }
        return titles;
    }
}
