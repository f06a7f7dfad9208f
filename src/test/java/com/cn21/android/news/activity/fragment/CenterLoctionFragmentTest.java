/*
 * Grants location permissions to the Robolectric application, plants a fixed last-known network
 * location, and then opens the local tab from the main activity's left menu. It polls the tab's
 * list until news arrives, then checks the exact titles, the header, the hidden failure view, and
 * the latitude and longitude saved in Preferences as strings. The location is planted before the
 * activity is built, so the page can read it as soon as it opens.
 */
package com.cn21.android.news.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.activity.MainPageActivity;
import com.cn21.android.news.activity.manage.UIFragmentManager;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.net.volley.VolleyTool;
import com.cn21.android.news.utils.Preferences;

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
 * 本地页：打开时定位，记下经纬度，按手机所在的位置列出服务端最近城市的本地新闻。
 */
@RunWith(RobolectricTestRunner.class)
public class CenterLoctionFragmentTest {

    @Before
    @After
    public void freshTabs() {
        ReflectionHelpers.setStaticField(UIFragmentManager.class, "instance", null);
        ReflectionHelpers.setStaticField(VolleyTool.class, "mInstance", null);
    }

    /**
     * Counts only ChannelListNewsEntity items; anything else at a list position is skipped, so the
     * size polled below counts news rows only.
     */
    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof ChannelListNewsEntity) {
                out.add(((ChannelListNewsEntity) list.getItemAtPosition(i)).title);
            }
        }
        return out;
    }

    @Test
    public void theLocalTabListsTheNewsOfWhereThePhoneIs() {
        newsserver.NewsServer.ensureStarted();
        Context app = RuntimeEnvironment.getApplication();
        // Both the fine and the coarse location permission are granted, so a check on either one
        // passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The server picks the city nearest to these coordinates, and the assertions below expect
        // items titled 北京本地.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.93);
        here.setLongitude(116.35);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        MainPageActivity activity = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        activity.findViewById(R.id.left_item_location).performClick();
        // Draining the looper applies the tab switch, so the cast below finds the local fragment.
        ShadowLooper.idleMainLooper();
        CenterLoctionFragment local = (CenterLoctionFragment) UIFragmentManager.getInstance().getCurrentFragment();
        ListView list = (ListView) local.getView().findViewById(R.id.mainListView);
        // The poll waits only for a non-empty list. The next check then compares the whole list at
        // once: eight titles numbered 1 to 8, in that order.
        ServerSeed.waitUntil("the local news", () -> titles(list).size() > 0);
        String shown = titles(list).toString();
        assertEquals("[北京本地 1, 北京本地 2, 北京本地 3, 北京本地 4, 北京本地 5, 北京本地 6, 北京本地 7, 北京本地 8]", shown);
        assertEquals("本地", ((android.widget.TextView) local.getView().findViewById(R.id.header_title)).getText().toString());
        assertFalse(shown, shown.contains("广州本地")); // 没用默认的城市
        assertEquals(View.GONE, local.getView().findViewById(R.id.loadingFail).getVisibility());
        // The values are compared as the exact strings "39.93" and "116.35", read under keys named
        // by the URL parameter string resources. The fallback "" makes a missing value fail the
        // comparison.
        Preferences pref = new Preferences(app);
        assertEquals("39.93", pref.getString(R.string.url_param_name_latitude, ""));
        assertEquals("116.35", pref.getString(R.string.url_param_name_longitude, ""));
    }
}
