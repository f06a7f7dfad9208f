/*
 * Tests submitting a user's own articles to a board. boardWithArticles creates a user, publishes
 * three stamped articles, signs that user in and creates a board. open launches the submit screen
 * with the board id and a member_state of 2 or 1. The multi-select test ticks two articles and
 * unticks one; the single-select test ticks two in turn. Both tap the top-right view, wait for the
 * screen to finish, and read the board's article titles back from the server. The multi-select
 * test also checks result code 800 and the success flag.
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
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * 投稿到黑板报: 列出我发布的文章, 勾选后提交, 黑板报里出现勾着的那些; 多选时再点一次取消, 单选时新选的替换旧的。
 */
@RunWith(RobolectricTestRunner.class)
public class BlackBoardSubmitActivityTest {

    @Test
    public void multiSelectSubmitsTheArticlesStillTicked() throws Exception {
        String stamp = String.valueOf(System.nanoTime() % 100000000);
        String tpid = boardWithArticles(stamp);
        BlackBoardSubmitActivity activity = open(tpid, 2);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.blackBoardSubmit_recyclerView);
        // All three published articles have to be listed before anything is ticked.
        ServerSeed.waitUntil("my articles", () -> titles(list).size() == 3);

        check(list, "甲" + stamp);
        check(list, "丙" + stamp);
        // Ticking 甲 again unticks it, so only 丙 should be submitted.
        check(list, "甲" + stamp); // 点错了, 再点取消
        submitAndWait(activity);

        // Only the article still ticked may reach the board.
        assertEquals("[丙" + stamp + "]", boardTitles(tpid).toString());
        assertEquals(800, shadowOf(activity).getResultCode());
        // A finished submit must report success to the caller through this boolean extra, which
        // defaults to false.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("black_board_submit_is_success", false));
    }

    @Test
    public void singleSelectKeepsOnlyTheLastPick() throws Exception {
        String stamp = String.valueOf(System.nanoTime() % 100000000);
        String tpid = boardWithArticles(stamp);
        // The test opens with member_state 1 and expects single-select behaviour.
        BlackBoardSubmitActivity activity = open(tpid, 1);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.blackBoardSubmit_recyclerView);
        ServerSeed.waitUntil("my articles", () -> titles(list).size() == 3);

        check(list, "甲" + stamp);
        // In single-select mode, picking 乙 is expected to replace 甲.
        check(list, "乙" + stamp);
        submitAndWait(activity);

        assertEquals("[乙" + stamp + "]", boardTitles(tpid).toString());
    }

    private static String boardWithArticles(String stamp) {
        String openid = ServerSeed.newUser("133" + stamp);
        ServerSeed.publish(openid, "甲" + stamp);
        ServerSeed.publish(openid, "乙" + stamp);
        ServerSeed.publish(openid, "丙" + stamp);
        // Signed in after publishing, so the screen lists this user's articles.
        UserInfoUtil.saveOpenId(openid);
        UserInfoUtil.saveUserLoginedType(1);
        return ServerSeed.call("api/v5/topic/create.do", "openid", openid, "topicName", "投稿板" + stamp)
                .get("tpid").getAsString();
    }

    private static BlackBoardSubmitActivity open(String tpid, int memberState) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlackBoardSubmitActivity.class);
        intent.putExtra("black_board_id", tpid);
        intent.putExtra("member_state", memberState);
        return Robolectric.buildActivity(BlackBoardSubmitActivity.class, intent).setup().get();
    }

    /**
     * The submit view has to be clickable once something is ticked; the helper then waits for the
     * screen to finish after the server answers.
     */
    private static void submitAndWait(BlackBoardSubmitActivity activity) {
        View submit = activity.findViewById(R.id.right_tv);
        assertTrue(submit.isClickable());
        submit.performClick();
        ServerSeed.waitUntil("submitted", activity::isFinishing);
    }

    /**
     * Returns the titles in the board's article list, in the server's order.
     */
    private static List<String> boardTitles(String tpid) {
        JsonArray list = ServerSeed.call("api/v5/topic/articleList.do", "tpid", tpid).getAsJsonArray("list");
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            titles.add(list.get(i).getAsJsonObject().get("title").getAsString());
        }
        return titles;
    }

    /**
     * Clicks the check view of the row whose title matches exactly, or fails the test naming the
     * title.
     */
    private static void check(RecyclerView list, String title) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = (TextView) list.getChildAt(i).findViewById(R.id.blackboard_article_title);
            if (titleView != null && title.contentEquals(titleView.getText())) {
                list.getChildAt(i).findViewById(R.id.blackboard_article_check).performClick();
                return;
            }
        }
        throw new AssertionError("no article " + title);
    }

    /**
     * Rows without a title view are skipped, so the count covers article rows only.
     */
    private static List<String> titles(RecyclerView list) {
        layout(list);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = (TextView) list.getChildAt(i).findViewById(R.id.blackboard_article_title);
            if (titleView != null) {
                titles.add(titleView.getText().toString());
            }
        }
        return titles;
    }

    /**
     * An exact 1080x1920 layout makes the RecyclerView bind its rows before they are searched.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
