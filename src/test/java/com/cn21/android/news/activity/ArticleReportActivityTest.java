/*
 * Drives the article report screen against a seeded server: setUp creates a user and publishes one
 * article, and every screen opened through start() reports on that article. One test checks two
 * reasons and adds a memo, then waits for the server's success answer to close the screen. It then
 * opens a fresh screen for the same article and expects the server's duplicate refusal, with that
 * screen left open. The other test checks that the submit button follows whether any reason is
 * checked.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 文章报错: 勾选的几项原因和补充说明交给服务端, 成功后关闭页面; 同一篇再报一次由服务端拒绝; 什么都没选时不能提交。
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleReportActivityTest {
    private Context context;
    private String articleId;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The suffix is nanoTime modulo 10000 with no zero padding, so a remainder of 42 gives the
        // nine-character "139000042"; the number varies from run to run.
        String openid = ServerSeed.newUser("1390000" + (System.nanoTime() % 10000));
        UserInfoUtil.saveOpenId(openid);
        articleId = ServerSeed.call("api/v5/publish/publishArticle.do", "openid", openid, "title", "报错文章",
                "content", "<p>报错文章</p>").get("id").getAsString();
    }

    @Test
    public void checkedReasonsAndMemoAreSentOnce() {
        ArticleReportActivity activity = start();
        LinearLayout options = (LinearLayout) activity.findViewById(R.id.complaint_menu_layout);
        assertEquals(5, options.getChildCount());
        // Children are clicked out of index order, the third and then the first, so one report
        // carries two checked reasons.
        options.getChildAt(2).performClick();
        options.getChildAt(0).performClick();
        ((EditText) activity.findViewById(R.id.complaint_input_edit)).setText("第二段有错别字");
        activity.findViewById(R.id.complaint_submit_button).performClick();

        ServerSeed.waitUntil("the report answer", () -> activity.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // A second screen on the same article id, with a different reason and no memo, so the
        // expected refusal is tied to the article rather than to the chosen reasons.
        ArticleReportActivity again = start();
        ((LinearLayout) again.findViewById(R.id.complaint_menu_layout)).getChildAt(1).performClick();
        again.findViewById(R.id.complaint_submit_button).performClick();
        ServerSeed.waitUntil("the second answer", () -> "已经提交过了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void nothingChosenCannotBeSubmitted() {
        ArticleReportActivity activity = start();
        assertFalse(activity.findViewById(R.id.complaint_submit_button).isEnabled());
        LinearLayout options = (LinearLayout) activity.findViewById(R.id.complaint_menu_layout);
        options.getChildAt(3).performClick();
        assertTrue(activity.findViewById(R.id.complaint_submit_button).isEnabled());
        // A second click on the same option unchecks it, and with no reason left the button turns
        // off again.
        options.getChildAt(3).performClick();
        assertFalse(activity.findViewById(R.id.complaint_submit_button).isEnabled());
    }

    /**
     * Each call builds a new activity through create, start and resume, carrying the article id
     * from setUp and report type 1.
     */
    private ArticleReportActivity start() {
        Intent intent = new Intent(context, ArticleReportActivity.class);
        intent.putExtra("key_article_id", articleId);
        intent.putExtra("key_report_type", 1);
        return Robolectric.buildActivity(ArticleReportActivity.class, intent).setup().get();
    }
}
