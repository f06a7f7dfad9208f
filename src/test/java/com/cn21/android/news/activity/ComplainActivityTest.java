/*
 * Each test signs in a new user and publishes an article, then opens ComplainActivity on it, made
 * visible so the reason list has child rows to click. A report with chosen reasons must finish the
 * activity and start ComplainCallbackActivity titled "举报成功". A second report on the same article
 * is refused by the server with a toast and the page stays open. With no reason chosen, nothing is
 * started.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 举报文章: 勾选的原因和备注交给服务端, 成功后打开"举报成功"页; 同一篇再举报由服务端拒绝; 没选原因时不发送。
 */
@RunWith(RobolectricTestRunner.class)
public class ComplainActivityTest {
    private String articleId;

    @Before
    public void signInAndPublish() {
        // nanoTime % 10000 is 0 to 9999 and is appended unpadded, so a value ending in 0042 gives
        // "138300042".
        String openid = ServerSeed.newUser("1383000" + (System.nanoTime() % 10000));
        UserInfoUtil.saveOpenId(openid);
        articleId = ServerSeed.call("api/v5/publish/publishArticle.do", "openid", openid, "title", "被举报的文章",
                "content", "<p>x</p>").get("id").getAsString();
    }

    @Test
    public void chosenReasonsAreReportedOnce() {
        ComplainActivity activity = open();
        ListView reasons = (ListView) activity.findViewById(R.id.report_list);
        // Rows 0 and 2 select two reasons to send together.
        reasons.getChildAt(0).performClick();
        reasons.getChildAt(2).performClick();
        ((EditText) activity.findViewById(R.id.remark_input)).setText("标题党");
        activity.findViewById(R.id.right_tv).performClick();

        // Finishing is the sign that the server accepted the report.
        ServerSeed.waitUntil("the report answer", activity::isFinishing);
        Intent done = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComplainCallbackActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("举报成功", done.getStringExtra("title"));

        // A new page on the same article with another reason, row 1, which the server refuses.
        ComplainActivity again = open();
        ((ListView) again.findViewById(R.id.report_list)).getChildAt(1).performClick();
        again.findViewById(R.id.right_tv).performClick();
        ServerSeed.waitUntil("the refusal", () -> "举报失败，请再试一次".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void noReasonIsNotSent() {
        ComplainActivity activity = open();
        activity.findViewById(R.id.right_tv).performClick();

        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
        // A null next intent means no activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    private ComplainActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComplainActivity.class);
        intent.putExtra("articleId", articleId);
        // visible() attaches the window so the ListView lays out the children that the tests
        // click; idling then runs posted work.
        ComplainActivity activity = Robolectric.buildActivity(ComplainActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
