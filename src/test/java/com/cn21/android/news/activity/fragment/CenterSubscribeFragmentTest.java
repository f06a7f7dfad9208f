/*
 * Seeds the local subscription DAO with two live presses and one marked deleted, then opens the
 * subscription tab of the main activity. It checks the list, the empty-state view, one row's
 * title, and the intents started by a row click and by the add button. The list is polled until it
 * shows exactly two entries, which shows that the deleted press is left out. Intents started
 * earlier are drained before the click, so the next intent read is the one the click started.
 */
package com.cn21.android.news.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.activity.ListAllSubscriptionsActivity;
import com.cn21.android.news.activity.MainPageActivity;
import com.cn21.android.news.activity.NewsListActivity;
import com.cn21.android.news.activity.manage.UIFragmentManager;
import com.cn21.android.news.net.volley.VolleyTool;
import com.cn21.android.news.dao.SubscribeDAO;
import com.cn21.android.news.dao.entity.SubscriptionDetailEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * 订阅页：列出本机订阅过的媒体（标记删除的不列），点一个打开它的新闻列表，“添加订阅”打开全部媒体页。
 */
@RunWith(RobolectricTestRunner.class)
public class CenterSubscribeFragmentTest {

    @Before
    @After
    public void freshTabs() {
        // 选项卡管理器和 Volley 队列是单例：留着别的测试里主界面的页面，和没送达的同一请求（同样的请求会一直等它）
        ReflectionHelpers.setStaticField(UIFragmentManager.class, "instance", null);
        ReflectionHelpers.setStaticField(VolleyTool.class, "mInstance", null);
    }

    /**
     * Builds a minimal entity whose summary is derived from the title: 晨报 gives 晨报的简介. listIds is
     * the value that a row click later passes as EXTRA_COLUMN.
     */
    private static SubscriptionDetailEntity press(int pressId, String listIds, String title) {
        SubscriptionDetailEntity e = new SubscriptionDetailEntity();
        e.pressId = pressId;
        e.listIds = listIds;
        e.title = title;
        e.summary = title + "的简介";
        return e;
    }

    @Test
    public void listsSubscribedPressesAndOpensTheirNews() {
        newsserver.NewsServer.ensureStarted();
        SubscribeDAO.getInstance().InsertSubscriptionDetailEntity(press(3101, "5101", "晨报"));
        SubscribeDAO.getInstance().InsertSubscriptionDetailEntity(press(3102, "5102", "晚报"));
        SubscriptionDetailEntity dropped = press(3103, "5103", "退订的周刊");
        dropped.isDel = 1;
        // This press has isDel = 1 and is inserted through the overload that takes false. The
        // count of 2 polled below shows it is not listed.
        SubscribeDAO.getInstance().InsertSubscriptionDetailEntity(dropped, false);

        MainPageActivity activity = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        // The looper is drained after setup and again after the click, so startup work and then
        // the tab switch both finish.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.left_item_subscription).performClick();
        ShadowLooper.idleMainLooper();
        // The page is taken by the TAB_SUBSCRIPTION key rather than as the current fragment.
        View page = UIFragmentManager.getInstance().getFragment(UIFragmentManager.TAB_SUBSCRIPTION).getView();
        ListView list = (ListView) page.findViewById(R.id.has_subscripted_lv);
        ServerSeed.waitUntil("the subscriptions", () -> list.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.no_subscription_lly).getVisibility());
        // Builds row 1 fresh from the adapter with no view to reuse; its title must be 晚报.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("晚报", ((TextView) row.findViewById(R.id.subs_added_title)).getText().toString());

        while (shadowOf(activity).getNextStartedActivity() != null) {
            // pages opened before
        }
        // Clicking position 1 with id 1 must start NewsListActivity with that press's listIds,
        // title and pressId as extras: 5102, 晚报 and 3102.
        list.performItemClick(row, 1, 1);
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsListActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("5102", news.getStringExtra("EXTRA_COLUMN"));
        assertEquals("晚报", news.getStringExtra("EXTRA_TITLE"));
        assertEquals(3102, news.getIntExtra("EXTRA_PRESSID", 0));

        // The intent queue was emptied by the previous read, so the next started activity must be
        // the all-subscriptions page opened by the add button.
        page.findViewById(R.id.add_subscription_btn).performClick();
        assertEquals(ListAllSubscriptionsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
