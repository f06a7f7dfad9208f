/*
 * Tests the recommended board list. One owner creates two boards 20 ms apart, and a reader
 * subscribes to the first. The screen is then launched as the reader with itemId 0 and itemName
 * "推荐". The test waits until the first board's row appears, checks that the later board is listed
 * above it, reads that row's subscriber count, and taps it to check that BlackBoardActivity starts
 * with the row's tpid.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐黑板报: 标题来自 itemName, 列出黑板报(新更新的在前)和订阅人数; 点一块打开它。
 */
@RunWith(RobolectricTestRunner.class)
public class BlackBoardRecListActivityTest {

    @Test
    public void recommendedBoardsAreListedNewestFirstAndOpenOnClick() throws Exception {
        String stamp = String.valueOf(System.nanoTime() % 100000000);
        String owner = ServerSeed.newUser("126" + stamp);
        String reader = ServerSeed.newUser("125" + stamp);
        String cooking = board(owner, "烹饪" + stamp);
        // The pause makes sure the photography board is created later than the cooking board, so
        // the newest-first order can be checked.
        Thread.sleep(20);
        board(owner, "摄影" + stamp);
        ServerSeed.call("api/v5/topic/subscribe.do", "openid", reader, "tpid", cooking, "action", "1");
        UserInfoUtil.saveOpenId(reader);
        UserInfoUtil.saveUserLoginedType(1);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlackBoardRecListActivity.class);
        intent.putExtra("itemId", 0);
        intent.putExtra("itemName", "推荐");
        BlackBoardRecListActivity activity = Robolectric.buildActivity(BlackBoardRecListActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.black_board_recycler_view);
        // Polls until the cooking row is bound; index() lays the list out again on every check.
        ServerSeed.waitUntil("boards", () -> index(list, "烹饪" + stamp) >= 0);

        int photo = index(list, "摄影" + stamp);
        assertTrue(names(list).toString(), photo >= 0 && photo < index(list, "烹饪" + stamp));
        // index() returns a child position, so getChildAt gives that same row while the layout
        // size stays unchanged between calls.
        View row = list.getChildAt(index(list, "烹饪" + stamp));
        assertEquals(activity.getString(R.string.blackboard_subscriber_count, 2),
                ((TextView) row.findViewById(R.id.blackboard_item_count)).getText().toString());

        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BlackBoardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(cooking, next.getStringExtra("tpid"));
    }

    private static String board(String openid, String name) {
        return ServerSeed.call("api/v5/topic/create.do", "openid", openid, "topicName", name).get("tpid").getAsString();
    }

    /**
     * Unlike the other list helpers, a row without a name view adds "", so each entry's position
     * matches its child position, which index() relies on.
     */
    private static List<String> names(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.blackboard_item_name);
            names.add(name == null ? "" : name.getText().toString());
        }
        return names;
    }

    private static int index(RecyclerView list, String name) {
        List<String> names = names(list);
        for (int i = 0; i < names.size(); i++) {
            // A row matches when its text starts with the given name.
            if (names.get(i).startsWith(name)) {
                return i;
            }
        }
        return -1;
    }
}
