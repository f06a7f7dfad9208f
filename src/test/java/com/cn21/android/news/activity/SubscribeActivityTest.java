/*
 * Seeds one stored column under leftColumnId 1505, starts the news server and opens
 * SubscribeActivity, which loads its rows from the server. The test then clicks rows and sends the
 * back key through onKeyDown. It reads the result back from NavColumnEntityDAO and from the
 * application's broadcast list.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ListView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.dao.NavColumnEntityDAO;
import com.cn21.android.news.dao.entity.NavColumnEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * 订阅栏目: 服务器的 1518 栏目列出, 本地已存的栏目打勾; 最后一个勾不能取消; 返回时保存勾选并广播。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class SubscribeActivityTest {

    @Test
    public void listsColumnsKeepsOneCheckedAndSavesOnBack() {
        newsserver.NewsServer.ensureStarted();
        NavColumnEntityDAO dao = NavColumnEntityDAO.getInstance();
        // Removes whatever earlier tests stored under 1505, so the only stored column is the one
        // inserted here.
        dao.cleanNavColumnEntityById(1505);
        NavColumnEntity stored = new NavColumnEntity();
        stored.title = "科技";
        stored.columnId = "102c";
        stored.articleType = "1";
        stored.thumbImgUrl = "";
        stored.leftColumnId = 1505;
        dao.InsertNavColumnEntity(stored);

        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.sub_list);
        // The adapter is filled asynchronously; three rows mean the server's columns have arrived.
        ServerSeed.waitUntil("subscribe columns", () -> list.getAdapter().getCount() == 3);
        int auto = indexOf(list, "汽车");
        int tech = indexOf(list, "科技");
        // 科技 is checked because it is the column stored locally.
        assertTrue(item(list, tech).ischecked);
        assertFalse(item(list, auto).ischecked);

        // 唯一的勾不能取消
        list.performItemClick(null, tech, 0);
        assertEquals("请至少保留一个栏目", ShadowToast.getTextOfLatestToast());
        assertTrue(item(list, tech).ischecked);

        // Checking 汽车 first leaves two checks, so unchecking 科技 is then allowed.
        list.performItemClick(null, auto, 0);
        list.performItemClick(null, tech, 0);
        assertFalse(item(list, tech).ischecked);

        // Pressing back is what saves the checks and finishes the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        List<NavColumnEntity> saved = dao.getNavColumnEntitiesById(1505);
        // Title and columnId are paired so that a saved row must match both.
        java.util.Set<String> titles = new java.util.HashSet<>();
        for (NavColumnEntity e : saved) {
            titles.add(e.title + "/" + e.columnId);
        }
        // 应用自带的固定栏目(首页等)不在本页列表中, 也留在 1505 下
        assertTrue(titles.contains("汽车/121c"));
        assertFalse(titles.contains("科技/102c"));
        assertFalse(titles.contains("旅游/122c"));
        boolean sent = false;
        for (android.content.Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Scans every broadcast the application sent; any one with the completion action
            // counts.
            sent |= SubscribeActivity.SUBSCRIBE_COMPLETE_INTENT.equals(i.getAction());
        }
        assertTrue(sent);
    }

    private static NavColumnEntity item(ListView list, int position) {
        return (NavColumnEntity) list.getAdapter().getItem(position);
    }

    /**
     * A missing row throws AssertionError, so the test fails there rather than indexing with -1.
     */
    private static int indexOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(item(list, i).title)) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }
}
