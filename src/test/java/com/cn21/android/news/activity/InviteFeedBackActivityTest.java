/*
 * Checks the invite code page against the test server: two users are created, the page runs as the
 * second one, and codes are submitted through the text field and submit button. A code that is too
 * short is stopped with a toast and no server tip, an unknown code and a repeated valid code each
 * show the failure tip with their own text, and the inviter's code is accepted once.
 */
package com.cn21.android.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cn21.android.news.R;
import com.cn21.android.news.ServerSeed;
import com.cn21.android.news.utils.DefaultShared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 填邀请码: 6 位, 是邀请人 userId 的末 6 位; 服务端认得的码记下, 认不得的、第二次填的都提示失败。
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFeedBackActivityTest {

    @Test
    public void acceptsTheInvitersCodeOnceAndTellsWhyOthersFail() {
        String inviter = ServerSeed.newUser("13900002511");
        String me = ServerSeed.newUser("13900002512");
        // Drops the openid's first character, parses the rest as a number and pads it to at least
        // six digits with leading zeros, e.g. 42 becomes "000042".
        String code = String.format("%06d", Long.parseLong(inviter.substring(1)));
        // 首次启动在后台清掉存着的登录信息：等它清完再存登录
        ServerSeed.waitUntil("the first-start wipe", () -> !DefaultShared.getBoolean("is_first_use", true));
        // The current user id is stored the same way, without the openid's first character.
        DefaultShared.putString("UP_USER_ID", me.substring(1));

        final InviteFeedBackActivity activity = Robolectric.buildActivity(InviteFeedBackActivity.class).setup().get();
        final View tip = activity.findViewById(R.id.fail_tip_rly);
        final TextView tipText = (TextView) activity.findViewById(R.id.fail_tip_txt);

        // 5 位: 页面自己拦下
        submit(activity, "12345");
        assertEquals("邀请码输入错误", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, tip.getVisibility());

        // Any six-digit code other than the inviter's will do; this picks 999999, or 999998 when
        // that would be the real code.
        submit(activity, code.equals("999999") ? "999998" : "999999");
        ServerSeed.waitUntil("the unknown code", () -> tip.isShown());
        assertEquals("邀请码验证失败", tipText.getText().toString());
        // Tapping the tip hides it again, so the next checks begin with it gone.
        tip.performClick();
        assertEquals(View.GONE, tip.getVisibility());

        submit(activity, code);
        // inviteStatus becoming 1 marks acceptance, and the tip must stay hidden.
        ServerSeed.waitUntil("the accepted code", () -> activity.inviteStatus == 1);
        assertEquals(View.GONE, tip.getVisibility());

        submit(activity, code);
        ServerSeed.waitUntil("the second try", () -> tip.isShown());
        // The same valid code sent again is refused with the "not the first submission" message.
        assertEquals("提交失败，非首次提交邀请码", tipText.getText().toString());
        activity.findViewById(R.id.iv_backBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Types the code into the field and taps submit, the same path a user takes.
     */
    private static void submit(InviteFeedBackActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.invite_code_txt)).setText(code);
        activity.findViewById(R.id.submit_btn).performClick();
    }
}
