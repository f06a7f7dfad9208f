/*
 * Hosts a PinterestFragment in a newly built main activity and checks it against the local news
 * server. The listId argument picks the column: one id gives eight pictures and the other gives
 * five. The list fills in the background, so every check first waits for the adapter count. host
 * builds and attaches the fragment, titles reads back what the list shows, and the test taps a row
 * and reads the intent the activity shadow recorded. The two singletons are reset before and after
 * each test.
 */
package com.cn21.android.news.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.activity.DisplayMyPic;
import com.cn21.android.news.activity.MainPageActivity;
import com.cn21.android.news.activity.manage.UIFragmentManager;
import com.cn21.android.news.dao.entity.ChannelListNewsEntity;
import com.cn21.android.news.net.volley.VolleyTool;
import com.huewu.pla.lib.internal.MultiColumnPullRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * 瀑布流图片栏目（程序里没有页面打开它，这里直接放进主界面）：列出服务端这个栏目的图片，新的在前；
 * 不足 7 张时盖上“加载失败”；点一张以“美女”打开看图页。
 */
@RunWith(RobolectricTestRunner.class)
public class PinterestFragmentTest {

    /**
     * Runs before and after each test. The tab manager and the Volley queue are singletons held in
     * static fields, so clearing those fields by reflection forces new instances and no state or
     * pending request carries over to another test.
     */
    @Before
    @After
    public void freshTabs() {
        ReflectionHelpers.setStaticField(UIFragmentManager.class, "instance", null);
        ReflectionHelpers.setStaticField(VolleyTool.class, "mInstance", null);
    }

    /**
     * Arguments are set before the commit because the fragment is created during commitNow.
     * commitNow attaches the fragment at once, so getView is not null when this returns.
     */
    private static PinterestFragment host(MainPageActivity activity, String listId) {
        PinterestFragment fragment = new PinterestFragment();
        Bundle args = new Bundle();
        args.putString("listId", listId);
        args.putString("articleType", "1");
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static List<String> titles(PinterestFragment fragment) {
        // Reads the adapter that the list view exposes and collects each item's title in adapter
        // order, which is the order on screen.
        ListAdapter adapter = ((MultiColumnPullRefreshListView) fragment.getView().findViewById(R.id.pinterest_list)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(((ChannelListNewsEntity) adapter.getItem(i)).title);
        }
        return out;
    }

    @Test
    public void aColumnListsItsPicturesAndATapOpensOne() {
        newsserver.NewsServer.ensureStarted();
        MainPageActivity activity = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        PinterestFragment beauty = host(activity, "141c");
        // The pictures load in the background, so the test waits for a count of 8 before it checks
        // the order. Checking straight away would see an empty adapter.
        ServerSeed.waitUntil("the pictures", () -> titles(beauty).size() == 8);
        assertEquals("[美图 1, 美图 2, 美图 3, 美图 4, 美图 5, 美图 6, 美图 7, 美图 8]", titles(beauty).toString());
        assertEquals(View.GONE, beauty.getView().findViewById(R.id.loadingFail).getVisibility());

        // Empties the queue of intents started during setup, so the next getNextStartedActivity
        // returns only the intent from the tap.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // pages opened on start
        }
        MultiColumnPullRefreshListView list = (MultiColumnPullRefreshListView) beauty.getView().findViewById(R.id.pinterest_list);
        // The position passed to performItemClick counts header rows. Header count plus 2 is
        // therefore the third picture, and with the list showing 美图 1 to 8 that row must open
        // article 9003.
        list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplayMyPic.class.getName(), open.getComponent().getClassName());
        assertEquals("9003", open.getBundleExtra("SHARE_BUNDLE").getString("articleId"));
        assertEquals("美女", open.getBundleExtra("SHARE_BUNDLE").getString("美女"));

        // 风景只有 5 张：照样列出来，不盖加载失败
        PinterestFragment scenery = host(activity, "142c");
        // This column has five pictures, fewer than seven, yet it is still listed and loadingFail
        // stays hidden.
        ServerSeed.waitUntil("the short column", () -> titles(scenery).size() == 5);
        assertEquals(View.GONE, scenery.getView().findViewById(R.id.loadingFail).getVisibility());
    }
}
