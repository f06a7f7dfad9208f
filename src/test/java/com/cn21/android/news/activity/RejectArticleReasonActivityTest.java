/*
 * Tests the screen where a topic admin types a reason to reject an article submitted to the topic.
 * The test seeds an admin's topic, a subscribed member and that member's article, then signs in as
 * the admin. The activity gets the article id, a submit id, the list position and the topic id as
 * extras. Typing drives the 200-character counter and the toolbar's submit button. Submitting
 * finishes with the position handed back, and the server records the rejection.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cn21.android.news.AppApplication;
import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.UserInfoUtil;
import com.cn21.android.news.view.ToolBarView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class RejectArticleReasonActivityTest {

    @BeforeClass
    public static void startServer() {
        // The local server must be running before the seeding calls.
        newsserver.NewsServer.ensureStarted();
    }

    @Test
    public void theTypedReasonRejectsTheSubmissionAndReturnsItsPosition() {
        String admin = ServerSeed.newUser("13900000811");
        String tpid = ServerSeed.call("api/v5/topic/create.do", "openid", admin, "topicName", "Chess corner")
                .get("tpid").getAsString();
        String member = ServerSeed.newUser("13900000812");
        // Action "1" subscribes the member so the article can be submitted to the topic.
        ServerSeed.call("api/v5/topic/subscribe.do", "openid", member, "tpid", tpid, "action", "1");
        String article = ServerSeed.call("api/v5/publish/publishArticle.do", "openid", member, "title", "Buy my boat",
                "content", "<p>Boat</p>").get("id").getAsString();
        UserInfoUtil.saveOpenId(admin);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RejectArticleReasonActivity.class);
        intent.putExtra("key_article_id", article);
        intent.putExtra("key_submit_id", "s" + article);
        // The list position is not used by the server; it is handed back unchanged in the result
        // so the caller can update that row.
        intent.putExtra("key_cur_position", 3);
        intent.putExtra("key_tp_id", tpid);
        final RejectArticleReasonActivity activity = Robolectric.buildActivity(RejectArticleReasonActivity.class, intent)
                .setup().get();
        TextView submit = ((ToolBarView) activity.findViewById(R.id.reject_toolbar)).getRightTv();
        TextView counter = (TextView) activity.findViewById(R.id.text_count);
        EditText reason = (EditText) activity.findViewById(R.id.reason_edit);
        // Submit is disabled while the reason is empty.
        assertFalse(submit.isClickable());

        // A paste longer than 200 characters is cut to 200, which may be sent.
        StringBuilder tooLong = new StringBuilder();
        for (int i = 0; i < 230; i++) {
            tooLong.append('x');
        }
        reason.setText(tooLong);
        // The input is capped at 200 characters, so 230 pasted characters become 200; the counter,
        // 200 minus the length, reads 0 and submitting is still allowed.
        assertEquals(200, reason.getText().length());
        assertEquals("0", counter.getText().toString());
        assertTrue(submit.isClickable());

        reason.setText("Off topic: an advert");
        // The 20-character reason leaves 200 - 20 = 180.
        assertEquals(String.valueOf(200 - "Off topic: an advert".length()), counter.getText().toString());
        assertTrue(submit.isClickable());
        submit.performClick();
        // The rejection call is asynchronous; the activity finishes once it returns, with result
        // code 4001.
        ServerSeed.waitUntil("the rejection", activity::isFinishing);
        assertEquals(4001, Shadows.shadowOf(activity).getResultCode());
        assertEquals(3, Shadows.shadowOf(activity).getResultIntent().getIntExtra("key_cur_position", -1));
        // The server keeps the first verdict: a later adoption still answers "rejected" (2).
        assertEquals(2, ServerSeed.call("api/v5/topic/audit.do", "openid", admin, "tpId", tpid, "articleId", article,
                "status", "1").get("oldAuditStatus").getAsInt());
    }
}
