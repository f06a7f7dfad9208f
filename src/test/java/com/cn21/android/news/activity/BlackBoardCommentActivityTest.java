/*
 * Exercises the board comment screen against the seeded server; each test first signs in a new
 * user and creates a board. send types text, taps send and waits for the screen to finish. It then
 * checks result code 2 and returns the result intent. The reply test passes the first comment's
 * reviewId and a nickname back into a second screen, then reads the stored comments from the
 * server's comment list. The blank-comment test waits for the send button to come back enabled,
 * then checks the toast and that the screen is still open.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.UserInfoUtil;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑板评论: 对黑板的评论和对评论的回复都存到服务端, 成功后带着评论 id 和内容返回; 空白评论被服务端拒绝, 输入框留着。
 */
@RunWith(RobolectricTestRunner.class)
public class BlackBoardCommentActivityTest {
    /**
     * tpid of the board created in signInWithABoard; every screen in this class is opened on it.
     */
    private String topicId;

    @Before
    public void signInWithABoard() {
        // Phone built from a fixed prefix plus the last four digits of nanoTime, e.g. 1394000 and
        // 1234 give 13940001234.
        String openid = ServerSeed.newUser("1394000" + (System.nanoTime() % 10000));
        UserInfoUtil.saveOpenId(openid);
        UserInfoUtil.saveUserLoginedType(1);
        // create.do answers with JSON whose tpid field becomes the topicId the tests pass to the
        // screen.
        topicId = ServerSeed.call("api/v5/topic/create.do", "openid", openid, "topicName", "读书板" + System.nanoTime(),
                "introduce", "每周一本").get("tpid").getAsString();
    }

    @Test
    public void commentThenReplyAreStoredAndReturned() {
        BlackBoardCommentActivity comment = open(new Intent().putExtra("topicId", topicId));
        Intent first = send(comment, "这块板真好");
        assertEquals("这块板真好", first.getStringExtra("commentContent"));
        // Falls back to 0 if the extra is missing; the value is handed to the reply screen so its
        // comment is stored as a reply.
        long reviewId = first.getLongExtra("reviewId", 0);

        BlackBoardCommentActivity reply = open(new Intent().putExtra("topicId", topicId)
                .putExtra("reviewId", reviewId).putExtra("reviewNickName", "老王"));
        // In reply mode the input hint is expected to end with the replied-to nickname.
        assertTrue(((EditText) reply.findViewById(R.id.input_edit)).getHint().toString().endsWith("老王"));
        Intent second = send(reply, "谢谢支持");
        assertEquals("谢谢支持", second.getStringExtra("commentContent"));

        List<String> stored = new ArrayList<String>();
        // The board's comments are listed with the board id as articleId; one page of 20 is enough
        // to hold both entries.
        for (JsonElement c : ServerSeed.call("api/comment/list.do", "articleId", topicId, "pageNo", "1", "pageSize", "20")
                .getAsJsonArray("list")) {
            stored.add(c.getAsJsonObject().get("reviewContent").getAsString());
        }
        assertTrue(stored.toString(), stored.contains("这块板真好") && stored.contains("谢谢支持"));
    }

    @Test
    public void blankCommentIsRefusedAndTheInputStays() {
        BlackBoardCommentActivity activity = open(new Intent().putExtra("topicId", topicId));
        ((EditText) activity.findViewById(R.id.input_edit)).setText("   ");
        activity.findViewById(R.id.send_button).performClick();

        // The button coming back enabled is taken as the sign that the server has answered; only
        // then are the toast and the open screen checked.
        ServerSeed.waitUntil("the refusal", () -> activity.findViewById(R.id.send_button).isEnabled());
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /**
     * Copies the test's extras onto an explicit intent for the comment screen.
     */
    private BlackBoardCommentActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlackBoardCommentActivity.class).putExtras(extras);
        return Robolectric.buildActivity(BlackBoardCommentActivity.class, intent).setup().get();
    }

    private Intent send(BlackBoardCommentActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.input_edit)).setText(text);
        activity.findViewById(R.id.send_button).performClick();
        // Waits until the screen finishes, which it does only after the server accepted the
        // comment; 2 is the result code it is then expected to set.
        ServerSeed.waitUntil("the answer", activity::isFinishing);
        assertEquals(2, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }
}
