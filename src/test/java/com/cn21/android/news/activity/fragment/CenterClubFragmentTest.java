/*
 * Drives the club tab inside the main page. It selects the tab from the side menu and toggles the
 * menu from the tab's header button. It then taps the join, feedback and thanks entries and checks
 * which activity each one starts. The join path asks the local server for groups and is expected
 * to open the group list page, which is built from the captured intent so its two server groups
 * can be checked. Singletons for the tab manager and the Volley queue are cleared before and after
 * the test.
 */
package com.cn21.android.news.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.Touch;
import com.cn21.android.news.activity.FeedbackActivity;
import com.cn21.android.news.activity.JoinQunQQActivity;
import com.cn21.android.news.activity.MainPageActivity;
import com.cn21.android.news.activity.ThanksActivity;
import com.cn21.android.news.activity.manage.UIFragmentManager;
import com.cn21.android.news.entity.QunItemEntity;
import com.cn21.android.news.net.volley.VolleyTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * 俱乐部页：左上角开关左侧菜单；加群时向服务端取 QQ 群，QQ 加不了就打开群列表页；意见反馈和致谢各开各的页面。
 */
@RunWith(RobolectricTestRunner.class)
public class CenterClubFragmentTest {

    @Before
    @After
    public void freshTabs() {
        // 选项卡管理器和 Volley 队列是单例：留着别的测试里主界面的页面，和没送达的同一请求（同样的请求会一直等它）
        ReflectionHelpers.setStaticField(UIFragmentManager.class, "instance", null);
        ReflectionHelpers.setStaticField(VolleyTool.class, "mInstance", null);
    }

    @Test
    public void clubPageTogglesMenuJoinsGroupAndOpensFeedbackAndThanks() throws Exception {
        newsserver.NewsServer.ensureStarted();
        MainPageActivity activity = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        // Idling runs work posted during setup before the menu is driven.
        ShadowLooper.idleMainLooper();
        // 从开着的左侧菜单选俱乐部：菜单在 100 毫秒后关上
        activity.sm.showMenu();
        activity.findViewById(R.id.left_item_club).performClick();
        // Advancing the looper by 200 ms covers the 100 ms delay before the menu closes.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        View club = UIFragmentManager.getInstance().getFragment(UIFragmentManager.TAB_CLUB).getView();
        assertNotNull(club);
        assertFalse(activity.sm.isMenuShowing());

        // The header's left button toggles the menu: the first click opens it and the second
        // closes it.
        club.findViewById(R.id.header_left).performClick();
        assertTrue(activity.sm.isMenuShowing());
        club.findViewById(R.id.header_left).performClick();
        assertFalse(activity.sm.isMenuShowing());

        // Each getNextStartedActivity call removes one recorded intent, so this loop empties the
        // queue and the next capture comes from the join tap.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // pages opened before
        }
        for (int id : new int[] {R.id.join_club_btn, R.id.user_feedback_txt, R.id.thanks_txt}) {
            assertTrue(((TextView) club.findViewById(id)).getText().length() > 0); // 看得见的字
        }
        Touch.tapCentre(club.findViewById(R.id.join_club_btn));
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the captured intent; the wait ends once the
        // join tap, after its server round trip, has started an activity.
        ServerSeed.waitUntil("the group list page", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(JoinQunQQActivity.class.getName(), next[0].getComponent().getClassName());
        // QQ can't join here: the list page shows the server's groups
        ListView groups = (ListView) Robolectric.buildActivity(JoinQunQQActivity.class, next[0]).setup().get()
                .findViewById(R.id.qun_list);
        // The server is expected to return two groups; only the first one's name is checked.
        assertEquals(2, groups.getAdapter().getCount());
        assertEquals("看荐读者一群", ((QunItemEntity) groups.getAdapter().getItem(0)).name);

        // Feedback and thanks start their pages directly, so no wait is needed.
        Touch.tapCentre(club.findViewById(R.id.user_feedback_txt));
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Touch.tapCentre(club.findViewById(R.id.thanks_txt));
        assertEquals(ThanksActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
