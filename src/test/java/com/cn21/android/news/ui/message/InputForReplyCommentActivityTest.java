package com.cn21.android.news.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cn21.android.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 回复评论的输入框: 写下的回复连同评论 id 交回; 没写字时不能发送; 点空白处关闭且不交回。
 */
@RunWith(RobolectricTestRunner.class)
public class InputForReplyCommentActivityTest {

    @Test
    public void replyGoesBackWithTheReviewId() {
        InputForReplyCommentActivity activity = open();
        assertFalse(activity.findViewById(R.id.btn_send).isEnabled());

        ((EditText) activity.findViewById(R.id.edt)).setText("说得对");
        assertTrue(activity.findViewById(R.id.btn_send).isEnabled());
        activity.findViewById(R.id.btn_send).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(InputForReplyCommentActivity.RESULT_CODE, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals("说得对", data.getStringExtra("reviewContent"));
        assertEquals("r-77", data.getStringExtra("reviewId"));
    }

    @Test
    public void tappingOutsideClosesWithoutAReply() {
        InputForReplyCommentActivity activity = open();
        ((EditText) activity.findViewById(R.id.edt)).setText("不发了");
        activity.findViewById(R.id.blank_area).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    private InputForReplyCommentActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputForReplyCommentActivity.class);
        intent.putExtra("reviewId", "r-77");
        intent.putExtra("nickname", "小王");
        return Robolectric.buildActivity(InputForReplyCommentActivity.class, intent).setup().get();
    }
}
