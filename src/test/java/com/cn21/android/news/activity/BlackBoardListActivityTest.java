package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.model.RegionTopicListRes;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区黑板报广场: 头部是地区的标题和说明, 列出黑板报(新的在前)和订阅人数; 点一块打开它; 也可由网址带 regionId 打开。
 */
@RunWith(RobolectricTestRunner.class)
public class BlackBoardListActivityTest {

    @Test
    public void regionBoardsAreListedUnderTheRegionHeader() throws Exception {
        // Suffix of up to eight digits, e.g. phones "128" + "12345678"; it keeps this test's users
        // and board names apart from other runs.
        String stamp = String.valueOf(System.nanoTime() % 100000000);
        String owner = ServerSeed.newUser("128" + stamp);
        String reader = ServerSeed.newUser("127" + stamp);
        String garden = board(owner, "园艺" + stamp);
        // The pause makes sure the fishing board is created after the garden board, which the
        // newest-first check below relies on.
        Thread.sleep(20);
        board(owner, "钓鱼" + stamp);
        // After this subscription by the reader, the garden row is expected to show a subscriber
        // count of 2.
        ServerSeed.call("api/v5/topic/subscribe.do", "openid", reader, "tpid", garden, "action", "1");
        UserInfoUtil.saveOpenId(reader);
        UserInfoUtil.saveUserLoginedType(1);

        BlackBoardListActivity activity = open("kanjian://blackboard/list?regionId=1505");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Waits until the list loads and binds the garden row; names() lays out the list again on
        // every poll.
        ServerSeed.waitUntil("boards", () -> names(list).contains("园艺" + stamp));

        // The header text comes from the server's data for region 1505.
        assertEquals("财经", ((TextView) activity.findViewById(R.id.blackboard_list_header_title)).getText().toString());
        List<String> names = names(list);
        // The >= 0 guard matters because indexOf gives -1 for a missing name, which would
        // otherwise satisfy the ordering check.
        assertTrue(names.toString(), names.indexOf("钓鱼" + stamp) >= 0 && names.indexOf("钓鱼" + stamp) < names.indexOf("园艺" + stamp));
        assertEquals(activity.getString(R.string.blackboard_subscriber_count, 2),
                ((TextView) row(list, "园艺" + stamp).findViewById(R.id.blackboard_item_count)).getText().toString());

        row(list, "园艺" + stamp).performClick();
        // The tap is checked through the intent it started: target class and the tpid extra.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BlackBoardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(garden, next.getStringExtra("tpid"));
    }

    @Test
    public void loadingMoreOfflineKeepsThePageToAskForNext() {
        // Seeds a board so the first page is not empty and there is a list to scroll.
        board(ServerSeed.newUser("126" + System.nanoTime() % 100000000), "下棋");
        BlackBoardListActivity activity = open("kanjian://blackboard/list?regionId=1505");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        ServerSeed.waitUntil("boards", () -> !names(list).isEmpty());
        // Clearing the active network makes the screen see the device as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Only 100 px tall, so the 8000 px scroll that follows runs past the last row, where more
        // would be requested.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100);
        list.scrollBy(0, 8000);
        // The failed load must not move the page counter on.
        assertEquals(1, activity.pageNo);
    }

    @Test
    public void aRefusedLaterPageKeepsTheBoardsShownAndThePageToAskForNext() {
        board(ServerSeed.newUser("125" + System.nanoTime() % 100000000), "围棋");
        BlackBoardListActivity activity = open("kanjian://blackboard/list?regionId=1505");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        ServerSeed.waitUntil("boards", () -> !names(list).isEmpty());
        // Acts as if page 2 had been requested, then feeds a reply with ret 1, which the screen
        // treats as refused.
        activity.pageNo = 2;
        RegionTopicListRes refused = new RegionTopicListRes();
        refused.ret = 1;
        activity.onLoadSuccess(refused);
        // After the refusal, pageNo returns to 1 and the state view stays hidden, so the boards
        // already shown remain visible.
        assertEquals(1, activity.pageNo);
        assertEquals(View.GONE, activity.findViewById(R.id.state_view).getVisibility());
    }

    @Test
    public void aViewLinkWithoutANumericRegionStillOpens() {
        // With regionId "x" the link cannot give a number, yet the screen must still open rather
        // than finish.
        assertFalse(open("kanjian://blackboard/list?regionId=x").isFinishing());
    }

    /**
     * Builds the same kind of intent a view link would produce: ACTION_VIEW with the link as data,
     * pointed explicitly at the list screen.
     */
    private static BlackBoardListActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(RuntimeEnvironment.getApplication(), BlackBoardListActivity.class);
        return Robolectric.buildActivity(BlackBoardListActivity.class, intent).setup().get();
    }

    private static String board(String openid, String name) {
        return ServerSeed.call("api/v5/topic/create.do", "openid", openid, "topicName", name).get("tpid").getAsString();
    }

    /**
     * Rows without a name view are skipped, so only board rows appear.
     */
    private static List<String> names(RecyclerView list) {
        layout(list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.blackboard_item_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /**
     * Matches on the exact name and fails the test with that name if no bound row has it.
     */
    private static View row(RecyclerView list, String name) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = (TextView) list.getChildAt(i).findViewById(R.id.blackboard_item_name);
            if (nameView != null && name.contentEquals(nameView.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no board " + name);
    }

    /**
     * An exact 1080x8000 layout binds far more rows than a screen-sized one would, so a seeded
     * board is found even when other boards sit above it.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
    }
}
