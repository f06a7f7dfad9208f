/*
 * Fills the feedback form and checks two paths. A malformed contact is refused with a toast and
 * the screen stays open. A valid phone number is submitted to the local server, and the screen
 * thanks the user and finishes. The server is started before each test because submission goes
 * through it.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Looper;
import android.widget.EditText;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;

import newsserver.NewsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * 反馈界面: 联系方式格式错误时不提交; 内容和手机号都对时交给服务端, 成功后致谢并关闭。
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Before
    public void startServer() {
        NewsServer.ensureStarted();
    }

    @Test
    public void badContactIsRefusedThenGoodFeedbackIsSent() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The type and content are filled in first, so only the contact field can cause the
        // refusal.
        activity.findViewById(R.id.feedback_type2).performClick();
        ((EditText) activity.findViewById(R.id.feedback_content)).setText("图片加载失败; 字体太小");
        ((EditText) activity.findViewById(R.id.linkNum)).setText("abc");
        activity.findViewById(R.id.sub_ok_btn).performClick();
        // Idling the main looper delivers the validation toast before it is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("联系方式格式错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.linkNum)).setText("13800138000");
        activity.findViewById(R.id.sub_ok_btn).performClick();
        // Finishing signals that the server's answer arrived, so waitUntil polls isFinishing.
        ServerSeed.waitUntil("the feedback answer", activity::isFinishing);
        assertEquals("感谢您提交宝贵意见！", ShadowToast.getTextOfLatestToast());
    }
}
