/*
 * Tests the past subjects screen against the local news server, which is started once before the
 * class. The first test checks the fallback title, the server's two subjects in newest-first
 * order, and that a click on the first row starts SpecialSubjectActivity with its specialId and
 * is_past_subject set. The other two seed PrefsUtils with a cached page and a refresh time. A page
 * one minute old must stay as shown, while one three minutes old must be replaced by the server's
 * list.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.PrefsUtils;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.CommonStateView;
import com.cn21.android.news.view.ToolBarView;
import com.cn21.android.news.view.adapter.LoadMoreAdapter2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class PastSpecialActivityTest {

    @BeforeClass
    public static void startServer() {
        newsserver.NewsServer.ensureStarted();
    }

    @Test
    public void listsThePastSubjectsNewestFirstAndOpensTheChosenOne() {
        UserInfoUtil.saveOpenId(ServerSeed.newUser("13900000771"));
        // Opened without a title: the screen falls back to its own.
        PastSpecialActivity activity = Robolectric.buildActivity(PastSpecialActivity.class).setup().get();
        // With no title extra the toolbar's center text must read the screen's own title.
        assertEquals("过往专题", ((ToolBarView) activity.findViewById(R.id.toolbar)).getCenterTv().getText().toString());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        final LoadMoreAdapter2 adapter = (LoadMoreAdapter2) list.getAdapter();
        // The server's list arrives asynchronously, so the test waits until the adapter holds both
        // subjects.
        ServerSeed.waitUntil("the past subjects", () -> adapter.getDataCount() == 2);
        assertEquals("头条与科技", adapter.getItem(0).title);
        assertEquals("四方速览", adapter.getItem(1).title);
        assertEquals(0, ((CommonStateView) activity.findViewById(R.id.commonStateView)).getPageState());

        // The list is laid out so that a view holder exists for position 0 before it is clicked.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SpecialSubjectActivity.class.getName(), next.getComponent().getClassName());
        // The intent must carry the server's id for the first listed subject; -1 is only the
        // default if the extra is missing.
        assertEquals(202, next.getIntExtra("specialId", -1));
        assertTrue(next.getBooleanExtra("is_past_subject", false));
    }

    /**
     * A one-item page in the server's answer shape, with ret 0 and a list, whose title differs
     * from every server subject.
     */
    private static final String CACHED = "{\"ret\":0,\"list\":[{\"id\":77,\"title\":\"Kept from last time\"}]}";

    @Test
    public void aCachedPageUnderTwoMinutesOldIsShownWithoutAskingTheServer() {
        UserInfoUtil.saveOpenId(ServerSeed.newUser("13900000772"));
        // The cached page and its time are stored under the keys as the screen reads them, before
        // the activity is built.
        PrefsUtils.putString("KEY_PAST_SPECIAL_JSON_DATAnull", CACHED);
        // 60000 ms makes the cache one minute old, inside the two-minute window.
        PrefsUtils.putLong("KEY_PAST_SPECIAL_REFRESH_TIMEnull", System.currentTimeMillis() - 60000L);
        PastSpecialActivity activity = Robolectric.buildActivity(PastSpecialActivity.class).setup().get();
        final LoadMoreAdapter2 adapter = (LoadMoreAdapter2) ((RecyclerView) activity.findViewById(R.id.my_recycler_view))
                .getAdapter();
        ServerSeed.waitUntil("the cached page", () -> adapter.getDataCount() == 1);
        // Half a second later no answer from the server has replaced it.
        final long until = System.currentTimeMillis() + 500;
        ServerSeed.waitUntil("half a second", () -> System.currentTimeMillis() > until);
        assertEquals("Kept from last time", adapter.getItem(0).title);
        assertEquals(1, adapter.getDataCount());
    }

    @Test
    public void anOlderCachedPageIsReplacedByTheServersList() {
        UserInfoUtil.saveOpenId(ServerSeed.newUser("13900000773"));
        PrefsUtils.putString("KEY_PAST_SPECIAL_JSON_DATAnull", CACHED);
        // 180000 ms makes the cache three minutes old, past the two-minute window, so the server's
        // list must take over.
        PrefsUtils.putLong("KEY_PAST_SPECIAL_REFRESH_TIMEnull", System.currentTimeMillis() - 180000L);
        PastSpecialActivity activity = Robolectric.buildActivity(PastSpecialActivity.class).setup().get();
        final LoadMoreAdapter2 adapter = (LoadMoreAdapter2) ((RecyclerView) activity.findViewById(R.id.my_recycler_view))
                .getAdapter();
        ServerSeed.waitUntil("the server's list", () -> adapter.getDataCount() == 2);
        assertEquals("头条与科技", adapter.getItem(0).title);
    }
}
