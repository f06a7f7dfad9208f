/*
 * Each test seeds a fresh author, article and mark, then logs in a second user as the reporter.
 * The report screen is opened through its launch helper from a plain host activity. Reasons are
 * picked by their child index in the options container. Server answers are awaited by polling the
 * toast text or the finishing flag.
 */
package com.cn21.android.news.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.UserInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 投诉一条摘: 原因单选（再点一次取消）, 连同补充说明交给服务端, 成功后关闭; 同一篇再投诉由服务端拒绝。
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleReportActivityTest {
    private String articleId;
    private String markId;

    @Before
    public void articleWithAMark() {
        // nanoTime modulo 10000 gives a suffix from 0 to 9999, so runs register new phone numbers.
        // A suffix of 1234 gives author 13850001234 and reporter 13860001234, while a suffix of 7
        // gives the shorter 13850007.
        long n = System.nanoTime() % 10000;
        String author = ServerSeed.newUser("1385000" + n);
        articleId = ServerSeed.call("api/v5/publish/publishArticle.do", "openid", author, "title", "被投诉的文章",
                "content", "<p>x</p>").get("id").getAsString();
        markId = ServerSeed.call("api/v5/mark/add.do", "openid", author, "objId", articleId, "comment", "摘一段")
                .getAsJsonObject("markResult").get("markId").getAsString();
        // The reporter is a different user from the author.
        UserInfoUtil.saveOpenId(ServerSeed.newUser("1386000" + n));
    }

    @Test
    public void oneReasonAndARemarkAreSentOnce() {
        ArticleReportActivity activity = open();
        LinearLayout options = (LinearLayout) activity.findViewById(R.id.article_report_options_container);
        // Exactly five reasons are expected in the container.
        assertEquals(5, options.getChildCount());
        // Clicking index 1 and then index 3 leaves only the fourth reason chosen, since the choice
        // is single.
        options.getChildAt(1).performClick();
        options.getChildAt(3).performClick();
        ((EditText) activity.findViewById(R.id.article_report_others_ed)).setText("反复发广告");
        activity.findViewById(R.id.article_report_commit_btn).performClick();

        // isFinishing becomes true once the server accepts the report, so it serves as the poll
        // condition.
        ServerSeed.waitUntil("the answer", activity::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // A second report from the same user on the same article and mark, with a different
        // reason, must be refused and the screen left open.
        ArticleReportActivity again = open();
        ((LinearLayout) again.findViewById(R.id.article_report_options_container)).getChildAt(0).performClick();
        again.findViewById(R.id.article_report_commit_btn).performClick();
        ServerSeed.waitUntil("the refusal", () -> "已经提交过了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void tappingTheChosenReasonAgainClearsIt() {
        ArticleReportActivity activity = open();
        LinearLayout options = (LinearLayout) activity.findViewById(R.id.article_report_options_container);
        options.getChildAt(2).performClick();
        // The commit button follows the selection: it is enabled while a reason is chosen and
        // disabled once that reason is cleared.
        assertTrue(activity.findViewById(R.id.article_report_commit_btn).isEnabled());
        options.getChildAt(2).performClick();
        assertFalse(activity.findViewById(R.id.article_report_commit_btn).isEnabled());
    }

    private ArticleReportActivity open() {
        // A bare Activity hosts the launch so the intent lands on its shadow; 2 is passed as the
        // helper's last argument as it stands.
        Activity article = Robolectric.buildActivity(Activity.class).setup().get();
        ArticleReportActivity.launch(article, articleId, markId, 2);
        Intent intent = shadowOf(article).getNextStartedActivity();
        return Robolectric.buildActivity(ArticleReportActivity.class, intent).setup().get();
    }
}
