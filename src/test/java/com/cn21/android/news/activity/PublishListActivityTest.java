/*
 * Tests PublishListActivity against the local news server: published articles are seeded, the page
 * pulls them on open, and a second pull must leave the list unchanged. titles builds every adapter
 * row, not just the visible ones, and gathers the non-empty titles in sorted order, so comparisons
 * ignore layout and order. shownColumn finds a laid-out, visible first column, and the second test
 * checks that tapping it opens the article and that back closes the page.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.FrameLayout;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.Touch;
import com.cn21.android.news.view.pullToRefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 推送历史: 打开时本地没有记录, 自动下拉取服务端已发布的文章（草稿不在其中）; 再拉一次时带上最新批次的 version, 没有更新的批次, 列表不变（不重复）。
 */
@RunWith(RobolectricTestRunner.class)
public class PublishListActivityTest {

    @Test
    public void showsPublishedArticlesAndARepeatedPullAddsNothing() {
        // The stamp makes this run's titles unique, so the checks can use contains on a shared
        // server list.
        String stamp = String.valueOf(System.nanoTime() % 100000000);
        String openid = ServerSeed.newUser("136" + stamp);
        ServerSeed.publish(openid, "甲" + stamp);
        ServerSeed.publish(openid, "乙" + stamp);
        ServerSeed.publish(openid, "丙" + stamp);
        // publishStatus "1" makes a draft, which must not be listed.
        ServerSeed.call("api/v5/publish/publishArticle.do", "openid", openid, "title", "草稿" + stamp,
                "content", "<p>x</p>", "publishStatus", "1");

        PublishListActivity activity = Robolectric.buildActivity(PublishListActivity.class).setup().get();
        PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.publish_list);
        ListView list = pull.getRefreshableView();
        // The first pull is asynchronous; the wait ends once the first title is in the adapter.
        ServerSeed.waitUntil("pushed articles", () -> titles(list).contains("甲" + stamp));
        List<String> shown = titles(list);
        assertTrue(shown.containsAll(Arrays.asList("甲" + stamp, "乙" + stamp, "丙" + stamp)));
        assertFalse(shown.contains("草稿" + stamp));
        assertEquals(View.GONE, activity.findViewById(R.id.publish_no_data).getVisibility());

        // The row count before the second pull is the baseline the repeat must keep.
        int rows = list.getAdapter().getCount();
        pull.doPullRefreshing(true, 0);
        shadowOf(Looper.getMainLooper()).idle(); // the pull has started (and may have answered already)
        // Waiting only after the idle matters: checked earlier, isPullRefreshing could still be
        // false because the pull had not begun, and the wait would pass at once.
        ServerSeed.waitUntil("second pull done", () -> !pull.isPullRefreshing());
        assertEquals(rows, list.getAdapter().getCount());
        assertEquals(shown, titles(list));
    }

    @Test
    public void aTouchOnARowOpensItsArticleAndOnBackClosesThePage() {
        String stamp = String.valueOf(System.nanoTime() % 100000000);
        ServerSeed.publish(ServerSeed.newUser("137" + stamp), "丁" + stamp);
        PublishListActivity activity = Robolectric.buildActivity(PublishListActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.publish_list)).getRefreshableView();
        // A one-slot array lets the lambda hand the found column back to the test.
        View[] column = new View[1];
        ServerSeed.waitUntil("a shown row", () -> (column[0] = shownColumn(list)) != null);
        String title = ((TextView) column[0].findViewById(R.id.publish_item_title_1)).getText().toString();
        assertTrue(title, title.length() > 0);

        Touch.tapCentre(column[0]);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsArticleActivity.class.getName(), opened.getComponent().getClassName());
        // The article page gets the row's title inside the bundle stored under the "bundle" extra.
        assertEquals(title, opened.getBundleExtra("bundle").getString("title"));

        Touch.tapCentre(activity.findViewById(R.id.iv_backBtn));
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the first list child whose column_1 exists, is shown and has a laid-out height, so a
     * tap on its centre lands on it; returns null while no such row exists.
     */
    private static View shownColumn(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View column = list.getChildAt(i).findViewById(R.id.column_1);
            if (column != null && column.isShown() && column.getHeight() > 0) {
                return column;
            }
        }
        return null;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        // A throwaway FrameLayout serves as the parent, so each row can be built outside the list.
        ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, parent);
            int[] ids = {R.id.publish_big_title, R.id.publish_item_title_1, R.id.publish_item_title_2,
                    R.id.publish_item_title_3};
            for (int id : ids) {
                CharSequence text = ((TextView) row.findViewById(id)).getText();
                if (text.length() > 0) {
                    titles.add(text.toString());
                }
            }
        }
        // Sorting makes the result independent of row order, so two calls can be compared with
        // equals.
        Collections.sort(titles);
        return titles;
    }
}
