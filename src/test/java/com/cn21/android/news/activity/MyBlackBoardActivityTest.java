/*
 * Checks the my-blackboard screen using boards created through the topic API. The signed-in user
 * makes two boards, another user makes one, and a third user subscribes to the first. The screen
 * must list only the user's two boards with the later one first, show a header subscriber total of
 * 3, and open BlackBoardActivity with the board's tpid on a tap. A user with no boards must reach
 * page state 2. open stores the openid and login type before building the activity, and names and
 * rowOf lay the RecyclerView out before reading its children.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.CommonStateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的黑板报: 只列出我创建的(新改的在前), 头部是订阅总人数; 点一块打开它; 没有创建过的是空页。
 */
@RunWith(RobolectricTestRunner.class)
public class MyBlackBoardActivityTest {

    @Test
    public void myOwnBoardsAreListedWithTheirSubscribers() throws Exception {
        // One stamp keeps board names unique per run; the prefixes 137, 136 and 135 give the three
        // users distinct phone numbers from the same stamp.
        String stamp = String.valueOf(System.nanoTime() % 100000000);
        String me = ServerSeed.newUser("137" + stamp);
        String other = ServerSeed.newUser("136" + stamp);
        String reader = ServerSeed.newUser("135" + stamp);
        String poems = board(me, "诗社" + stamp);
        // The 20 ms pause gives the second board a later time than the first, so the expected
        // order (影评 before 诗社) does not rest on a tie.
        Thread.sleep(20);
        String films = board(me, "影评" + stamp);
        board(other, "别人的" + stamp);
        // The reader's subscription to the poems board is what raises the header total from 2, the
        // two creators, to 3.
        ServerSeed.call("api/v5/topic/subscribe.do", "openid", reader, "tpid", poems, "action", "1");

        MyBlackBoardActivity activity = open(me);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_black_board_list_recyclerView);
        ServerSeed.waitUntil("my boards", () -> names(list).size() == 2);
        assertEquals("[影评" + stamp + ", 诗社" + stamp + "]", names(list).toString());
        // 两块各有创建者, 诗社还多一个读者
        assertEquals("3", ((TextView) activity.findViewById(R.id.black_board_header_subscriber_count)).getText().toString());

        rowOf(list, "诗社" + stamp).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BlackBoardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(poems, next.getStringExtra("tpid"));
    }

    @Test
    public void noBoardsShowsTheEmptyPage() {
        MyBlackBoardActivity activity = open(ServerSeed.newUser("134" + (System.nanoTime() % 100000000)));
        CommonStateView state = (CommonStateView) activity.findViewById(R.id.my_black_board_list_state_view);
        // Page state 2 is the state this test treats as the empty page, and it must be reached
        // once the board request answers with no boards.
        ServerSeed.waitUntil("empty page", () -> state.getPageState() == 2);
    }

    private static MyBlackBoardActivity open(String openid) {
        // Storing the openid and login type 1 before setup means the activity sees a signed-in
        // user from its first lifecycle call.
        UserInfoUtil.saveOpenId(openid);
        UserInfoUtil.saveUserLoginedType(1);
        return Robolectric.buildActivity(MyBlackBoardActivity.class).setup().get();
    }

    private static String board(String openid, String name) {
        return ServerSeed.call("api/v5/topic/create.do", "openid", openid, "topicName", name).get("tpid").getAsString();
    }

    private static List<String> names(RecyclerView list) {
        layout(list);
        List<String> names = new ArrayList<String>();
        // Only children that have been laid out are read, so names reports the boards on screen;
        // children without a blackboard_item_name view are skipped by the null check.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.blackboard_item_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static View rowOf(RecyclerView list, String name) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = (TextView) list.getChildAt(i).findViewById(R.id.blackboard_item_name);
            // contentEquals compares the wanted name with the view's CharSequence directly,
            // without first converting it with toString.
            if (nameView != null && name.contentEquals(nameView.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no board " + name);
    }

    private static void layout(RecyclerView list) {
        // An exact 1080x1920 measure and layout makes the RecyclerView bind its rows; before this
        // pass getChildCount returns 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
