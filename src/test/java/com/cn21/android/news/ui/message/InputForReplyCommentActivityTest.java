/*
 * Checks the reply input page both as a child started for a result and on its own. In the send
 * test, the page is opened from the main activity with a real review id. After typing and tapping
 * send, the page's result is handed back to the main activity, and the test waits until the reply
 * appears in the server's list. The other test opens the page with a review id that is never sent
 * and checks that tapping the blank area cancels.
 */
package com.cn21.android.news.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.Touch;
import com.cn21.android.news.activity.MainActivity;
import com.cn21.android.news.utils.DefaultShared;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 回复评论的输入框: 点发送, 写下的回复连同评论 id 交回打开它的主界面, 由它发到服务端; 没写字时不能发送; 点空白处关闭且不交回。
 */
@RunWith(RobolectricTestRunner.class)
public class InputForReplyCommentActivityTest {

    @Test
    public void aTouchOnSendPostsTheReply() {
        // Suffixing with the clock's last four digits gives a fresh account each run.
        long n = System.nanoTime() % 10000;
        String me = ServerSeed.newUser("1374000" + n);
        String article = "reply-page-" + n;
        // The original comment sits under a per-run article key; its reviewId is what the page
        // must hand back.
        String reviewId = ServerSeed.call("api/comment/add.do", "openid", me, "articleId", article, "content", "原评论")
                .get("reviewId").getAsString();
        // 首次启动在后台清掉存着的登录信息：等它清完再存登录
        ServerSeed.waitUntil("the first-start wipe", () -> !DefaultShared.getBoolean("is_first_use", true));
        UserInfoUtil.saveOpenId(me);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // as the message list opens it (MessageCategoryFragment.startReplyComment)
        main.startActivityForResult(new Intent(main, InputForReplyCommentActivity.class)
                .putExtra("reviewId", reviewId).putExtra("nickname", "小王"), 2);
        // The page is built from the exact intent main asked for, so it sees the same extras and
        // request.
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        InputForReplyCommentActivity activity = Robolectric.buildActivity(InputForReplyCommentActivity.class, asked).setup().get();
        // With the box empty, send starts disabled.
        assertFalse(activity.findViewById(R.id.btn_send).isEnabled());

        ((EditText) activity.findViewById(R.id.edt)).setText("说得对");
        Touch.tapCentre(activity.findViewById(R.id.btn_send));

        // Send finishes the page at once with its own RESULT_CODE; nothing is posted by the page
        // itself here.
        assertTrue(activity.isFinishing());
        assertEquals(InputForReplyCommentActivity.RESULT_CODE, shadowOf(activity).getResultCode());
        // Delivering the result to main is what leads to the post. The server wait below only
        // passes if main sent the reply under the original comment's article key.
        shadowOf(main).receiveResult(asked, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        ServerSeed.waitUntil("the reply on the server",
                () -> ServerSeed.call("api/comment/list.do", "articleId", article).toString().contains("说得对"));
        ServerSeed.waitForHomeChannels(main);
    }

    @Test
    public void tappingOutsideClosesWithoutAReply() {
        InputForReplyCommentActivity activity = open();
        ((EditText) activity.findViewById(R.id.edt)).setText("不发了");
        // Text is typed but discarded: tapping the blank area finishes with RESULT_CANCELED, so
        // there is nothing for a caller to act on.
        activity.findViewById(R.id.blank_area).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /**
     * Opens the page alone with fixed extras; "r-77" is never sent, so it need not exist on the
     * server.
     */
    private InputForReplyCommentActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputForReplyCommentActivity.class);
        intent.putExtra("reviewId", "r-77");
        intent.putExtra("nickname", "小王");
        return Robolectric.buildActivity(InputForReplyCommentActivity.class, intent).setup().get();
    }
}
